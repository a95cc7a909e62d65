package com.app.duolaimi.business.login

import android.app.Activity
import android.content.Intent
import android.os.Looper
import com.app.duolaimi.business.MainActivity
import com.app.duolaimi.business.MyApplication
import com.app.duolaimi.host.App
import com.app.duolaimi.host.AppRunner
import com.app.duolaimi.host.Fixtures
import com.app.duolaimi.host.toMain
import com.king.zxing.CaptureActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

/** Job: register with phone, SMS code and invite code (typed or scanned), then logged in. */
@RunWith(AppRunner::class)
class RegisterTest {
    @Test
    fun registersWithTheSmsCodeAndTheScannedInviteCodeAfterAWrongTypedOne() {
        val phone = Fixtures.newPhone()
        val app = App().toMain().tap("main_nav_me").tap("tv_register")
        assertEquals(RegisteredActivity::class.java, app.top.javaClass)
        app.type("et_registered", phone).tap("iv_check").tap("btn_commit")
        assertEquals(VerifyCodeActivity::class.java, app.top.javaClass)
        app.type("et_code", Fixtures.smsCode(phone)).tap("iv_check").tap("btn_commit")
        assertEquals(InviteCodeActivity::class.java, app.top.javaClass)
        assertFalse(app.view("btn_commit").isEnabled)

        app.type("et_invite", "000000").tap("iv_check").tap("btn_commit")
        assertEquals("邀请码不存在", app.lastToast())
        assertEquals(InviteCodeActivity::class.java, app.top.javaClass)

        scan(app, "888888")
        assertEquals("888888", app.text("et_invite"))
        app.tap("btn_commit")
        assertEquals("注册成功", app.lastToast())
        // the registration screens close, and the new user is logged in
        assertEquals(MainActivity::class.java, app.top.javaClass)
        val user = Fixtures.user(phone)
        assertEquals("888888", user["parentinvitecode"].asString)
        assertTrue(MyApplication.application.isLogin)
        assertEquals(user["id"].asString, MyApplication.application.userInfo?.id)
    }

    /** Taps the scan icon and answers the scanner the app opens as a scanner that read [code] does. */
    private fun scan(app: App, code: String) {
        app.view("iv_scan").performClick()
        // the permission check answers from a background task; the scanner opens after it
        val end = System.currentTimeMillis() + 5000
        while (shadowOf(app.top).peekNextStartedActivityForResult() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(15)
        }
        val started = shadowOf(app.top).nextStartedActivityForResult
        assertEquals(CaptureActivity::class.java.name, started.intent.component?.className)
        shadowOf(app.top).receiveResult(started.intent, Activity.RESULT_OK, Intent().putExtra("SCAN_RESULT", code))
        app.settle()
    }
}
