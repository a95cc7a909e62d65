package com.app.duolaimi.business.message

import androidx.recyclerview.widget.RecyclerView
import com.app.duolaimi.host.App
import com.app.duolaimi.host.AppRunner
import com.app.duolaimi.host.Fixtures
import com.app.duolaimi.host.login
import com.app.duolaimi.host.toMain
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric

/** Job: system messages from the me tab, paged by 20. */
@RunWith(AppRunner::class)
class MessageTest {
    @Test
    fun showsMyMessagesNewestFirstAndLoadsTheNextPage() {
        val phone = Fixtures.newUser()
        val id = Fixtures.user(phone)["id"].asString
        // 24 messages to this user besides the others it gets: two pages
        synchronized(Fixtures.store) {
            for (i in 1..24) Fixtures.store.list("messages").add(JsonObject().apply {
                addProperty("id", "m$id-$i"); addProperty("user_id", id); addProperty("messagetitle", "通知$i")
                addProperty("messagecontent", "内容$i"); addProperty("createtime", "2027-01-%02d 08:00:00".format(i))
            })
        }
        val app = App().toMain().login(phone).tap("main_nav_me").tap("iv_message")
        assertEquals(MessageActivity::class.java, app.top.javaClass)
        val list = app.view("recycler_view") as RecyclerView
        assertEquals(20, list.adapter!!.itemCount - 1)
        val first = list.getChildAt(0)
        assertEquals("通知24", first.findViewById<android.widget.TextView>(com.app.duolaimi.R.id.tv_content).text.toString())
        assertEquals("内容24", first.findViewById<android.widget.TextView>(com.app.duolaimi.R.id.tv_desc).text.toString())
        assertEquals("2027-01-24 08:00:00", first.findViewById<android.widget.TextView>(com.app.duolaimi.R.id.tv_time).text.toString())
        val mine = synchronized(Fixtures.store) {
            Fixtures.store.list("messages").count { it.asJsonObject["user_id"].asString.let { u -> u == id || u == "0" } }
        }
        app.scroll("recycler_view")
        // the rest (with the welcome and the everybody messages); the last page was short, so nothing more is asked for
        assertEquals(mine + 1, list.adapter!!.itemCount)
        app.scroll("recycler_view")
        assertEquals(mine + 1, list.adapter!!.itemCount)
    }

    @Test
    fun leavingBeforeTheMessagesArriveIsQuiet() {
        val app = App().toMain().login()
        // the screen opens and is closed again before the server answers
        synchronized(Fixtures.store) {
            Robolectric.buildActivity(MessageActivity::class.java).setup().pause().stop().destroy()
        }
        app.settle()
        assertEquals("MainActivity", app.top.javaClass.simpleName)
    }
}
