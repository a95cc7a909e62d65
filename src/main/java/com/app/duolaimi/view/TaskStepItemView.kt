/*
 * Renders one step of a task being published: a step label, optional text, two image slots, and
 * close and add icons. Taps on the close and add icons go to the host through onCloseClick and
 * onAddClick. The host sets the label, its drawable and the icon visibility through the setters,
 * may prefill the step with bindData, and reads the result from taskItemContent. A watcher keeps
 * typed text in textDescription, and that field, not the EditText, decides what taskItemContent
 * returns.
 */
package com.app.duolaimi.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.app.duolaimi.R
import com.app.duolaimi.business.main.bean.TaskOperateContentBean
import com.app.duolaimi.utils.TextWatcherImpl

class TaskStepItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0): FrameLayout(context, attrs, defStyleAttr) {
    /**
     * Null before any input and after the text close icon is tapped.
     */
    private var textDescription: String? = null

    /**
     * Left null by default, so taps on the close or add icon do nothing until the host assigns a
     * callback.
     */
    var onCloseClick: (() -> Unit)? = null
    var onAddClick: (() -> Unit)? = null

    init {
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(R.layout.layout_publish_task_add, this, false)
        addView(view)

        findViewById<TextView>(R.id.tv_add_text).setOnClickListener {
            showTextInputLayout(true)
        }
        findViewById<TextView>(R.id.tv_add_image).setOnClickListener {
            showImageInputLayout(true)
        }

        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            onCloseClick?.invoke()
        }

        findViewById<ImageView>(R.id.iv_add).setOnClickListener {
            onAddClick?.invoke()
        }

        findViewById<ImageView>(R.id.iv_close_text).setOnClickListener {
            showTextInputLayout(false)
            // Clearing the field makes taskItemContent return null until the user edits the text
            // again, which refills it through the watcher.
            textDescription = null
        }

        findViewById<EditText>(R.id.et_content).addTextChangedListener(object: TextWatcherImpl(){
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                super.onTextChanged(s, start, before, count)
                textDescription = s?.toString()
            }
        })
    }

    fun setStepText(text: String?) {
        findViewById<TextView>(R.id.tv_step).text = text
    }

    fun setStepDrawable(drawable: Int) {
        findViewById<TextView>(R.id.tv_step).setCompoundDrawablesWithIntrinsicBounds(drawable, 0, 0, 0)
    }

    fun setIconCloseVisible(show: Boolean) {
        findViewById<ImageView>(R.id.iv_close).visibility = if(show) View.VISIBLE else View.GONE
    }

    /**
     * Takes a View visibility constant such as View.VISIBLE or View.GONE directly, unlike
     * setIconCloseVisible, which maps a Boolean.
     */
    fun setIconAddVisible(show: Int) {
        findViewById<ImageView>(R.id.iv_add).visibility = show
    }

    private fun showImageInputLayout(show: Boolean) {
        findViewById<LinearLayout>(R.id.ll_image).visibility = if(show) View.VISIBLE else View.GONE
    }

    private fun showTextInputLayout(show: Boolean) {
        findViewById<LinearLayout>(R.id.ll_content).visibility = if(show) View.VISIBLE else View.GONE
    }

    fun getTaskDescrition(): String? = textDescription

    fun bindData(bean: TaskOperateContentBean?) {
        bean?.let {
            // Only non-empty text opens the text section and sets the field; null or empty text
            // leaves both as they were.
            if(it.textContent != null && it.textContent?.isNotEmpty()!!) {
                showTextInputLayout(true)
                findViewById<EditText>(R.id.et_content).setText(it.textContent)
                // Moves the cursor to the end, e.g. "step one" gives selection 8.
                findViewById<EditText>(R.id.et_content).setSelection(it.textContent!!.length)

                textDescription = it.textContent
            }

            if(it.images != null && it.images?.isNotEmpty()!!) {
                showImageInputLayout(true)
                it.images?.let { images ->
                    for((index, item) in images.withIndex()) {
                        if(index == 0) {
                            findViewById<ImageUploadView>(R.id.iv_upload1).bindData(item)
                        }
                        if(index == 1) {
                            findViewById<ImageUploadView>(R.id.iv_upload2).bindData(item)
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns null whenever the step has no text, even if images were uploaded. With text "Mix"
     * and only slot 2 holding a URL, the bean has textContent "Mix" and a one-element images list.
     * Each read builds a new bean.
     */
    val taskItemContent: TaskOperateContentBean? get() {
        if(textDescription != null && textDescription?.isNotEmpty()!!) {
            val bean = TaskOperateContentBean()
            bean.textContent = textDescription ?: ""

            bean.images = mutableListOf()

            if(findViewById<ImageUploadView?>(R.id.iv_upload1)?.uploadImageUrl != null &&
                findViewById<ImageUploadView>(R.id.iv_upload1).uploadImageUrl?.isNotEmpty()!!) {
                bean.images?.add(findViewById<ImageUploadView>(R.id.iv_upload1).uploadImageUrl!!)
            }

            if(findViewById<ImageUploadView?>(R.id.iv_upload2)?.uploadImageUrl != null &&
                findViewById<ImageUploadView>(R.id.iv_upload2).uploadImageUrl?.isNotEmpty()!!) {
                bean.images?.add(findViewById<ImageUploadView>(R.id.iv_upload2).uploadImageUrl!!)
            }

            return bean
        } else
            return null
    }

}
