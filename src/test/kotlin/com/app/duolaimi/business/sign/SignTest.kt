/*
 * Checks the daily sign-in screen opened from the home toolbar: the week strip, the once-a-day
 * rule, the points awarded, the rule page, and the exchange link on the goods below. It also
 * checks the redirect to login for a logged-out user. Points are read back from the Fixtures
 * store, and signed days are counted from the strip's cells.
 */
package com.app.duolaimi.business.sign

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.app.duolaimi.host.App
import com.app.duolaimi.host.AppRunner
import com.app.duolaimi.host.Fixtures
import com.app.duolaimi.host.login
import com.app.duolaimi.host.toMain
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

/** Job: daily sign-in from the home toolbar (week strip, once a day, points, rule dialog, goods below). */
@RunWith(AppRunner::class)
class SignTest {
    private fun points(phone: String) = Fixtures.user(phone)["integral"].asDouble.toInt()

    /** The day cells of the week strip that show as signed. */
    private fun checkedDays(app: App): Int {
        val strip = app.view("recycler_sign") as RecyclerView
        // Counts only attached child cells whose ll_check is shown; isShown also requires every
        // parent to be visible.
        return (0 until strip.childCount).count { strip.getChildAt(it).findViewById<android.view.View>(com.app.duolaimi.R.id.ll_check).isShown }
    }

    @Test
    fun signsOnceADayForPointsShowsRuleAndGoods() {
        val phone = Fixtures.newUser()
        val before = points(phone)
        val app = App().toMain().login(phone).tap("iv_sign")
        assertEquals(SignActivity::class.java, app.top.javaClass)
        assertEquals("已连续签到0天", app.text("tv_sign_label"))
        // Seven cells in the strip, none checked before the first sign-in.
        assertEquals(7, (app.view("recycler_sign") as RecyclerView).adapter!!.itemCount)
        assertEquals(0, checkedDays(app))
        // the goods below: the seed's points goods
        assertTrue(app.screen(), app.find("多来米定制保温杯") != null)

        app.tap("tv_sign")
        assertEquals("签到成功，获得5积分", app.lastToast())
        // A sign-in adds exactly 5 to the stored balance and raises the streak from 0 to 1.
        assertEquals(before + 5, points(phone))
        assertEquals("已连续签到1天", app.text("tv_sign_label"))
        assertEquals("已签到", app.text("tv_sign"))
        assertEquals(1, checkedDays(app))
        // signed today: the button no longer signs
        app.tap("tv_sign")
        assertEquals(before + 5, points(phone))

        app.tap("签到规则")
        assertTrue((app.view("tv_rule") as TextView).text.startsWith("1. 每天可签到一次"))
        app.back().tap("tv_exchange")
        assertEquals(ExchangeActivity::class.java, app.top.javaClass)
        // The good's exchange button passes its id as goodsId; the first seeded good has id 1.
        assertEquals("1", app.top.intent.getStringExtra("goodsId"))
    }

    @Test
    fun logsInFirstWhenLoggedOut() {
        val app = App().toMain().tap("iv_sign")
        // Compared by simple name, since the login activity's class is not referenced in this
        // file.
        assertEquals("AccountLoginActivity", app.top.javaClass.simpleName)
    }
}
