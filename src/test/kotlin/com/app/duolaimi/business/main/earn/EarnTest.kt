/*
 * Drives the Earn tab against the server data in Fixtures.store and checks the screen against that
 * data. The first test finds one task's row by its text, compares its shown click count with the
 * stored "peoplecount", opens the task page, and checks that both the store and the same row went
 * up by one after coming back; it then opens the rules page from the title bar. The second test
 * makes the list request fail during a pull to refresh and checks that the error toast shows and
 * the spinner stops.
 */
package com.app.duolaimi.business.main.earn

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.app.duolaimi.R
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.app.duolaimi.business.main.shop.pull
import com.app.duolaimi.business.web.WebActivity
import com.app.duolaimi.host.App
import com.app.duolaimi.host.AppRunner
import com.app.duolaimi.host.Fixtures
import com.app.duolaimi.host.toMain
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

/** Job: read-to-earn (task list, opening a task page counts the click, the earn rules page). */
@RunWith(AppRunner::class)
class EarnTest {
    /**
     * Reads task [id]'s stored "peoplecount" under the store's lock and parses it as an Int.
     */
    private fun count(id: String) = synchronized(Fixtures.store) { Fixtures.store.find("readEarnTasks", "id", id)["peoplecount"].asString.toInt() }

    @Test
    fun opensATaskPageCountsTheClickAndShowsTheRules() {
        val app = App().toMain().tap("main_nav_earn")
        val list = app.view("recycler_view") as RecyclerView
        // The row is matched by its content text, not by position, so the list's order does not
        // matter; only children laid out now are searched, and first throws if none shows that
        // text.
        val row = (0 until list.childCount).map { list.getChildAt(it) }.first { it.findViewById<TextView>(R.id.tv_content)?.text == "阅读满30秒得5积分" }
        // The count is taken from the store before the click, so the test holds whatever count
        // earlier runs left: a stored 7 must show as 7 now and as 8 after the click.
        val before = count("1")
        assertEquals(before.toString(), row.findViewById<TextView>(R.id.tv_count).text.toString())
        assertEquals("2024-06-08", row.findViewById<TextView>(R.id.tv_time).text.toString())

        row.findViewById<android.view.View>(R.id.get_money_frame_2).performClick()
        app.settle()
        assertEquals(WebActivity::class.java, app.top.javaClass)
        assertEquals("https://news.duolaimi.test/a/1", app.top.intent.getStringExtra("url"))
        // The click both opens the page and records it on the server; the store has the new count
        // by the time settle returns.
        assertEquals(before + 1, count("1"))
        app.back()
        // The same row view is read again after going back, so the list must have redrawn it with
        // the new count.
        assertEquals((before + 1).toString(), row.findViewById<TextView>(R.id.tv_count).text.toString())

        app.tap("iv_right")
        assertEquals(WebActivity::class.java, app.top.javaClass)
        assertEquals("赚钱规则", app.text("tv_title"))
        // The rules come as HTML in the "html_string" extra rather than as a page address.
        assertTrue(app.top.intent.getStringExtra("html_string")!!.contains("阅读赚钱规则"))
    }

    @Test
    fun aFailedPullToRefreshStopsTheSpinner() {
        val app = App().toMain().tap("main_nav_earn")
        // a task the stand-in can't read makes its list answer fail
        Fixtures.withUnreadableRow("readEarnTasks") { app.pull(app.view("recycler_view")) }
        assertTrue(app.lastToast()!!.startsWith("服务器错误"))
        assertFalse((app.view("refresh_layout") as SwipeRefreshLayout).isRefreshing)
    }
}
