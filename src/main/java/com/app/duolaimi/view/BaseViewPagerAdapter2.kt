/*
 * Pages a ViewPager over Views that are already built: each page's key object is the View itself,
 * added to the container on instantiate and removed on destroy, so isViewFromObject only needs an
 * equality check.
 */
package com.app.duolaimi.view

import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import com.app.duolaimi.utils.getSafeItem

class BaseViewPagerAdapter2(private val viewList: List<View>,private val titles:MutableList<String>?):
    PagerAdapter() {

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view == `object`
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(viewList[position])
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        container.addView(viewList[position])
        return viewList[position]
    }

    /**
     * titles may be null or shorter than viewList; either case gives an empty title.
     */
    override fun getPageTitle(position: Int): CharSequence? = titles.getSafeItem(position).orEmpty()

    override fun getCount() = viewList.size
}
