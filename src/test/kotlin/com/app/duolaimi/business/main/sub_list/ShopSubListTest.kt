/*
 * Enters the JD and PDD malls from the home entry grid by tapping their labels. The goods are read
 * from the activity-scoped ShopSubListViewModel, and the category screens they open are checked
 * with cards from CategoryListTest. The PDD test switches between category tabs and checks that
 * each tab replaces the goods list.
 */
package com.app.duolaimi.business.main.sub_list

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import com.app.duolaimi.business.main.shop.tapIn
import com.app.duolaimi.business.main.shop.text
import com.app.duolaimi.business.main.shop.texts
import com.app.duolaimi.business.search.SearchActivity
import com.app.duolaimi.host.App
import com.app.duolaimi.host.AppRunner
import com.app.duolaimi.host.toMain
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

/** Job: the JD and PDD malls (category grid, PDD category tabs, goods) reached from the home entry grid. */
@RunWith(AppRunner::class)
class ShopSubListTest {
    @Test
    fun jdMallListsItsGoodsAndItsCategoriesOpenTheirChannel() {
        val app = App().toMain().tap("京东")
        assertEquals(ShopSubListActivity::class.java, app.top.javaClass)
        assertEquals("京东", app.text("tv_title"))
        assertEquals(listOf("jd2001", "jd2002", "jd2003", "jd2004", "jd2006"), goods(app))
        assertTrue(app.find("京东自营 无线蓝牙耳机 半入耳") != null)
        // The 超市 category opens CategoryListActivity with the same two titles that the Type_JD
        // mode with content "9" lists in CategoryListTest.
        app.tap("超市")
        assertEquals(CategoryListActivity::class.java, app.top.javaClass)
        assertEquals(listOf("进口牛奶 全脂 1L*12盒", "休闲零食大礼包 1.2kg"), cards(app))
        // back returns to the mall, where iv_right opens the search page.
        app.back().tap("iv_right")
        assertEquals(SearchActivity::class.java, app.top.javaClass)
    }

    @Test
    fun pddMallShowsCategoryTabsAndEachTabItsGoods() {
        val app = App().toMain().tap("拼多多")
        assertEquals(ShopSubListActivity::class.java, app.top.javaClass)
        val root = app.top.window.decorView
        assertTrue(root.texts().containsAll(listOf("食品", "百货", "数码", "服饰")))
        // the first category loads by itself, another tab loads its own
        assertEquals(listOf("pdd3001", "pdd3002"), goods(app))
        assertTrue(app.find("【百亿补贴】网红辣条 40包") != null)
        // tapIn climbs from the tab's text to its nearest clickable ancestor before clicking.
        app.tapIn(root.text("数码"))
        assertEquals(listOf("pdd3003", "pdd3004"), goods(app))
        assertTrue(app.find("数据线 三合一快充 1.2米") != null)
        app.tap("百货")
        assertEquals(CategoryListActivity::class.java, app.top.javaClass)
        // These titles match the Type_PDD mode with content "2" in CategoryListTest.
        assertEquals(listOf("数据线 三合一快充 1.2米", "有线耳机 Type-C 入耳式", "纯色圆领T恤 3件装"), cards(app))
    }
}

/**
 * The activity is the owner here, so this reads the view model the mall screen shares.
 */
private fun goods(app: App): List<String?> =
    ViewModelProvider(app.top as FragmentActivity)[ShopSubListViewModel::class.java].goodsList.map { it.skuid }
