/*
 * Drives the home screen through the App helpers. The tests swipe the view pager to the category
 * page whose cid is "1", tap its views, and read the results from that page's
 * ShopCategoryViewModel instead of from the screen. The private helpers at the end chain together:
 * home finds the MainHomeFragment in the top activity, fragment picks the ShopCategoryFragment
 * whose tabBean cid matches, page takes that fragment's recycler_view, and goods maps the view
 * model's shopBottomGoodsList to skuids. Every helper call looks the objects up again, so it still
 * reads the live page after a back navigation or a pager move.
 */
package com.app.duolaimi.business.main.shop

import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager
import com.app.duolaimi.R
import com.app.duolaimi.business.main.sub_list.CategoryListActivity
import com.app.duolaimi.host.App
import com.app.duolaimi.host.AppRunner
import com.app.duolaimi.host.Fixtures
import com.app.duolaimi.host.toMain
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

/** Job: the category tabs of home (sub-category pages, the category popup, the sortable goods grid). */
@RunWith(AppRunner::class)
class ShopCategoryTest {
    @Test
    fun categoryTabShowsSubCategoriesSortsItsGoodsAndThePopupSwitchesTabs() {
        // One swipe moves the pager from item 0 to item 1, as the next assertion checks.
        val app = App().toMain().swipe("view_pager")
        assertEquals(1, (app.view("view_pager") as ViewPager).currentItem)
        val page = page(app, "1")
        // the sub-category icons: a tap opens that sub-category's goods list
        assertTrue(page.texts().containsAll(listOf("连衣裙", "T恤")))
        app.tapIn(page.text("连衣裙"))
        assertEquals(CategoryListActivity::class.java, app.top.javaClass)
        assertEquals("Type_Category", app.top.intent.getStringExtra("type"))
        // app.screen() is passed as the failure message, so a failed lookup prints what was on
        // screen.
        assertTrue(app.screen(), app.find("碎花雪纺连衣裙 夏季新款收腰长裙") != null)
        app.back()
        // the goods of 女装 on Taobao: default, sales, price down, price up, default again
        assertEquals(listOf("tb1001", "tb1002"), goods(app, "1"))
        assertTrue(page(app, "1").texts().contains("碎花雪纺连衣裙 夏季新款收腰长裙"))
        // Each pair is a view id name and the skuid order expected after tapping that view. Each
        // tap acts on the state left by the one before it, so the second view_switch tap reverses
        // the order set by the first.
        for ((key, order) in listOf("tv_sold" to listOf("tb1002", "tb1001"), "view_switch" to listOf("tb1001", "tb1002"),
                "view_switch" to listOf("tb1002", "tb1001"), "view_check_switch" to listOf("tb1001", "tb1002"))) {
            // The view is matched by its resource entry name through idName. all skips views that
            // are not VISIBLE, so first throws if no visible view has that id.
            app.tapIn(page(app, "1").all(View::class.java).first { app.idName(it) == key })
            assertEquals(key, order, goods(app, "1"))
        }
        // the popup lists 推荐 and every category; a tap switches pager and tabs to it
        app.tap("iv_category")
        // The !! fails the test with a NullPointerException if tapping iv_category did not create
        // the popup.
        val pop = home(app).popWindow!!
        assertTrue(pop.isShowing)
        // The popup's rows are not laid out here, so the list is measured with 0 specs
        // (UNSPECIFIED) and laid out at 1080 by 400. This makes its rows exist as children before
        // texts() reads them.
        val items = pop.contentView.findViewById<RecyclerView>(R.id.recycler_view).apply { measure(0, 0); layout(0, 0, 1080, 400) }
        // The first row is 推荐, then the categories in pager order, so 数码 at index 3 matches pager
        // item 3 asserted below.
        assertEquals(listOf("推荐", "女装", "食品", "数码"), items.texts())
        app.tapIn(items.text("数码"))
        assertFalse(pop.isShowing)
        assertEquals(3, (app.view("view_pager") as ViewPager).currentItem)
        assertEquals(listOf("tb1005", "tb1006"), goods(app, "3"))
    }

    @Test
    fun aFailedPullToRefreshStopsTheSpinner() {
        val app = App().toMain().swipe("view_pager")
        // a good the stand-in can't read makes the goods answer fail
        Fixtures.withUnreadableRow("goods") { app.pull(page(app, "1")) }
        assertTrue(app.lastToast()!!.startsWith("服务器错误"))
        // The refresh layout must stop spinning even though the request failed.
        assertFalse((fragment(app, "1").requireView().findViewById<View>(R.id.refresh_layout) as SwipeRefreshLayout).isRefreshing)
    }
}

private fun home(app: App): MainHomeFragment =
    (app.top as FragmentActivity).supportFragmentManager.fragments.filterIsInstance<MainHomeFragment>().first()

/**
 * Only fragments already attached to the child fragment manager can match. If none has this cid,
 * first throws, and a null tabBean never matches.
 */
private fun fragment(app: App, cid: String): ShopCategoryFragment =
    home(app).childFragmentManager.fragments.filterIsInstance<ShopCategoryFragment>().first { it.tabBean?.cid == cid }

private fun page(app: App, cid: String): RecyclerView = fragment(app, cid).requireView().findViewById(R.id.recycler_view)

/**
 * ViewModelProvider with the fragment as owner returns the instance already in that fragment's
 * store, so this reads the list the page itself shows.
 */
private fun goods(app: App, cid: String): List<String?> =
    ViewModelProvider(fragment(app, cid))[ShopCategoryViewModel::class.java].shopBottomGoodsList.map { it.skuid }
