/*
 * Drives the task center, opened from the Me tab for a new user, and checks each task row's action
 * button label before and after a tap, the toast shown and the points stored for the user. Rows
 * are found by their title text, so every check goes through the button helper and its forced
 * layout.
 */
package com.app.duolaimi.business.main.me

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.app.duolaimi.R
import com.app.duolaimi.business.MainActivity
import com.app.duolaimi.business.main.me.task.TaskCenterActivity
import com.app.duolaimi.host.App
import com.app.duolaimi.host.AppRunner
import com.app.duolaimi.host.Fixtures
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith

/** Job J37: the task center (sign in, claim a reward, go shopping). */
@RunWith(AppRunner::class)
class TaskCenterTest {
    /** The action button of the task row titled [title]. */
    private fun App.button(title: String): TextView {
        val list = view("recycler_view") as RecyclerView
        // Measuring with zero specs and laying the list out 5000 pixels tall makes the
        // RecyclerView bind enough rows to find every task title. A row below that height would
        // not be a child.
        list.measure(0, 0); list.layout(0, 0, 1080, 5000)
        // first throws NoSuchElementException when no bound row has this title.
        val row: View = (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.tv_title).text.toString() == title }
        return row.findViewById(R.id.tv_finish)
    }

    @Test
    fun signInAndClaimTurnTheButtonsDoneAndGoShoppingOpensTheShopTab() {
        val phone = Fixtures.newUser()
        set(phone, "zfb" to "zfb@test.cn")
        val app = App().toMe(phone).tap("ll_task_center")
        assertEquals(TaskCenterActivity::class.java, app.top.javaClass)
        // Points are read before any reward is claimed, so the later check compares against this
        // baseline.
        val points = field(phone, "integral").toInt()

        assertEquals("去签到", app.button("每日签到").text.toString())
        // settle lets the request finish, so the toast and the refreshed row are in place before
        // the asserts.
        app.button("每日签到").performClick(); app.settle()
        assertEquals("签到成功，获得5积分", app.lastToast())
        assertEquals("已完成", app.button("每日签到").text.toString())

        assertEquals("领取奖励", app.button("绑定支付宝").text.toString())
        app.button("绑定支付宝").performClick(); app.settle()
        assertEquals("领取成功，获得10积分", app.lastToast())
        assertEquals("已完成", app.button("绑定支付宝").text.toString())
        // The sign-in reward of 5 plus the claimed reward of 10 gives 15 over the baseline.
        assertEquals(points + 15, field(phone, "integral").toInt())
        // a task not yet done has nothing to claim
        assertEquals("进行中", app.button("实名认证").text.toString())

        app.button("购物返利").performClick(); app.settle()
        assertEquals(MainActivity::class.java, app.top.javaClass)
        assertEquals(R.id.main_nav_shop, (app.view("bottom_nav") as com.google.android.material.bottomnavigation.BottomNavigationView).selectedItemId)
    }
}
