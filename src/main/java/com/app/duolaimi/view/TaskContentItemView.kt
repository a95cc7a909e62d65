/*
 * Shows one answer entry with a text box and two image upload slots, each section hidden until its
 * button is tapped. A text watcher copies every edit into textContent. bindData fills the views
 * from a TaskOperateContentBean. taskItemContent reads that field and the two ImageUploadView
 * slots back into a new bean.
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

class TaskContentItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0): FrameLayout(context, attrs, defStyleAttr) {
    /**
     * Null only until the watcher or bindData sets it; taskItemContent then reports an empty
     * string instead.
     */
    private var textContent: String? = null

    init {
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(R.layout.layout_task_content_item_view, this, false)
        addView(view)

        // These buttons only reveal their sections; only the text section has a close icon that
        // hides it again.
        findViewById<TextView>(R.id.tv_commit_text).setOnClickListener {
            findViewById<LinearLayout>(R.id.ll_content).visibility = View.VISIBLE
        }
        findViewById<TextView>(R.id.tv_commit_image).setOnClickListener {
            findViewById<LinearLayout>(R.id.ll_image).visibility = View.VISIBLE
        }

        findViewById<ImageView>(R.id.iv_close_text).setOnClickListener {
            findViewById<LinearLayout>(R.id.ll_content).visibility = View.GONE
            // Closing discards the answer, so it is not submitted with the form.
            findViewById<EditText>(R.id.et_content).setText("")
        }

        findViewById<EditText>(R.id.et_content).addTextChangedListener(object: TextWatcherImpl(){
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                textContent = s?.toString()
            }
        })
    }

    fun bindData(bean: TaskOperateContentBean?) {
        bean?.let {
            // Only non-empty text opens the text section; null or empty text leaves the current
            // view state as it is.
            if(it.textContent != null && it.textContent?.isNotEmpty()!!) {
                findViewById<LinearLayout>(R.id.ll_content).visibility = View.VISIBLE
                findViewById<EditText>(R.id.et_content).setText(it.textContent)
                // Places the cursor after the last character, e.g. text "abc" gives selection 3.
                findViewById<EditText>(R.id.et_content).setSelection(it.textContent!!.length)

                textContent = it.textContent
            }

            if(it.images != null && it.images?.isNotEmpty()!!) {
                findViewById<LinearLayout>(R.id.ll_image).visibility = View.VISIBLE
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
     * Builds a new bean on each read, so editing the returned object does not change the view. A
     * slot counts only when its uploadImageUrl is non-null and non-empty, e.g. slot 1 empty and
     * slot 2 set gives images with one URL.
     */
    val taskItemContent: TaskOperateContentBean get() {
        val bean = TaskOperateContentBean()
        bean.textContent = textContent ?: ""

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
    }
}
