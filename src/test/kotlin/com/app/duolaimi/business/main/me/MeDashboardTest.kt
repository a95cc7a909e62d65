package com.app.duolaimi.business.main.me

import android.content.ClipboardManager
import android.content.Context
import com.app.duolaimi.business.main.me.proxy.PartnerActivity
import com.app.duolaimi.business.main.me.proxy.ProxyApplyActivity
import com.app.duolaimi.host.App
import com.app.duolaimi.host.AppRunner
import com.app.duolaimi.host.Fixtures
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith

/** Job J23: the Me tab's dashboard (profile, earnings, invite code, role entry). */
@RunWith(AppRunner::class)
class MeDashboardTest {
    @Test
    fun dashboardShowsProfileEarningsAndCopiesInviteCode() {
        val app = App().toMe()
        assertEquals("米粒妈妈", app.text("tv_name"))
        assertEquals("邀请码：888888", app.text("tv_code"))
        // other tests move the seed user's money and points: the screen shows what the server holds
        assertEquals("余额：" + field("13800000001", "accountprice"), app.text("tv_balance"))
        assertEquals(field("13800000001", "integral"), app.text("tv_total"))
        // a partner (level 2, status 2) sees the partners text and no application
        assertEquals("合伙人", app.text("tv_proxy"))
        app.tap("tv_copy")
        assertEquals("复制成功", app.lastToast())
        val clip = app.top.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("888888", clip.text.toString())
    }

    @Test
    fun roleEntryFollowsLevelAndIsRedrawnOnReturn() {
        val phone = Fixtures.newUser()
        val app = App().toMe(phone)
        assertEquals("申请成为代理", app.text("tv_proxy"))
        app.tap("ll_proxy")
        assertEquals(ProxyApplyActivity::class.java, app.top.javaClass)
        // the level changed on the server meanwhile: back on the tab the entry is redrawn
        set(phone, "userlevel" to "2", "accountprice" to "8.80")
        app.back().tap("main_nav_shop").tap("main_nav_me")
        assertEquals("申请成为合伙人", app.text("tv_proxy"))
        assertEquals("余额：8.80", app.text("tv_balance"))
        app.tap("ll_proxy")
        assertEquals(PartnerActivity::class.java, app.top.javaClass)
        set(phone, "partnersstatus" to "1")
        app.back().tap("main_nav_shop").tap("main_nav_me")
        assertEquals("合伙人审核中", app.text("tv_proxy"))
        val top = app.top
        app.tap("ll_proxy")
        assertEquals(top, app.top)
        assertNull(app.outside.lastOrNull())
    }
}
