/*
 * Exercises the points-exchange flow against the Fixtures store. One test exchanges a good through
 * ExchangeActivity's form, one has a short balance refused, and one pages through both the goods
 * list and the records list. Tests change the store inside synchronized(Fixtures.store) before
 * driving the app, then read back the points and integralRecords to see what the server side
 * recorded. openForm is the shared route from home to the first good's form. fillText fills every
 * text field except the area, which only the area picker sets.
 */
package com.app.duolaimi.business.sign

import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import com.app.duolaimi.business.main.me.address.AddressActivity
import com.app.duolaimi.host.App
import com.app.duolaimi.host.AppRunner
import com.app.duolaimi.host.Fixtures
import com.app.duolaimi.host.login
import com.app.duolaimi.host.toMain
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

/** Jobs: the points-exchange list (paged), exchanging a good through the form, my exchange records. */
@RunWith(AppRunner::class)
class ExchangeTest {
    /**
     * The balance may be stored as a string such as "800"; reading it as a double and truncating
     * accepts both 800 and 800.0.
     */
    private fun points(phone: String) = Fixtures.user(phone)["integral"].asDouble.toInt()
    private fun enabled(app: App) = (app.view("btn_commit") as Button).isEnabled
    private fun rows(app: App) = (app.view("recycler_view") as RecyclerView).adapter!!.itemCount

    /** Home entry "积分兑换" -> list -> first good's exchange button, logged in as [phone]. */
    private fun openForm(phone: String): App {
        val app = App().toMain().login(phone).tap("积分兑换")
        assertEquals(ExchangeListActivity::class.java, app.top.javaClass)
        // tv_exchange resolves to its first match, so this opens the form of the first good in the
        // list.
        return app.tap("tv_exchange")
    }

    private fun fillText(app: App) =
        app.type("et_name", "张三").type("et_phone", "13912345678").type("et_address_detail", "科技园1号").type("et_remark", "白色")

    @Test
    fun exchangesAGoodWithAddressThenSeesItInRecords() {
        val phone = Fixtures.newUser()
        // Sets the balance to 800 so the exchange can succeed; the toast below leaves 300, so this
        // good costs 500.
        synchronized(Fixtures.store) { Fixtures.user(phone).addProperty("integral", "800") }
        val app = openForm(phone)
        assertEquals(ExchangeActivity::class.java, app.top.javaClass)
        assertFalse(enabled(app))
        fillText(app)
        // everything but the area: still off
        assertFalse(enabled(app))
        app.tap("et_address")
        assertEquals(AddressActivity::class.java, app.top.javaClass)
        app.tap("广东省").tap("深圳市").tap("南山区")
        assertEquals(ExchangeActivity::class.java, app.top.javaClass)
        assertEquals("广东省 深圳市 南山区", app.text("et_address"))
        // the area was the last field: the form is complete
        assertTrue(enabled(app))
        app.tap("btn_commit")
        assertEquals("兑换成功,剩余300积分", app.lastToast())
        assertEquals(ExchangeListActivity::class.java, app.top.javaClass)
        assertEquals(300, points(phone))
        // Keeps only this user's records and takes the last one, the record the exchange just
        // added.
        val rec = synchronized(Fixtures.store) {
            Fixtures.store.list("integralRecords").map { it.asJsonObject }.last { it["user_id"].asString == Fixtures.user(phone)["id"].asString }
        }
        assertEquals("深圳市", rec["city"].asString)
        assertEquals("南山区", rec["down"].asString)
        assertEquals("白色", rec["remark"].asString)

        app.tap("兑换记录")
        assertEquals(ExchangeRecordActivity::class.java, app.top.javaClass)
        // app.screen() is the failure message, so a miss prints what the records page shows.
        assertTrue(app.screen(), app.find("多来米定制保温杯") != null && app.find("tv_exchange_success") != null)
    }

    @Test
    fun tooFewPointsKeepsTheFormOpenAndTakesNothing() {
        val phone = Fixtures.newUser()
        val app = openForm(phone)
        fillText(app).tap("et_address").tap("广东省").tap("广州市").tap("天河区")
        // the remark is required too
        app.type("et_remark", "")
        assertFalse(enabled(app))
        app.type("et_remark", "尽快").tap("btn_commit")
        // A new user has 10 points and this good costs 500, so 500 - 10 = 490 are missing; the
        // balance stays at 10.
        assertEquals("积分不足,还差490积分", app.lastToast())
        assertEquals(ExchangeActivity::class.java, app.top.javaClass)
        assertEquals(10, points(phone))
    }

    @Test
    fun listAndRecordsLoadTheirNextPageAtTheEnd() {
        // Pads the goods up to 23 so the list needs a second page; the 90-prefixed ids keep them
        // apart from the seeded goods.
        synchronized(Fixtures.store) {
            val goods = Fixtures.store.list("integralGoods")
            for (i in goods.size() until 23) goods.add(JsonObject().apply {
                addProperty("id", "90$i"); addProperty("goodtitle", "积分好物$i"); addProperty("needintergral", "100")
            })
        }
        val phone = Fixtures.newUser()
        val id = Fixtures.user(phone)["id"].asString
        synchronized(Fixtures.store) {
            val recs = Fixtures.store.list("integralRecords")
            // 21 records for this user, one more than the 20 rows the first page holds.
            for (i in 1..21) recs.add(JsonObject().apply {
                addProperty("id", "r$id-$i"); addProperty("user_id", id); addProperty("goodtitle", "记录$i")
            })
        }
        val app = App().toMain().login(phone).tap("积分兑换")
        val total = synchronized(Fixtures.store) { Fixtures.store.list("integralGoods").size() }
        // header + 20 goods + the loader row; the rest come at the end of the list
        assertEquals(22, rows(app))
        app.scroll("recycler_view")
        // After scrolling to the end, every good is listed: total plus the header and the loader
        // row.
        assertEquals(total + 2, rows(app))

        app.tap("兑换记录")
        // 20 records plus the loader row make 21; reaching the end adds the remaining record,
        // giving 22.
        assertEquals(21, rows(app))
        assertTrue(app.find("记录21") != null)
        app.scroll("recycler_view")
        assertEquals(22, rows(app))
    }
}
