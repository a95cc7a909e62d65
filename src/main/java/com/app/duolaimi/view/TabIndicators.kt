/*
 * A centered horizontal row of small round dots that follows the selected ViewPager page.
 * setupWithViewPager builds one 5dp dot per page when there is more than one page, highlights the
 * first dot, and registers a listener that recolors every dot on each page selection. isCycle and
 * itemCount are read both during that setup and by the listener, so when cycle mode is used they
 * must be set before setupWithViewPager is called.
 */
package com.app.duolaimi.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout

import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager

import com.app.duolaimi.R
import com.app.duolaimi.utils.DensityUtil

import kotlin.jvm.JvmOverloads

/**
 * 轮播指示器
 */
class TabIndicators @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null, defStyle: Int = 0) :
    LinearLayout(context, attributeSet, defStyle) {
    private val listener = object : ViewPager.OnPageChangeListener {
        override fun onPageScrollStateChanged(state: Int) {

        }

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

        }

        override fun onPageSelected(position: Int) {
            var mPosition = position
            // In cycle mode the position is folded into 0 until itemCount: with itemCount 3,
            // position 7 becomes 1, so the second dot is highlighted.
            if (isCycle) mPosition %= itemCount
            for (i in 0 until childCount) {
                if (i != mPosition) {
                    setRoundDrawable(getChildAt(i),
                        ContextCompat.getColor(
                            context,
                            R.color.greyD8D8D8
                        )
                    )
                } else {
                    setRoundDrawable(getChildAt(i),
                        ContextCompat.getColor(
                            context,
                            R.color.redF73A31
                        )
                    )
                }
            }
        }

    }
    var isCycle = false
    var itemCount = 0

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER
    }

    fun setupWithViewPager(viewPager: ViewPager?) {
        // A null pager, a null adapter or a single page counts as no more than one page and leaves
        // the row empty.
        if (viewPager?.adapter?.count ?: 0 > 1) {
            initTabIndicators(viewPager)
        } else {
            removeAllViews()
        }
    }

    private fun setRoundDrawable(view: View, @ColorInt fillColor: Int) {
        view.setRoundDrawable(DensityUtil.dp2px(5f).toFloat(), DensityUtil.dp2px(5f).toFloat(), fillColor = fillColor)
    }

    private fun initTabIndicators(viewPager: ViewPager?) {
        // Clearing first keeps repeated setups from appending extra dots.
        removeAllViews()
        // In cycle mode the dot count comes from the itemCount property instead of the adapter.
        val itemCount = if (isCycle) itemCount else viewPager?.adapter?.count ?: 0
        for (index in 0 until itemCount) {
            val fillColor =
                if (index == 0) ContextCompat.getColor(
                    context,
                    R.color.redF73A31
                ) else ContextCompat.getColor(
                    context,
                    R.color.greyD8D8D8
                )
            val view = View(context)
            setRoundDrawable(view, fillColor)
            addView(view, LayoutParams(DensityUtil.dp2px(5f), DensityUtil.dp2px(5f)).apply {
                marginStart = DensityUtil.dp2px(2.5f)
                marginEnd = DensityUtil.dp2px(2.5f)
            })
        }
        // Removing before adding keeps one registration of the listener when setup runs again.
        viewPager!!.removeOnPageChangeListener(listener)
        viewPager.addOnPageChangeListener(listener)
    }
}
