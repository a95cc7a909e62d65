/*
 * Serves a fixed list of fragments to a ViewPager through FragmentStatePagerAdapter, with tab
 * titles taken from a parallel list by the same position.
 */
package com.app.duolaimi.view

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.app.duolaimi.utils.getSafeItem

/**
 * FileName：BaseViewPagerAdapter
 * Description：PagerTab适配器
 */
class BaseViewPagerAdapter(fm: FragmentManager,private val fragmentList:List<Fragment>,private val titles:List<String>):FragmentStatePagerAdapter(fm) {

    override fun getItem(position: Int) = fragmentList[position]

    /**
     * If there are fewer titles than fragments, a missing title becomes an empty string instead of
     * an exception.
     */
    override fun getPageTitle(position: Int): CharSequence? = titles.getSafeItem(position).orEmpty()

    override fun getCount() = fragmentList.size

    /**
     * Any exception from finishing the pending fragment update is swallowed, so the pager keeps
     * running and the failure goes unrecorded.
     */
    override fun finishUpdate(container: ViewGroup) {
        try {
            super.finishUpdate(container)
        }catch (e: Exception){
            // 忽略更新时的异常
        }
    }

    /**
     * POSITION_NONE makes every notifyDataSetChanged destroy and recreate all pages.
     */
    override fun getItemPosition(`object`: Any): Int {
        return POSITION_NONE
    }
}
