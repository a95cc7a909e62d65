/*
 * On each animation frame, moves the strip's indicator from its start edges toward its target
 * edges, interpolating the left and right edges separately through tabLayout.lerp with the
 * animator's fraction.
 */
package com.app.duolaimi.view

import android.animation.ValueAnimator

/**
 * FileName：IndicatorUpdateListener
 * Description：指定指示器更新监测的监听事件类
 */
internal class IndicatorUpdateListener(
    private val strip:CustomTabLayout.SlidingTabStrip,
    private val tabLayout:CustomTabLayout,
    private val startLeft:Int,private val targetLeft:Int,
    private val startRight:Int, private val targetRight:Int
) :ValueAnimator.AnimatorUpdateListener{

    override fun onAnimationUpdate(animator: ValueAnimator) {
        // animatedFraction already has the animator's interpolator applied, so the indicator
        // follows that easing.
        val fraction = animator.animatedFraction

        //更新指示器位置
        strip.setIndicatorPosition(
            tabLayout.lerp(startLeft,targetLeft,fraction),
            tabLayout.lerp(startRight,targetRight,fraction)
        )
    }
}
