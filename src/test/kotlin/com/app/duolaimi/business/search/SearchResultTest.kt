/*
 * Searches from the home search bar and reads each platform tab's SearchResultFragment, keyed by
 * platformType, through its SearchResultViewModel. The first test sorts, refreshes, searches
 * again, pages and swipes, and every step depends on the state the previous one left. Goods seeded
 * into Fixtures.store are collected so finally can remove them. watch records request paths and
 * shows that a blank keyword sends no search. The clipboard test shows that copied text opens a
 * SearchDialog when the main screen starts.
 */
package com.app.duolaimi.business.search

import android.content.ClipboardManager
import android.content.Context
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.app.duolaimi.R
import com.app.duolaimi.business.main.shop.all
import com.app.duolaimi.business.main.shop.end
import com.app.duolaimi.business.main.shop.pull
import com.app.duolaimi.business.main.shop.seedGoods
import com.app.duolaimi.business.main.shop.tapIn
import com.app.duolaimi.dialog.SearchDialog
import com.app.duolaimi.host.App
import com.app.duolaimi.host.AppRunner
import com.app.duolaimi.host.Fixtures
import com.app.duolaimi.host.toMain
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment

/** Jobs: search results per platform (sort, refresh, load more, search again) and the clipboard search dialog. */
@RunWith(AppRunner::class)
class SearchResultTest {
    @Test
    fun resultsPerPlatformSortRefreshLoadMoreAndSearchAgain() {
        // 23 goods on platform "1" in sub-category 998 give the Taobao tab a full first page of 20
        // plus a second page of 3 later on.
        val added = seedGoods(23, "998") { "分页好物 #$it" }
        // late holds goods seeded partway through the test, so finally removes them too.
        val late = ArrayList<com.google.gson.JsonObject>()
        try {
            val app = App().toMain().tap("ll_search").type("et_search", "女装")
            app.enter("et_search")
            assertEquals(SearchResultActivity::class.java, app.top.javaClass)
            // each tab searches its own platform
            assertEquals(0, (app.view("view_pager") as ViewPager).currentItem)
            assertEquals(listOf("tb1001", "tb1002"), goods(app, "Platform_TB"))
            assertEquals(listOf("jd2005", "jd2006"), goods(app, "Platform_JD"))
            // sorting on the Taobao tab: sales, price down, price up, default
            for ((key, order) in listOf("tv_sold" to listOf("tb1002", "tb1001"), "ll_price" to listOf("tb1001", "tb1002"),
                    "ll_price" to listOf("tb1002", "tb1001"), "ll_default" to listOf("tb1001", "tb1002"))) {
                // The id is resolved from its name at runtime, where getIdentifier gives 0 if no
                // such id exists.
                app.tapIn(page(app, "Platform_TB").findViewById(resources(key)))
                assertEquals(key, order, goods(app, "Platform_TB"))
            }
            // pull to refresh shows what the server holds now
            late += seedGoods(1, "997") { "女装 新到货" }
            app.pull(page(app, "Platform_TB").findViewById(R.id.recycler_view))
            // After the refresh, the new good follows the two earlier results.
            assertEquals(listOf("tb1001", "tb1002", "seed99711"), goods(app, "Platform_TB"))
            // an empty keyword searches nothing again
            val sent = watch()
            app.type("et_search", "").tap("tv_search")
            assertFalse(sent.toString(), sent.contains("/DM_Good/CommonSearchGood"))
            // searching again from this screen reloads every tab; the long list pages at its end
            app.type("et_search", "分页好物").tap("tv_search")
            // All 23 seeds match the keyword but the first page holds 20; the JD tab stays empty
            // because every seed is on platform "1".
            assertEquals(20, goods(app, "Platform_TB").size)
            assertTrue(goods(app, "Platform_JD").isEmpty())
            val list = page(app, "Platform_TB").findViewById<RecyclerView>(R.id.recycler_view)
            app.end(list).end(list)
            assertEquals(23, goods(app, "Platform_TB").size)
            // The view model is kept before swiping, because the fragment's view is destroyed once
            // the pager leaves it behind.
            val firstTab = model(app, "Platform_TB")
            // Two swipes reach item 2, the PDD tab, two pages away from the Taobao tab.
            app.swipe("view_pager").swipe("view_pager")
            assertEquals(2, (app.view("view_pager") as ViewPager).currentItem)
            // the first tab's view is gone, and its observers with it
            assertFalse(firstTab.recyclerPageNotify.hasObservers() || firstTab.loadStateNotify.hasObservers())
            assertTrue(goods(app, "Platform_PDD").isEmpty())
            assertTrue(page(app, "Platform_PDD").findViewById<View>(R.id.ll_empty).isShown)
            // searching again with the first tab's view gone (two pages away) reloads it too
            app.type("et_search", "连衣裙").tap("tv_search")
            assertEquals(listOf("pdd3005"), goods(app, "Platform_PDD"))
            // Tapping the 淘宝 tab moves the pager back to item 0.
            app.tap("淘宝")
            assertEquals(0, (app.view("view_pager") as ViewPager).currentItem)
            assertEquals(listOf("tb1001"), goods(app, "Platform_TB"))
        } finally {
            synchronized(Fixtures.store) { (added + late).forEach { Fixtures.store.list("goods").remove(it) } }
        }
    }

    @Test
    fun copiedTextOffersASearchWhenTheAppComesToTheFront() {
        val clipboard = RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The clipboard is filled before the main screen starts, since the dialog is offered when
        // the app comes to the front.
        clipboard.text = "连衣裙"
        val app = App().toMain()
        assertTrue(app.dialogs().single() is SearchDialog)
        assertEquals("连衣裙", app.text("tv_content"))
        // The clipboard is emptied once it is read.
        assertEquals("", clipboard.text?.toString() ?: "")
        // ll_pdd picks the PDD platform, so the result screen opens on pager item 2.
        app.tap("ll_pdd").tap("tv_search")
        assertTrue(app.dialogs().isEmpty())
        assertEquals(SearchResultActivity::class.java, app.top.javaClass)
        assertEquals(2, (app.view("view_pager") as ViewPager).currentItem)
        assertEquals(listOf("pdd3005"), goods(app, "Platform_PDD"))
    }
}

private fun resources(name: String): Int = RuntimeEnvironment.getApplication().resources.getIdentifier(name, "id", "com.app.duolaimi")

/**
 * first throws if no attached tab has this platformType.
 */
private fun fragment(app: App, platform: String): SearchResultFragment =
    (app.top as FragmentActivity).supportFragmentManager.fragments.filterIsInstance<SearchResultFragment>().first { it.platformType == platform }

private fun page(app: App, platform: String): View = fragment(app, platform).requireView()

private fun model(app: App, platform: String) = ViewModelProvider(fragment(app, platform))[SearchResultViewModel::class.java]

private fun goods(app: App, platform: String): List<String?> = model(app, platform).list.map { it.skuid }
