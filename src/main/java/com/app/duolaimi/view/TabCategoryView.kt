/*
 * A FrameLayout that shows one category tab with a title, a subtitle and a right-hand divider.
 * bind fills the texts from a RecommendSubCategory and sets the divider, check switches the text
 * colors between the checked and unchecked look, and isRightDividerVisible toggles only the
 * divider. Each method looks up its child views by id on every call.
 */
package com.app.duolaimi.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.app.duolaimi.R
import com.app.duolaimi.business.main.bean.RecommendSubCategory

import kotlin.jvm.JvmOverloads

class TabCategoryView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyle: Int = 0
) :
    FrameLayout(context, attributeSet, defStyle) {
    /**
     * Public position holder; nothing in this class reads or changes it.
     */
    var index = 0

    init {
        // attachToRoot is false, so the inflated layout is returned and added here once as the
        // only child.
        addView(LayoutInflater.from(context).inflate(R.layout.layout_tab_category, this, false))
    }

    fun bind(tab: RecommendSubCategory?, dividerVisible: Boolean = false) {
        // A null tab sets both texts to null rather than leaving the old ones.
        findViewById<TextView>(R.id.tv_title).text = tab?.Title
        findViewById<TextView>(R.id.tv_content).text = tab?.SubTitle
        findViewById<View>(R.id.divider).setDisplay(dividerVisible)
    }

    fun check(check: Boolean) {
        // Checked paints title and subtitle the same red; unchecked gives them separate main and
        // secondary text colors.
        if (check) {
            findViewById<TextView>(R.id.tv_title).setTextColor(
                ContextCompat.getColor(
                    context,
                    R.color.redFF0000
                )
            )
            findViewById<TextView>(R.id.tv_content).setTextColor(
                ContextCompat.getColor(
                    context,
                    R.color.redFF0000
                )
            )
        } else {
            findViewById<TextView>(R.id.tv_title).setTextColor(
                ContextCompat.getColor(
                    context,
                    R.color.textMainColor
                )
            )
            findViewById<TextView>(R.id.tv_content).setTextColor(
                ContextCompat.getColor(
                    context,
                    R.color.textSecondColor
                )
            )
        }
    }

    fun isRightDividerVisible(visible: Boolean) {
        findViewById<View>(R.id.divider).setDisplay(visible)
    }
}
