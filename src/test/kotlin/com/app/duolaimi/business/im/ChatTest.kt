package com.app.duolaimi.business.im

import com.app.duolaimi.business.main.partime.PartTimeDetailActivity
import com.app.duolaimi.host.App
import com.app.duolaimi.host.AppRunner
import com.app.duolaimi.host.Fixtures
import com.app.duolaimi.host.login
import com.app.duolaimi.host.toMain
import io.rong.imkit.RongIM
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

/** Jobs: chat with another user from a task through the IM; the chat entry on home (login gate). */
@RunWith(AppRunner::class)
class ChatTest {
    @Test
    fun chatsWithTheTaskPublisherFromTheTaskDetail() {
        // user 2 opens user 1's task
        val app = App().toMain().login("13800000002").tap("main_nav_part").tap("下载APP注册账号")
        assertEquals(PartTimeDetailActivity::class.java, app.top.javaClass)
        app.tap("tv_connect")
        assertEquals(RongChatActivity::class.java, app.top.javaClass)
        assertEquals("1", app.top.intent.data!!.getQueryParameter("targetId"))
        assertTrue(app.screen(), app.find("与 米粒妈妈 的会话") != null)
        assertEquals("米粒妈妈", app.text("tv_title"))
    }

    @Test
    fun homeChatEntryNeedsLoginAndEachPartnerKeepsTheirOwnName() {
        val app = App().toMain()
        app.tap("iv_message")
        assertEquals("AccountLoginActivity", app.top.javaClass.simpleName)
        app.back().login()

        // as IMKit asks for the people it shows: unknown at first, fetched from the server, then
        // known, each under their own name
        val a = Fixtures.user(Fixtures.newUser())
        val b = Fixtures.user(Fixtures.newUser())
        val im = RongIM.getInstance()
        assertNull(im.getUserInfo(a["id"].asString))
        app.settle()
        assertEquals(a["nickname"].asString, im.getUserInfo(a["id"].asString)!!.name)
        im.getUserInfo(b["id"].asString)
        app.settle()
        assertEquals(b["nickname"].asString, im.getUserInfo(b["id"].asString)!!.name)
        assertEquals(a["nickname"].asString, im.getUserInfo(a["id"].asString)!!.name)
    }
}
