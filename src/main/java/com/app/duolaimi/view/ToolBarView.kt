/*
 * Provides the app toolbar: it inflates a layout with a back icon, a title, right text and a right
 * icon, then styles them from the ToolBarView XML attributes. Attributes are read once in init, so
 * later changes go through the setters, which return the same view for chaining. The back icon
 * finishes the hosting Activity. This class gives the right text and icon no listener until the
 * host sets one.
 */
package com.app.duolaimi.view

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.app.duolaimi.R

class ToolBarView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0): FrameLayout(context, attrs, defStyleAttr) {
    init {
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(R.layout.layout_app_tool_bar, this, false)
        addView(view)

        // defStyleAttr is not passed on here, so no default style from it is used.
        val ta = context.obtainStyledAttributes(attrs, R.styleable.ToolBarView)
        val title = ta.getString(R.styleable.ToolBarView_tb_title)
        val rightTitle = ta.getString(R.styleable.ToolBarView_tb_right_title)
        val rightIcon = ta.getDrawable(R.styleable.ToolBarView_tb_right_icon)
        val leftIcon = ta.getDrawable(R.styleable.ToolBarView_tb_left_icon)
        // Falls back to white for the background and to textMainColor for both texts when an
        // attribute is absent.
        val backgroundColor = ta.getColor(R.styleable.ToolBarView_tb_background, ContextCompat.getColor(context, R.color.white))
        val titleColor = ta.getColor(R.styleable.ToolBarView_tb_title_color, ContextCompat.getColor(context, R.color.textMainColor))
        val rightTitleColor = ta.getColor(R.styleable.ToolBarView_tb_right_title_color, ContextCompat.getColor(context, R.color.textMainColor))
        // Every value is copied into locals before the TypedArray is recycled, as TypedArray
        // requires.
        ta.recycle()

        findViewById<TextView>(R.id.tv_title).setTextColor(titleColor)
        // A missing or empty title keeps whatever text the layout gives tv_title.
        if(title != null && title.isNotEmpty())
            findViewById<TextView>(R.id.tv_title).text = title

        findViewById<TextView?>(R.id.tv_right)?.setTextColor(rightTitleColor)
        // The right text is made visible only when one is given; otherwise its visibility stays as
        // the layout defines it.
        if(rightTitle != null && rightTitle.isNotEmpty()) {
            findViewById<TextView>(R.id.tv_right).text = rightTitle
            findViewById<TextView>(R.id.tv_right).visibility = View.VISIBLE
        }


        leftIcon?.let {
            findViewById<ImageView>(R.id.iv_back).setImageDrawable(it)
        }
        rightIcon?.let {
            findViewById<ImageView>(R.id.iv_right).setImageDrawable(it)
            findViewById<ImageView>(R.id.iv_right).visibility = View.VISIBLE
        }

        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            // Only an Activity context can be finished; with any other context the tap does
            // nothing.
            if (context is Activity) {
                context.finish()
            }
        }

        findViewById<ConstraintLayout>(R.id.ct_content).setBackgroundColor(backgroundColor)
    }

    fun setTitle(title:String?): ToolBarView {
        findViewById<TextView>(R.id.tv_title).text = title
        return this
    }

    fun setRightTitle(title:String?): ToolBarView {
        findViewById<TextView>(R.id.tv_right).text = title
        // Hides the right text for null or empty input, e.g. setRightTitle("") sets GONE.
        findViewById<TextView>(R.id.tv_right).visibility = if(title != null && title.isNotEmpty()) View.VISIBLE else View.GONE
        return this
    }

    fun setRightIconClickListener(onClickListener: View.OnClickListener?): ToolBarView {
        // Passing null removes the listener.
        findViewById<ImageView>(R.id.iv_right).setOnClickListener(onClickListener)
        return this
    }

    fun setRightTextClickListener(onClickListener: View.OnClickListener?): ToolBarView {
        findViewById<TextView>(R.id.tv_right).setOnClickListener(onClickListener)
        return this
    }
}
