/*
 * An overlay that covers the content below with either a progress bar or an empty-state image and
 * text, and hides itself on SUCCESS. setLoadingState sets the visibility of the whole view and its
 * two children. The other setters customise the empty-state text, image and container background.
 */
package com.app.duolaimi.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.app.duolaimi.R

class LoadingView  @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet?=null,
    defStyle: Int = 0
) :FrameLayout(context,attributeSet,defStyle)  {

    /**
     * Starts as SUCCESS, so the overlay is hidden until LOADING or EMPTY is set.
     */
    private var loadState: LoadingState? = LoadingState.SUCCESS

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_loading_view,this,true)
        setLoadingState(loadState)
        // 拦截点击,不向下层传递
        setOnClickListener {

        }
    }

    fun setEmptyText(text: String?) {
        findViewById<TextView>(R.id.tv_empty).text = text
    }

    fun setEmptyImage(resId: Int) {
        findViewById<ImageView>(R.id.iv_empty).setImageResource(resId)
    }

    /**
     * Overloads View.setBackground with an Int, but paints the inner fl_container rather than this
     * view.
     */
    fun setBackground(resId: Int) {
        findViewById<FrameLayout>(R.id.fl_container).setBackgroundResource(resId)
    }

    fun setLoadingState(loadingState: LoadingState?) {

        // A null state changes no visibility but is still stored in loadState.
        loadingState?.run {
            when(this){
                LoadingState.LOADING ->{
                    visibility = View.VISIBLE
                    findViewById<AppProgressBar>(R.id.progress_bar).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.ll_empty).visibility = View.GONE
                }
                LoadingState.EMPTY ->{
                    visibility = View.VISIBLE
                    findViewById<AppProgressBar>(R.id.progress_bar).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.ll_empty).visibility = View.VISIBLE
                }
                LoadingState.SUCCESS ->{
                    // Only the root is hidden; the children keep their last visibility until the
                    // next state sets them.
                    visibility = View.GONE
                }
            }
        }
        this.loadState = loadingState
    }
}
