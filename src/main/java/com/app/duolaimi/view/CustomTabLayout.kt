/*
 * Horizontally scrolling tab bar in which each Tab owns a TextView placed in SlidingTabStrip.
 * Selection changes go through selectTab, which marks the selected view, moves the strip's
 * indicator, scrolls to centre the tab and notifies listeners. The strip draws the indicator as a
 * bar under the selected tab's text area. It either animates the bar between tabs or sets it
 * directly from a pager scroll fraction. setupWithViewPager rebuilds the tabs from the adapter's
 * titles and installs two listeners that keep the page and the selected tab in step.
 */
package com.app.duolaimi.view

import android.animation.ValueAnimator
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.app.duolaimi.utils.DensityUtil
import kotlin.math.roundToInt

/**
 * FileName：CustomTabLayout
 * Description：可横向滚动的标签栏，选中的标签下有指示器；
 * 标签放得下时平分宽度，放不下时按文字宽度排列并可滑动。
 * 点击标签即选中；setupWithViewPager 之后标签取自 ViewPager 适配器的页标题，并与翻页互相跟随
 */
class CustomTabLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    HorizontalScrollView(context, attrs, defStyle) {

    /**
     * Tabs in display order; addTab and removeTabAt keep each tab's position equal to its index
     * here.
     */
    private val tabs = ArrayList<Tab>()
    private val listeners = ArrayList<OnTabSelectedListener>()
    /**
     * Sole child of the scroll view; tab views are added in the same order as tabs, so a child
     * index equals a tab position.
     */
    private val strip = SlidingTabStrip(context)
    private var selectedTab: Tab? = null

    private var viewPager: ViewPager? = null
    private var pageListener: ViewPager.OnPageChangeListener? = null
    private var pagerTabListener: OnTabSelectedListener? = null

    /** 标签数量 */
    val tabCount: Int
        /**
         * The JVM name is changed so that this getter does not clash with the explicit
         * getTabCount() below.
         */
        @JvmName("tabCountValue") get() = tabs.size

