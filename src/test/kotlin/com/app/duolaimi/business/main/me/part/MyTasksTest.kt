/*
 * Checks the my-tasks screen by reading each shown row's title and status tag into a map. The
 * screen is an outer pager with a published side and an accepted side, and each side holds an
 * inner pager of status pages. page moves the outer pager by tapping its tab and the inner pager
 * by setting currentItem; rows reads the RecyclerView of the fragment on that page. Setup goes
 * straight through Fixtures posts, and a second test leaves pages while they load and makes a pull
 * to refresh fail.
 */
package com.app.duolaimi.business.main.me.part

import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager
import com.app.duolaimi.R
import com.app.duolaimi.business.main.partime.PartTimeDetailActivity
import com.app.duolaimi.business.main.partime.claim
import com.app.duolaimi.business.main.partime.release
import com.app.duolaimi.business.main.shop.pull
import com.app.duolaimi.host.App
import com.app.duolaimi.host.AppRunner
import com.app.duolaimi.host.Fixtures
import com.app.duolaimi.host.login
import com.app.duolaimi.host.toMain
import com.app.duolaimi.view.BaseViewPagerAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith

/** Job: my tasks, the published and the accepted lists by status. */
@RunWith(AppRunner::class)
class MyTasksTest {
    /**
     * Takes the fragment at the current index from the adapter. Callers use requireView on it,
     * which throws if that fragment has no view.
     */
    private fun ViewPager.current(): Fragment = (adapter as BaseViewPagerAdapter).getItem(currentItem)

    /** The page shown: outer tab [side] (0 published, 1 accepted), inner status tab [status]. */
    private fun App.page(side: Int, status: Int): ViewPager {
        val outer = top.findViewById<ViewPager>(R.id.view_pager)
        // The side is switched only when it differs, by tapping the tab text as a user would.
        if (outer.currentItem != side) tap(if (side == 0) "我发布的" else "我接取的")
        val inner = outer.current().requireView().findViewById<ViewPager>(R.id.view_pager)
        // settle after the switch lets the newly shown status page load its list before it is
        // read.
        if (inner.currentItem != status) { inner.currentItem = status; settle() }
        return inner
    }

    /** Title -> status tag of each row shown on that page. */
    private fun App.rows(side: Int, status: Int): Map<String, String> {
        val list = page(side, status).current().requireView().findViewById<RecyclerView>(R.id.recycler_view)
        // A 1920-pixel layout binds only the rows that fit; the few tasks each test makes stay
        // within that.
        list.measure(0, 0); list.layout(0, 0, 1080, 1920)
        // Rows without a tv_tag are skipped, and associate keeps the last row for a repeated
        // title.
        return (0 until list.childCount).map { list.getChildAt(it) }.filter { it.findViewById<TextView>(R.id.tv_tag) != null }
            .associate { it.findViewById<TextView>(R.id.tv_title).text.toString() to it.findViewById<TextView>(R.id.tv_tag).text.toString() }
    }

    @Test
    fun publishedAndAcceptedTasksAreListedByStatus() {
        val me = Fixtures.newUser()
        release(me, "进行-$me")
        val gone = release(me, "撤回-$me")
        // With one of my two tasks cancelled, the published status pages differ: index 0 holds
        // both, 1 the open one, 2 none and 3 the cancelled one.
        Fixtures.post("/DM_TaskCenter/CancelByReleasePerson", "Task_ID" to gone)
        val other = Fixtures.newUser()
        val claimed = release(other, "接取-$other")
        val dropped = release(other, "放弃-$other")
        claim(me, claimed)
        // The claim id returned by claim is what the receiver-side cancel takes. This mirrors the
        // published side on the accepted side.
        Fixtures.post("/DM_TaskCenter/CancelByRevicePerson", "ReviceID" to claim(me, dropped))

        val app = App().toMain().login(me).tap("main_nav_me").tap("iv_parttime")
        assertEquals(mapOf("撤回-$me" to "已取消", "进行-$me" to "进行中"), app.rows(0, 0))
        assertEquals(mapOf("进行-$me" to "进行中"), app.rows(0, 1))
        assertEquals(mapOf<String, String>(), app.rows(0, 2))
        assertEquals(mapOf("撤回-$me" to "已取消"), app.rows(0, 3))

        assertEquals(mapOf("放弃-$other" to "已取消", "接取-$other" to "进行中"), app.rows(1, 0))
        assertEquals(mapOf("接取-$other" to "进行中"), app.rows(1, 1))
        assertEquals(mapOf("放弃-$other" to "已取消"), app.rows(1, 3))
        // The row is tapped by its title text, so the page that holds it is made current first.
        app.page(1, 1); app.tap("接取-$other") // on the page that shows it
        assertEquals(PartTimeDetailActivity::class.java, app.top.javaClass)
        assertEquals("提交资料", app.text("tv_commit"))
    }

    @Test
    fun aPageLeftWhileItLoadsAndAFailedPullToRefreshLeaveNoSpinnerOrCrash() {
        val me = Fixtures.newUser()
        val app = App().toMain().login(me).tap("main_nav_me").tap("iv_parttime")
        val statuses = app.page(0, 0)
        // The switches happen inside the store's lock, so, as the inline comments say, the
        // neighbouring pages are left before their requests are answered. settle afterwards
        // delivers those late answers.
        synchronized(Fixtures.store) {
            statuses.currentItem = 3 // the pages beside it ask for their tasks...
            statuses.currentItem = 0 // ...and are left before the server answers
        }
        app.settle()
        // a pull to refresh that fails (the account is gone from the server) stops its spinner
        synchronized(Fixtures.store) { Fixtures.store.list("users").remove(Fixtures.user(me)) }
        val list = statuses.current().requireView().findViewById<RecyclerView>(R.id.recycler_view)
        app.pull(list)
        // The spinner must have stopped even though the request failed.
        assertFalse((list.parent as SwipeRefreshLayout).isRefreshing)
    }
}
