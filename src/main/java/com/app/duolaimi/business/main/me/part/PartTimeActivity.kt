/*
 * Hosts two tabs, PartTimePublishFragment and PartTimeAcceptFragment, in a CustomViewPager that
 * has setCanScroll(false) applied, and binds the pager to a CustomTabLayout. The back icon
 * finishes the activity.
 */
package com.app.duolaimi.business.main.me.part

import android.os.Bundle
import android.widget.ImageView

import androidx.fragment.app.Fragment

import com.app.duolaimi.R
import com.app.duolaimi.business.BaseActivity
import com.app.duolaimi.business.main.me.part.accept.PartTimeAcceptFragment
import com.app.duolaimi.business.main.me.part.publish.PartTimePublishFragment
import com.app.duolaimi.view.BaseViewPagerAdapter
import com.app.duolaimi.view.CustomTabLayout
import com.app.duolaimi.view.CustomViewPager

/**
 * 个人中心 我要赚钱
 */
class PartTimeActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_part_time)

        findViewById<ImageView>(R.id.iv_finish).setOnClickListener {
            finish()
        }

        findViewById<CustomViewPager>(R.id.view_pager).canScroll = false

        val titles = ArrayList<String>().apply {
            // Titles come from string resources, and they pair with the fragments below by index.
            add(getString(R.string.string_key213))
            add(getString(R.string.string_key214))
        }
        val fragments = ArrayList<Fragment>().apply {
            add(PartTimePublishFragment())
            add(PartTimeAcceptFragment())
        }
        findViewById<CustomViewPager>(R.id.view_pager).apply {
            // Because the fragments live in the activity's supportFragmentManager, each tab
            // fragment is owned by this activity.
            adapter = BaseViewPagerAdapter(supportFragmentManager, fragments, titles)
        }
        // Runs after the adapter is set, so the tab layout can build its tabs from the pager's
        // titles.
        findViewById<CustomTabLayout>(R.id.tab_layout).setupWithViewPager(
            findViewById<CustomViewPager>(R.id.view_pager)
        )
    }
}
