package com.app.duolaimi.business.main.shop

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.fragment.app.FragmentActivity
import androidx.viewpager.widget.ViewPager
import com.app.duolaimi.business.MainActivity
import androidx.lifecycle.ViewModelProvider
import com.app.duolaimi.business.detail.GoodsDetailActivity
import com.app.duolaimi.business.main.bean.GoodsItemBean
import com.app.duolaimi.view.MarqueeFlipperView
import com.app.duolaimi.business.live.LiveHallActivity
import com.app.duolaimi.business.main.me.task.TaskCenterActivity
import com.app.duolaimi.business.main.shop.adapter.ShopTabAdapter
import com.app.duolaimi.business.main.sub_list.CategoryListActivity
import com.app.duolaimi.business.main.sub_list.ShopSubListActivity
import com.app.duolaimi.business.sign.ExchangeListActivity
import com.app.duolaimi.business.web.WebActivity
import com.app.duolaimi.host.App
import com.app.duolaimi.host.AppRunner
import com.app.duolaimi.host.Fixtures
import com.app.duolaimi.host.toMain
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Jobs: the home "recommended" tab (banners, entry grid, notices, today's goods, ranking) and its paging and refresh. */
@RunWith(AppRunner::class)
class ShopHomeTest {
    @Test
    fun recommendedTabShowsEachSectionAndEachEntryOpensItsScreen() {
        val app = App().toMain()
        var list = homeList(app)
        // banner: a topic opens its goods list
        app.tapIn(list.all(View::class.java).first { app.idName(it) == "image_view" })
        assertEquals(CategoryListActivity::class.java, app.top.javaClass)
        assertEquals("Type_Banner", app.top.intent.getStringExtra("type"))
        assertTrue(app.top.intent.getStringExtra("content") in listOf("1", "2"))
        app.back()
        // entry grid: each entry's route
        val routes = listOf("9.9专区" to CategoryListActivity::class.java, "超级券" to CategoryListActivity::class.java,
            "京东" to ShopSubListActivity::class.java, "拼多多" to ShopSubListActivity::class.java,
            "积分兑换" to ExchangeListActivity::class.java, "任务中心" to TaskCenterActivity::class.java,
            "直播间" to LiveHallActivity::class.java)
        val extras = mapOf("9.9专区" to "99zhuanqu", "超级券" to "chaojiquan", "京东" to "Platform_JD", "拼多多" to "Platform_PDD")
        for ((title, screen) in routes) {
            app.tapIn(homeList(app).text(title))
            assertEquals(title, screen, app.top.javaClass)
            extras[title]?.let { assertEquals(it, app.top.intent.getStringExtra("type") ?: app.top.intent.getStringExtra("PlatformType")) }
            app.back()
        }
        // notices: both in the marquee, a tap opens the notice as a page
        list = app.show(homeList(app), 2)
        assertEquals(listOf("提现1个工作日内到账", "新人注册送10积分"), notices(app))
        app.tapIn(list.text("提现1个工作日内到账"))
        assertEquals(WebActivity::class.java, app.top.javaClass)
        assertTrue(app.top.intent.getStringExtra("html_string")!!.contains("1个工作日内到账支付宝"))
        app.back()
        // today's goods: the goods tagged "today", a tap opens the detail
        list = app.show(homeList(app), 3)
        assertTrue(list.texts().containsAll(listOf("碎花雪纺连衣裙 夏季新款收腰长裙", "每日坚果混合装 30包")))
        app.tapIn(list.all(View::class.java).first { app.idName(it) == "iv_goods" })
        assertEquals(GoodsDetailActivity::class.java, app.top.javaClass)
        assertEquals("tb1001", app.top.intent.getStringExtra("SkuId"))
        app.back()
        // ranking: the first sub-category's goods by sales, another tab shows its own
        list = app.show(homeList(app), 4)
        assertEquals(listOf("法式复古连衣裙 方领泡泡袖", "碎花雪纺连衣裙 夏季新款收腰长裙", "夏季薄款针织连衣裙"), ranking(app).map { it.title })
        assertTrue(app.show(list, 5).texts().contains("法式复古连衣裙 方领泡泡袖"))
        app.show(list, 4)
        app.tapIn(list.all(TextView::class.java).first { it.text == "T恤" && app.idName(it) == "tv_title" })
        assertEquals(listOf("纯色圆领T恤 3件装", "纯棉短袖T恤女 宽松百搭打底衫", "速干运动T恤 男女同款"), ranking(app).map { it.title })
        assertTrue(app.show(homeList(app), 5).texts().contains("纯色圆领T恤 3件装"))
    }

    @Test
    fun rankingLoadsItsSecondPageAndPullToRefreshReloadsTheSections() {
        val added = seedGoods(20, "101") { i -> "翻页连衣裙 #$i" }
        val notice = JsonObject().apply { addProperty("id", "99"); addProperty("a_title", "刷新后的公告"); addProperty("a_content", "<p>x</p>"); addProperty("createtime", "2027-01-01 00:00:00") }
        try {
            val app = App().toMain()
            app.show(homeList(app), 4)
            assertEquals(20, ranking(app).size)
            app.end(homeList(app))
            // page 2 holds the last 3 of 23 goods (the lowest sales), shown at the end of the list
            assertEquals(23, ranking(app).size)
            assertEquals("翻页连衣裙 #1", ranking(app).last().title)
            // the last page was short: scrolling on shows it and asks for no more
            app.end(homeList(app))
            assertTrue(homeList(app).texts().contains("翻页连衣裙 #1"))
            assertEquals(23, ranking(app).size)

            synchronized(Fixtures.store) { Fixtures.store.list("notices").add(notice) }
            app.show(homeList(app), 0)
            app.pull(homeList(app))
            assertFalse(refresher(homeList(app)).isRefreshing)
            app.show(homeList(app), 2)
            assertEquals("刷新后的公告", notices(app).first())
            // the refresh reloads the sections above; the ranking keeps the goods it has
            app.show(homeList(app), 4)
            assertEquals(23, ranking(app).size)
        } finally {
            synchronized(Fixtures.store) { added.forEach { Fixtures.store.list("goods").remove(it) }; Fixtures.store.list("notices").remove(notice) }
        }
    }

    @Test
    fun answersThatComeAfterTheScreenOrAPageIsGoneAreDropped() {
        // the home screen is left before its categories come
        synchronized(Fixtures.store) {
            Robolectric.buildActivity(MainActivity::class.java).setup().also { shadowOf(Looper.getMainLooper()).idle() }.pause().stop().destroy()
        }
        App().settle()

        // the recommended page is refreshed, then it and 女装's page leave the pager before the answers come
        val app = App().toMain()
        val home = (app.top as FragmentActivity).supportFragmentManager.fragments.filterIsInstance<MainHomeFragment>().first()
        val shop = ViewModelProvider(home.childFragmentManager.fragments.filterIsInstance<ShopFragment>().first())[ShopViewModel::class.java]
        val women = ViewModelProvider(home.childFragmentManager.fragments.filterIsInstance<ShopCategoryFragment>().first { it.tabBean?.cid == "1" })[ShopCategoryViewModel::class.java]
        startPull(homeList(app))
        // the user swipes on, page by page, before the answers come
        val pager = app.view("view_pager") as ViewPager
        repeat(3) { pager.currentItem = pager.currentItem + 1 }
        app.settle()
        assertFalse(shop.recyclerPageNotify.hasObservers())
        assertFalse(women.recyclerPageNotify.hasObservers())
    }
}

/** Adds [n] copies of a seed good to the stand-in's goods (sub-category [subcid], sales 1..n); the caller removes them. */
internal fun seedGoods(n: Int, subcid: String, platform: String = "1", tag: String? = null, title: (Int) -> String): List<JsonObject> =
    synchronized(Fixtures.store) {
        val goods = Fixtures.store.list("goods")
        val seed = (0 until goods.size()).map { goods[it].asJsonObject }.first { it["PlaformType"].asString == platform }
        (1..n).map { i ->
            seed.deepCopy().apply {
                addProperty("skuid", "seed$subcid$platform$i"); addProperty("cacheKey", "seed$subcid$platform$i")
                addProperty("title", title(i)); addProperty("cid", "0"); addProperty("shopName", "测试小店"); addProperty("subcid", subcid); addProperty("month_sales", "$i")
                add("tags", com.google.gson.JsonArray().apply { tag?.let { add(it) } })
            }.also { goods.add(it) }
        }
    }

/** The home tab's recommended list. */
private fun homeList(app: App): RecyclerView = app.top.window.decorView.all(RecyclerView::class.java).first { it.adapter is ShopTabAdapter }

/** The ranking's goods as the home tab holds them, in order. */
private fun ranking(app: App): List<GoodsItemBean> {
    val home = (app.top as FragmentActivity).supportFragmentManager.fragments.filterIsInstance<MainHomeFragment>().first()
    val shop = home.childFragmentManager.fragments.filterIsInstance<ShopFragment>().first()
    return ViewModelProvider(shop)[ShopViewModel::class.java].shopBottomGoodsList
}

/** The notices in the marquee (it shows one at a time). */
private fun notices(app: App): List<String> {
    val flipper = homeList(app).all(MarqueeFlipperView::class.java).first()
    return (0 until flipper.childCount).map { (flipper.getChildAt(it) as TextView).text.toString() }
}

private fun refresher(v: View): SwipeRefreshLayout { var p = v.parent; while (p !is SwipeRefreshLayout) p = p.parent; return p }

/** Scrolls [list] until row [position] shows, as a finger would. */
internal fun App.show(list: RecyclerView, position: Int): RecyclerView { list.scrollToPosition(position); settle(20); return list }

/** Scrolls [list] to its end, as a finger would. */
internal fun App.end(list: RecyclerView): App { show(list, list.adapter!!.itemCount - 1); return this }

/** Pulls the list's refresh layout down, as a finger at the top of the list would. */
internal fun App.pull(list: View): App { startPull(list); return settle() }

/** Pulls the list's refresh layout down and lets go; the answers come at the next settle. */
private fun startPull(list: View) {
    val layout = refresher(list)
    layout.isRefreshing = true
    val f = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
    (f.get(layout) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
}

internal fun App.tapIn(view: View): App {
    var v: View? = view
    while (v != null && !v.isClickable) v = v.parent as? View
    (v ?: view).performClick()
    return settle()
}

internal fun <T : View> View.all(cls: Class<T>): List<T> {
    val out = ArrayList<T>()
    fun walk(v: View) {
        if (v.visibility != View.VISIBLE) return
        if (cls.isInstance(v)) out.add(cls.cast(v))
        if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
    }
    walk(this)
    return out
}

internal fun View.texts(): List<String> = all(TextView::class.java).map { it.text.toString() }

internal fun View.text(text: String): TextView = all(TextView::class.java).first { it.text.toString() == text }
