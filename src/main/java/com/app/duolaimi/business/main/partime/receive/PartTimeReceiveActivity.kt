/*
 * Shows a task's received part-time entries in five tabbed pages. Each page is a fragment that
 * gets the same TaskId from the launching intent and its own status code. The pages sit in a
 * ViewPager, and the tab titles come from a matching list. The adapter pairs titles and fragments
 * by index, so both lists must keep the same order and length.
 */
package com.app.duolaimi.business.main.partime.receive

import android.os.Bundle
import android.widget.LinearLayout
import androidx.viewpager.widget.ViewPager
import com.app.duolaimi.R
import com.app.duolaimi.business.BaseActivity
import com.app.duolaimi.view.BaseViewPagerAdapter
import com.app.duolaimi.view.CustomTabLayout
import com.jaeger.library.StatusBarUtil

class PartTimeReceiveActivity: BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_part_time_receive)
        StatusBarUtil.setTranslucentForImageView(this, findViewById<LinearLayout>(R.id.ll_content))
        // These are the tab titles, in order: the title at index i labels the fragment given
        // status "i" below.
        val titles = arrayListOf("全部", "待提交", "待审核", "已完成", "已取消")
        val fragmentList = arrayListOf<PartTimeReceiveFragment>()
        fragmentList.add(PartTimeReceiveFragment().apply {
            this.taskId = intent.getStringExtra("TaskId")
            this.status = "0"
        })
        fragmentList.add(PartTimeReceiveFragment().apply {
            this.taskId = intent.getStringExtra("TaskId")
            this.status = "1"
        })
        fragmentList.add(PartTimeReceiveFragment().apply {
            this.taskId = intent.getStringExtra("TaskId")
            this.status = "2"
        })
        fragmentList.add(PartTimeReceiveFragment().apply {
            this.taskId = intent.getStringExtra("TaskId")
            this.status = "3"
        })
        fragmentList.add(PartTimeReceiveFragment().apply {
            this.taskId = intent.getStringExtra("TaskId")
            this.status = "4"
        })
        val vp = findViewById<ViewPager>(R.id.view_pager)
        val adapter = BaseViewPagerAdapter(supportFragmentManager, fragmentList, titles)
        vp.adapter = adapter
        // The limit equals the page count, so all five fragments stay alive and switching tabs
        // never recreates them.
        vp.offscreenPageLimit = titles.size
        val tabLayout = findViewById<CustomTabLayout>(R.id.tab_layout)
        tabLayout.setupWithViewPager(vp)
    }

}
