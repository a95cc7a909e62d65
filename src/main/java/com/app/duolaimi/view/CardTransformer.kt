package com.app.duolaimi.view

import android.view.View
import androidx.viewpager.widget.ViewPager
import kotlin.math.abs
import kotlin.math.min

/**
 * FileName：CardTransformer
 * Description：卡片式翻页效果，当前页原样显示，两侧的页缩小；
 * transformerType 1 只缩小，2 缩小并变淡，其他值不做变换
 */
class CardTransformer : ViewPager.PageTransformer {

    var transformerType = 1

    override fun transformPage(page: View, position: Float) {
        // position is 0 for the centred page and ±1 for its neighbours; pages further out keep
        // the neighbours' look.
        val offset = min(abs(position), 1f)
        when (transformerType) {
            1, 2 -> {
                val scale = 1f - (1f - MIN_SCALE) * offset
                page.scaleX = scale
                page.scaleY = scale
                page.alpha = if (transformerType == 2) 1f - (1f - MIN_ALPHA) * offset else 1f
            }
        }
    }

    companion object {
        private const val MIN_SCALE = 0.85f
        private const val MIN_ALPHA = 0.5f
    }
}
