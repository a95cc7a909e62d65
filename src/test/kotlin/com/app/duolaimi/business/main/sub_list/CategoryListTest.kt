/*
 * Opens CategoryListActivity directly with an Intent carrying the type, content, title and keyword
 * extras, then checks the titles of the cards it shows. cards lays the list out on a very tall
 * surface so that every row exists as a child, and ShopSubListTest reuses it. The paging test
 * seeds extra goods into Fixtures.store and removes them in finally, so later tests see the
 * original data.
 */
package com.app.duolaimi.business.main.sub_list

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.app.duolaimi.business.main.shop.end
import com.app.duolaimi.business.main.shop.seedGoods
import com.app.duolaimi.business.main.shop.texts
import com.app.duolaimi.host.App
import com.app.duolaimi.host.AppRunner
import com.app.duolaimi.host.Fixtures
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment

/** Job: the goods-list screen in its five modes (topic, sub-category, 99 zone, super coupon, JD/PDD channel). */
@RunWith(AppRunner::class)
class CategoryListTest {
    @Test
    fun eachModeListsItsOwnGoodsAndAnEmptyChannelSaysSo() {
        // Each Triple holds a type extra, the content extra passed as-is, and the expected card
        // titles in order.
        val modes = listOf(
            Triple("Type_Banner", "2", listOf("手机壳 磁吸透明防摔", "蓝牙耳机 主动降噪 长续航", "京东自营 无线蓝牙耳机 半入耳", "65W 氮化镓快充充电器", "数据线 三合一快充 1.2米", "有线耳机 Type-C 入耳式")),
            Triple("Type_Category", "102", listOf("纯棉短袖T恤女 宽松百搭打底衫")),
            Triple("99zhuanqu", "99zhuanqu", listOf("纯棉短袖T恤女 宽松百搭打底衫", "冷泡绿茶 茉莉花茶 250g", "手机壳 磁吸透明防摔")),
            Triple("chaojiquan", "1", listOf("碎花雪纺连衣裙 夏季新款收腰长裙", "手机壳 磁吸透明防摔", "蓝牙耳机 主动降噪 长续航")),
            Triple("Type_JD", "9", listOf("进口牛奶 全脂 1L*12盒", "休闲零食大礼包 1.2kg")),
            Triple("Type_PDD", "2", listOf("数据线 三合一快充 1.2米", "有线耳机 Type-C 入耳式", "纯色圆领T恤 3件装")))
        for ((type, content, titles) in modes) {
            val app = open(type, content, "列表$type")
            assertEquals("列表$type", app.text("tv_title"))
            // The type is the assertion message, so a failure names the mode.
            assertEquals(type, titles, cards(app))
            assertTrue(type, app.find("ll_empty") == null)
        }
        // a channel with no goods shows the empty state
        val empty = open("chaojiquan", "9", "空")
        assertEquals(emptyList<String>(), cards(empty))
        assertTrue(empty.find("ll_empty") != null)
    }

    @Test
    fun aLongListLoadsItsNextPageAtTheEnd() {
        // 20 seeded goods plus the 3 existing ones tagged 99zhuanqu make 23, so the first page of
        // 20 is full and a second page is needed.
        val added = seedGoods(20, "999", tag = "99zhuanqu") { "九块九好物 #$it" }
        try {
            val app = open("99zhuanqu", "99zhuanqu", "9.9专区")
            val list = app.view("recycler_view") as RecyclerView
            assertEquals(20, cards(app).size)
            // The first end reaches the last row and triggers the next page; the second scrolls
            // over the rows that were added.
            app.end(list).end(list)
            assertEquals(23, cards(app).size)
            // The last of the 23 cards is the seeded good with index 20.
            assertEquals("九块九好物 #20", cards(app).last())
        } finally {
            synchronized(Fixtures.store) { added.forEach { Fixtures.store.list("goods").remove(it) } }
        }
    }
}

/**
 * The keyword extra is "T恤" only for Type_Category and null for every other mode.
 */
private fun open(type: String, content: String, title: String): App =
    App().start(Intent(RuntimeEnvironment.getApplication(), CategoryListActivity::class.java)
        .putExtra("type", type).putExtra("content", content).putExtra("title", title).putExtra("keyword", if (type == "Type_Category") "T恤" else null))

/** Titles of every card of the list, laid out on a screen tall enough for all of them. */
internal fun cards(app: App): List<String> {
    val list = app.view("recycler_view") as RecyclerView
    val exact = View.MeasureSpec.EXACTLY
    // Exact specs of 1080 by 20000 let the RecyclerView bind all rows at once instead of only
    // those that fit a phone-sized height.
    list.measure(View.MeasureSpec.makeMeasureSpec(1080, exact), View.MeasureSpec.makeMeasureSpec(20000, exact))
    list.layout(0, 0, 1080, 20000)
    // Rows without a tv_title are dropped, so only goods cards are counted.
    return (0 until list.childCount).map { list.getChildAt(it) }.filter { it.findViewById<View>(com.app.duolaimi.R.id.tv_title) != null }
        .map { it.findViewById<android.widget.TextView>(com.app.duolaimi.R.id.tv_title).text.toString() }
}