    init {
        isHorizontalScrollBarEnabled = false
        // Stretches the strip to at least the visible width, so a short row of weighted tabs fills
        // the bar.
        isFillViewport = true
        addView(strip, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    fun getTabCount(): Int = tabs.size

    fun getTabAt(index: Int): Tab? = tabs.getOrNull(index)

    fun newTab(): Tab = Tab()

    fun addOnTabSelectedListener(listener: OnTabSelectedListener) {
        if (!listeners.contains(listener)) listeners.add(listener)
    }

    /** 添加到末尾；第一个加入的标签自动选中 */
    fun addTab(tab: Tab) {
        tab.position = tabs.size
        tabs.add(tab)
        strip.addView(tab.view, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f))
        // For the first tab, selectTab reports onTabSelected to any listeners already registered.
        if (tabs.size == 1) tab.select()
    }

    /** 删除指定位置的标签；删的是选中的标签时改选它前面一个 */
    fun removeTabAt(position: Int) {
        val removed = tabs.getOrNull(position) ?: return
        tabs.removeAt(position)
        strip.removeViewAt(position)
        // Renumbers the remaining tabs; removing index 1 from A, B, C leaves C at position 1.
        tabs.forEachIndexed { index, tab -> tab.position = index }
        removed.position = -1
        if (removed === selectedTab) {
            selectedTab = null
            // Picks the preceding tab, or tab 0 when position 0 was removed. Listeners get
            // onTabSelected but no onTabUnselected, since selectedTab was cleared first. If no
            // tabs remain, null equals the cleared selection and nothing is reported.
            selectTab(tabs.getOrNull(maxOf(0, position - 1)))
        }
    }

    /** 删除全部标签，不通知监听 */
    fun removeAllTabs() {
        tabs.forEach { it.position = -1 }
        tabs.clear()
        strip.removeAllViews()
        selectedTab = null
    }

    /**
     * 选中标签并通知监听：已选中的再选一次是 onTabReselected，否则先 onTabUnselected 旧的再 onTabSelected 新的。
     * updateIndicator 为 true 时指示器以动画移过去
     */
    @JvmOverloads
    fun selectTab(tab: Tab?, updateIndicator: Boolean = true) {
        val current = selectedTab
        if (current === tab) {
            // Listeners are iterated over a copy, so a callback may add or remove listeners.
            if (tab != null) ArrayList(listeners).forEach { it.onTabReselected(tab) }
            return
        }
        selectedTab = tab
        // The selected state picks the text colour from each view's ColorStateList.
        tabs.forEach { it.view.isSelected = it === tab }
        if (tab != null) {
            if (updateIndicator) strip.animateIndicatorToPosition(tab.position)
            // Posted so that widths are final. Example: a tab at left 400, width 100, in a
            // 300-wide bar scrolls to 300, which shows the tab centred at 100 to 200.
            post { smoothScrollTo(tab.view.left - (width - tab.view.width) / 2, 0) }
        }
        if (current != null) ArrayList(listeners).forEach { it.onTabUnselected(current) }
        if (tab != null) ArrayList(listeners).forEach { it.onTabSelected(tab) }
    }

    /**
     * 与 ViewPager 绑定：按适配器的页标题重建标签，选中当前页；点击标签翻到对应页，翻页时选中对应标签。
     * 再次调用会解除上一次的绑定；适配器须在调用前设置好
     */
    fun setupWithViewPager(viewPager: ViewPager?) {
        this.viewPager?.let { old -> pageListener?.let { old.removeOnPageChangeListener(it) } }
        pagerTabListener?.let { listeners.remove(it) }
        this.viewPager = viewPager
        removeAllTabs()
        if (viewPager == null) return
        val adapter = viewPager.adapter
        for (i in 0 until (adapter?.count ?: 0)) {
            addTab(newTab().apply { text = adapter?.getPageTitle(i) })
        }
        // addTab already selected tab 0, so a currentItem of 0 reports a reselect. The tab
        // listener is not installed yet, so the pager is not moved here. An empty adapter gives no
        // selection.
        getTabAt(viewPager.currentItem)?.let { selectTab(it) }
        pageListener = object : ViewPager.SimpleOnPageChangeListener() {
            // The indicator follows the finger only while the user drags; a page change started
            // from a tab tap is drawn by the tab's own indicator animation.
            private var dragging = false

            override fun onPageScrollStateChanged(state: Int) {
                // SETTLING leaves the flag unchanged, so a fling after a drag still counts as
                // dragging until the pager is idle.
                if (state == ViewPager.SCROLL_STATE_DRAGGING) dragging = true
                else if (state == ViewPager.SCROLL_STATE_IDLE) dragging = false
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                if (dragging) strip.setIndicatorPositionFromTabPosition(position, positionOffset)
            }

            override fun onPageSelected(position: Int) {
                // The position check breaks the loop with the tab listener: a tap selects the tab
                // and sets currentItem, and this callback then finds the tab already selected.
                // After a drag the indicator already follows the finger, so it is not animated.
                if (selectedTab?.position != position) selectTab(getTabAt(position), !dragging)
            }
        }.also { viewPager.addOnPageChangeListener(it) }
        pagerTabListener = object : OnTabSelectedListener {
            override fun onTabSelected(tab: Tab) {
                if (viewPager.currentItem != tab.position) viewPager.currentItem = tab.position
            }

            override fun onTabUnselected(tab: Tab) {}

            override fun onTabReselected(tab: Tab) {}
        }.also { listeners.add(it) }
    }

    /** 按比例 fraction 在 start 和 end 之间取值 */
    internal fun lerp(start: Int, end: Int, fraction: Float): Int = start + (fraction * (end - start)).roundToInt()

    /** 一个标签：文字、附带的 tag、位置（不在标签栏中时为 -1） */
    inner class Tab internal constructor() {

        internal val view: TextView = TextView(context).apply {
            gravity = Gravity.CENTER
            setSingleLine()
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
            // A state list uses the first entry that matches. Selected views get SELECTED_COLOR,
            // and the empty set matches every other state.
            setTextColor(ColorStateList(arrayOf(intArrayOf(android.R.attr.state_selected), intArrayOf()),
                intArrayOf(SELECTED_COLOR, NORMAL_COLOR)))
            setPadding(DensityUtil.dp2px(12f), DensityUtil.dp2px(10f), DensityUtil.dp2px(12f), DensityUtil.dp2px(10f))
            setOnClickListener { select() }
        }

        var text: CharSequence? = null
            set(value) {
                field = value
                view.text = value
            }

        // The renamed accessors leave the JVM name getTag free for the explicit getTag() below.
        @get:JvmName("tagValue")
        @set:JvmName("setTagValue")
        var tag: Any? = null

        var position = -1
            internal set

        fun getTag(): Any? = tag

        fun select() {
            if (position >= 0) selectTab(this)
        }
    }

    interface OnTabSelectedListener {
        fun onTabSelected(tab: Tab)
        fun onTabUnselected(tab: Tab)
        fun onTabReselected(tab: Tab)
    }

    /** 放标签的横向容器，在底部画出选中标签的指示器（标签文字区域的宽度） */
    inner class SlidingTabStrip(context: Context) : LinearLayout(context) {

        /** 指示器所在的标签，和向下一个标签移动的比例 */
        var mSelectedPosition = -1
        /**
         * The fraction, from 0 to 1, of the way from mSelectedPosition towards the next tab.
         */
        var mSelectionOffset = 0f

        /**
         * Pixel bounds of the bar within the strip; -1 means no bar is drawn and no animation can
         * start from it.
         */
        private var indicatorLeft = -1
        private var indicatorRight = -1
        private var animator: ValueAnimator? = null
        private val paint = Paint().apply { color = SELECTED_COLOR }
        private val indicatorHeight = DensityUtil.dp2px(2f)

        init {
            orientation = HORIZONTAL
            setWillNotDraw(false)
        }

        fun setIndicatorPosition(left: Int, right: Int) {
            if (left != indicatorLeft || right != indicatorRight) {
                indicatorLeft = left
                indicatorRight = right
                postInvalidateOnAnimation()
            }
        }

        internal fun setIndicatorPositionFromTabPosition(position: Int, offset: Float) {
            animator?.takeIf { it.isRunning }?.cancel()
            mSelectedPosition = position
            mSelectionOffset = offset
            updateIndicatorPosition()
        }

        /**
         * The bar spans the text area and excludes the tab's horizontal padding.
         */
        private fun left(tab: View) = tab.left + tab.paddingLeft
        private fun right(tab: View) = tab.right - tab.paddingRight

        private fun updateIndicatorPosition() {
            val tab = getChildAt(mSelectedPosition)
            // A missing or unmeasured tab hides the bar instead of placing it at zero.
            if (tab == null || tab.width <= 0) return setIndicatorPosition(-1, -1)
            val next = getChildAt(mSelectedPosition + 1)
            if (mSelectionOffset > 0f && next != null) {
                // Example: tab left 12, next left 112 and offset 0.25 give 12 + round(25) = 37.
                // The right edge is interpolated the same way.
                setIndicatorPosition(lerp(left(tab), left(next), mSelectionOffset), lerp(right(tab), right(next), mSelectionOffset))
            } else {
                setIndicatorPosition(left(tab), right(tab))
            }
        }

        internal fun animateIndicatorToPosition(position: Int) {
            animator?.takeIf { it.isRunning }?.cancel()
            val target = getChildAt(position)
            // With no current bounds there is nothing to animate from, so the bar is placed
            // directly.
            if (target == null || !isLaidOut || target.width <= 0 || indicatorLeft < 0) {
                // Not measured yet: onLayout puts the indicator under this tab.
                mSelectedPosition = position
                mSelectionOffset = 0f
                updateIndicatorPosition()
                return
            }
            animator = ValueAnimator.ofFloat(0f, 1f).apply {
                duration = ANIMATION_DURATION
                addUpdateListener(IndicatorUpdateListener(this@SlidingTabStrip, this@CustomTabLayout,
                    indicatorLeft, left(target), indicatorRight, right(target)))
                addListener(IndicatorAnimatorEndListener(this@SlidingTabStrip, position))
                start()
            }
        }

        override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
            super.onLayout(changed, l, t, r, b)
            val running = animator?.takeIf { it.isRunning }
            if (running != null) {
                // Tab bounds changed mid-move: restart towards the new bounds of the same tab.
                running.cancel()
                animateIndicatorToPosition(selectedTab?.position ?: mSelectedPosition)
            } else {
                updateIndicatorPosition()
            }
        }

        override fun onDraw(canvas: Canvas) {
            super.onDraw(canvas)
            // Draws only when 0 <= left < right, so the -1 sentinel and zero-width bounds draw
            // nothing.
            if (indicatorLeft in 0 until indicatorRight) {
                canvas.drawRect(indicatorLeft.toFloat(), (height - indicatorHeight).toFloat(),
                    indicatorRight.toFloat(), height.toFloat(), paint)
            }
        }
    }

    companion object {
        private val SELECTED_COLOR = Color.parseColor("#F73A31")
        private val NORMAL_COLOR = Color.parseColor("#333333")
        private const val ANIMATION_DURATION = 300L
    }
}
