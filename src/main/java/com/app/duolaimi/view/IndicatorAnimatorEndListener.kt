/*
 * When the indicator animation finishes, records position as the strip's selected position and
 * clears its selection offset to 0.
 */
package com.app.duolaimi.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter

/**
 * FileName：IndicatorAnimatorEndListener
 * Description：指定指示器更新完成后的监测监听类
 */
class IndicatorAnimatorEndListener(
    private val strip: CustomTabLayout.SlidingTabStrip,
    private val position:Int
) :AnimatorListenerAdapter(){

    override fun onAnimationEnd(animation: Animator) {
        //更新指示器的位置
        strip.mSelectedPosition = position
        strip.mSelectionOffset = 0f
    }
}
