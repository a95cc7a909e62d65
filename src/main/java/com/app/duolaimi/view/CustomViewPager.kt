/*
 * ViewPager whose swiping can be switched off with canScroll; when it is false, the pager neither
 * intercepts its children's touches nor handles its own, so child views still get their events
 * while page swipes stop.
 */
package com.app.duolaimi.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

/**
 * FileName：CustomViewPager
 * Description：自定义的ViewPager，用于控制滑动事件
 */
class CustomViewPager @JvmOverloads constructor(
    context: Context,attrs:AttributeSet?= null
):ViewPager(context, attrs) {

    //是否可以滑动
    var canScroll:Boolean = true

    /**
     * 拦截子View和自己的未处理事件
     */
    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        // The && short-circuits, so with canScroll false super is never called.
        return canScroll && super.onInterceptTouchEvent(ev)
    }

    /**
     * View的触摸事件
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(ev: MotionEvent?): Boolean {
        return canScroll && super.onTouchEvent(ev)
    }
}
