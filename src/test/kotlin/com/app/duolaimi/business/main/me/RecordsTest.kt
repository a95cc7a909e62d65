/*
 * Checks the Me tab's record screens (balance records, points records and the income report)
 * against rows the test writes into Fixtures.store through backend.UserRoutes. Balance records
 * show a first page of 20 and load the rest on scroll, and an empty or failed first load ends in
 * the empty text with the spinner stopped. The income report fills its shopping page from an order
 * row and its part-time page from a "task" balance change; the second page is reached by swiping.
 */
package com.app.duolaimi.business.main.me

import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.app.duolaimi.R
import com.app.duolaimi.business.main.me.income.PartTimeIncomeFragment
import com.app.duolaimi.business.main.me.balance.BalanceRecordActivity
import com.app.duolaimi.business.main.me.integral.IntegralActivity
import com.app.duolaimi.host.App
import com.app.duolaimi.host.AppRunner
import com.app.duolaimi.host.Fixtures
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

/** Jobs J24, J25, J31: balance records, points records, the income report. */
@RunWith(AppRunner::class)
class RecordsTest {
    @Test
    fun balanceRecordsShowRowsAndPageOnScroll() {
        val phone = Fixtures.newUser()
        val u = Fixtures.user(phone)
        // 25 balance changes on the server: a full first page of 20, then 5 more
        synchronized(Fixtures.store) {
            // Each call adds 1.0 with its own title; all 25 are written under one lock.
            repeat(25) { backend.UserRoutes.addBalance(Fixtures.store, u, 1.0, "测试入账$it", "award") }
        }
        val app = App().toMe(phone).tap("ll_check_detail")
        assertEquals(BalanceRecordActivity::class.java, app.top.javaClass)
        assertTrue(app.screen(), app.screen().contains("余额: 1.00"))
        assertEquals("+1.00", app.text("tv_change"))
        // 20 then 25: the scroll loads the remaining 5, and rowCount leaves out the loader row.
        assertEquals(20, app.rowCount())
        app.scroll("recycler_view")
        assertEquals(25, app.rowCount())
    }

    @Test
    fun pointRecordsShowGainsOnceSigned() {
        val app = App().toMe(Fixtures.newUser()).tap("tv_total")
        assertEquals(IntegralActivity::class.java, app.top.javaClass)
        // the stand-in records a gain of 10; the row shows it once signed, not "++10"
        assertTrue(app.screen(), app.screen().contains("tv_title: 注册奖励"))
        // The stored gain of 10 shows with a single plus sign.
        assertEquals("+10", app.text("tv_integral"))
    }

    @Test
    fun emptyBalanceRecordsShowTheEmptyState() {
        val app = App().toMe(Fixtures.newUser()).tap("ll_check_detail")
        // A new user has no balance changes, so the empty text shows.
        assertEquals("暂无数据", app.text("tv_empty"))
    }

    @Test
    fun aFailedFirstLoadOfBalanceOrPointRecordsEndsItsSpinners() {
        val phone = Fixtures.newUser()
        val app = App().toMe(phone)
        // the account is gone from the server, so the records request fails
        synchronized(Fixtures.store) { Fixtures.store.list("users").remove(Fixtures.user(phone)) }
        // Both entries must end in the empty text with the spinner off; back returns to the Me tab
        // for the next one.
        for (entry in listOf("ll_check_detail", "tv_total")) {
            app.tap(entry)
            assertEquals("暂无数据", app.text("tv_empty"))
            assertFalse(app.top.findViewById<SwipeRefreshLayout>(R.id.refresh_layout).isRefreshing)
            app.back()
        }
    }

    @Test
    fun incomeReportFillsShoppingAndPartTimePages() {
        val phone = Fixtures.newUser()
        val u = Fixtures.user(phone)
        synchronized(Fixtures.store) {
            // One order for this user with payment 66.00 and commission 3.30, created now, so it
            // counts for both this month and today.
            Fixtures.store.list("orders").add(backend.UserRoutes.obj("id", "t" + phone, "userid", u["id"].asString, "type", "1",
                "order_sn", "TB" + phone, "title", "测试商品", "product_price", "66.00", "payment_price", "66.00",
                "commission_amount", "3.30", "order_type_new", "1", "media_name", "淘宝", "order_createtime", backend.Store.now()))
            // A "task" balance change of 2.0 feeds the part-time page.
            backend.UserRoutes.addBalance(Fixtures.store, u, 2.0, "任务佣金:测试", "task")
        }
        val app = App().toMe(phone).tap("iv_income")
        assertEquals("66.00", app.text("tv_month_income"))
        assertEquals("66.00", app.text("tv_today_income"))
        assertEquals("1", app.text("tv_month_order"))
        assertEquals("3.30", app.text("tv_month_commission"))
        app.swipe("view_pager")
        // The part-time page is searched through its own fragment's view, because
        // tv_month_commission also exists on the shopping page, where it showed "3.30".
        val part = (app.top as FragmentActivity).supportFragmentManager.fragments.first { it is PartTimeIncomeFragment }.requireView()
        assertEquals("2.00", part.findViewById<TextView>(R.id.tv_month_commission).text.toString())
        // The one task change today shows as "1".
        assertEquals("1", part.findViewById<TextView>(R.id.tv_today_task).text.toString())
    }
}
