package com.app.duolaimi.business.im

import com.app.duolaimi.business.main.partime.PartTimeDetailActivity
import com.app.duolaimi.host.App
import com.app.duolaimi.host.AppRunner
import com.app.duolaimi.host.login
import com.app.duolaimi.host.toMain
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
        // the publisher sees no contact or report button on his own task
        app.back().back().login("13800000001").tap("下载APP注册账号")
        assertEquals(PartTimeDetailActivity::class.java, app.top.javaClass)
        assertNull(app.find("tv_connect"))
        assertNull(app.find("tv_report"))
    }

    @Test
    fun homeChatEntryNeedsLoginThenOpensTheConversationList() {
        val app = App().toMain()
        app.tap("iv_message")
        assertEquals("AccountLoginActivity", app.top.javaClass.simpleName)
        app.back().login().tap("iv_message")
        assertEquals("ConversationListActivity", app.top.javaClass.simpleName)
    }
}
