/*
 * Extension helpers that build view backgrounds and text colors in code. setRoundDrawable and
 * generateRoundDrawable each make a GradientDrawable with separate top and bottom corner radii, a
 * stroke and a fill. setSelectedBg and setPressedBg pair two such drawables in a StateListDrawable
 * keyed on the selected or pressed state, and setSelectedTextColor does the same for text with a
 * ColorStateList.
 */
package com.app.duolaimi.view

import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.view.View
import android.widget.TextView

import androidx.annotation.ColorInt
import androidx.recyclerview.widget.RecyclerView

import kotlin.jvm.JvmOverloads

fun View.setDisplay(isShow: Boolean?) {
    // A null argument returns early and keeps the current visibility; false uses GONE, so the view
    // also gives up its layout space.
    isShow ?: return
    visibility = if (isShow) View.VISIBLE else View.GONE
}

fun View.setRoundDrawable(topRadius: Float = 0f, bottomRadius: Float = 0f, @ColorInt borderColor: Int = 0, borderWidth: Int = 0, @ColorInt fillColor: Int = 0) {
    // cornerRadii takes x/y pairs for top-left, top-right, bottom-right and bottom-left, so the
    // first four entries round the top corners and the last four the bottom; topRadius 8f with
    // bottomRadius 0f gives a rounded top and a square bottom.
    val radii = floatArrayOf(
        topRadius,
        topRadius,
        topRadius,
        topRadius,
        bottomRadius,
        bottomRadius,
        bottomRadius,
        bottomRadius
    )
    val drawable = GradientDrawable().apply {
        cornerRadii = radii
        setColor(fillColor)
        // With the default borderWidth 0 no stroke is drawn, and the default color 0 is fully
        // transparent.
        setStroke(borderWidth, borderColor)
    }
    background = drawable
}

@JvmOverloads
fun View.setSelectedBg(topRadius: Float = 0f, bottomRadius: Float = 0f, @ColorInt normalBorderColor: Int = 0, @ColorInt selectedBorderColor: Int = 0, borderWidth: Int = 0, @ColorInt normalFillColor: Int = 0, @ColorInt selectedFillColor: Int = 0) {
    val drawable = StateListDrawable()
    val normalDrawable =
        generateRoundDrawable(topRadius, bottomRadius, normalBorderColor, borderWidth, normalFillColor)
    val selectedDrawable = generateRoundDrawable(
        topRadius,
        bottomRadius,
        selectedBorderColor,
        borderWidth,
        selectedFillColor
    )
    // StateListDrawable uses the first entry whose state set matches, and the empty set matches
    // every state, so the selected entry must be added first or it would never show.
    drawable.addState(intArrayOf(android.R.attr.state_selected), selectedDrawable)
    drawable.addState(intArrayOf(), normalDrawable)
    background = drawable
}

@JvmOverloads
fun View.setPressedBg(topRadius: Float = 0f, bottomRadius: Float = 0f, @ColorInt normalBorderColor: Int = 0, @ColorInt selectedBorderColor: Int = 0, borderWidth: Int = 0, @ColorInt normalFillColor: Int = 0, @ColorInt selectedFillColor: Int = 0) {
    // Only views that take touches enter the pressed state, so the view is made clickable; the
    // selected* parameters supply the pressed look here.
    isClickable = true
    val drawable = StateListDrawable()
    val normalDrawable =
        generateRoundDrawable(topRadius, bottomRadius, normalBorderColor, borderWidth, normalFillColor)
    val selectedDrawable = generateRoundDrawable(
        topRadius,
        bottomRadius,
        selectedBorderColor,
        borderWidth,
        selectedFillColor
    )
    drawable.addState(intArrayOf(android.R.attr.state_pressed), selectedDrawable)
    drawable.addState(intArrayOf(), normalDrawable)
    background = drawable
}

fun generateRoundDrawable(topRadius: Float = 0f, bottomRadius: Float = 0f, @ColorInt borderColor: Int = 0, borderWidth: Int = 0, @ColorInt fillColor: Int): Drawable {
    val radii = floatArrayOf(
        topRadius,
        topRadius,
        topRadius,
        topRadius,
        bottomRadius,
        bottomRadius,
        bottomRadius,
        bottomRadius
    )
    return GradientDrawable().apply {
        cornerRadii = radii
        setColor(fillColor)
        setStroke(borderWidth, borderColor)
    }
}

fun TextView.setSelectedTextColor(@ColorInt normalColor: Int, @ColorInt selectedColor: Int) {
    // Colors pair with states by index: selectedColor with state_selected, normalColor with the
    // empty fallback, which must stay last.
    val colors = intArrayOf(selectedColor, normalColor)
    // 设置颜色状态列表
    val states =
        arrayOf(intArrayOf(android.R.attr.state_selected), intArrayOf())
    val colorStateList = ColorStateList(states, colors)
    setTextColor(colorStateList)
}

/**
 * 取消recyclerview生产的动画效果
 */
fun RecyclerView.cancelAnimation() {
    // Zeroing all four durations makes list changes apply at once; with a null itemAnimator every
    // call does nothing.
    itemAnimator?.moveDuration = 0
    itemAnimator?.addDuration = 0
    itemAnimator?.removeDuration = 0
    itemAnimator?.changeDuration = 0
}
