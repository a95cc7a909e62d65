package com.app.duolaimi.business.main.me

import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.app.duolaimi.R
import com.app.duolaimi.business.main.me.order.FindOrderActivity
import com.app.duolaimi.business.main.me.order.OrderActivity
import com.app.duolaimi.business.main.me.order.OrderFragment
import com.app.duolaimi.host.App
import com.app.duolaimi.host.AppRunner
import com.app.duolaimi.host.Fixtures
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith

/** Jobs J32, J33: my orders by platform and status; binding a missing order by its number. */
@RunWith(AppRunner::class)
class OrderTest {
    /** The order numbers in the list now shown (platform tab, then status tab). */
    private fun App.shownOrders(): List<String> {
        fun page(v: View) = v.findViewById<ViewPager>(R.id.view_pager).let { (it.adapter as FragmentStatePagerAdapter).getItem(it.currentItem) }
        val list = page(page(top.window.decorView).requireView()).requireView().findViewById<RecyclerView>(R.id.recycler_view)
        return (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<TextView>(R.id.tv_order_no)?.text?.toString() }
    }

    @Test
    fun ordersAreListedByPlatformAndStatus() {
        val app = App().toMe().tap("iv_order")
        assertEquals(OrderActivity::class.java, app.top.javaClass)
        // the Taobao tab, all statuses: the seed user's two Taobao orders, newest first
        assertEquals(listOf("订单号：TB2026120100001", "订单号：TB2026111500002"), app.shownOrders())
        app.tap("已结算")
        assertEquals(listOf("订单号：TB2026111500002"), app.shownOrders())
        app.tap("京东")
        assertEquals(listOf("订单号：JD2026120500003"), app.shownOrders())
    }

    @Test
    fun aStatusPageLeftBeforeItsOrdersArriveTakesTheAnswerQuietly() {
        val phone = Fixtures.newUser()
        val app = App().toMe(phone).tap("iv_order")
        val statuses = (app.top as FragmentActivity).supportFragmentManager.fragments.first { it is OrderFragment }
            .requireView().findViewById<ViewPager>(R.id.view_pager)
        // the answer: the orders, then an error (the account is gone from the server)
        for (gone in listOf(false, true)) {
            synchronized(Fixtures.store) {
                if (gone) Fixtures.store.list("users").remove(Fixtures.user(phone))
                statuses.currentItem = 3 // the pages beside it ask for their orders...
                statuses.currentItem = 0 // ...and are left before the server answers
            }
            app.settle()
        }
        assertEquals(OrderActivity::class.java, app.top.javaClass)
    }

    @Test
    fun aMissingOrderIsBoundByItsNumber() {
        val phone = Fixtures.newUser()
        val sn = "TB" + phone
        synchronized(Fixtures.store) {
            Fixtures.store.list("orders").add(backend.UserRoutes.obj("id", "f" + phone, "userid", "", "type", "1", "order_sn", sn,
                "title", "找回的订单", "product_price", "10.00", "payment_price", "10.00", "commission_amount", "0.70",
                "order_type_new", "1", "media_name", "淘宝", "order_createtime", backend.Store.now()))
        }
        val app = App().toMe(phone).tap("iv_order").tap("tv_right")
        assertEquals(FindOrderActivity::class.java, app.top.javaClass)
        app.tap("tv_search")
        assertEquals("请输入订单号!", app.lastToast())
        app.type("et_number", sn).tap("tv_search")
        assertEquals("订单绑定成功", app.lastToast())
        assertEquals(field(phone, "id"), synchronized(Fixtures.store) { Fixtures.store.find("orders", "order_sn", sn)["userid"].asString })
    }
}
