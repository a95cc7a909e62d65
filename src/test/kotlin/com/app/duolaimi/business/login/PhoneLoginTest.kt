/*
 * Tests SMS-code login for a phone with no account. The code is requested, a short and then a
 * wrong code are refused, and the right code logs in and closes both login screens. A user record
 * exists in the fixture store afterwards.
 */
package com.app.duolaimi.business.login

import com.app.duolaimi.business.MainActivity
import com.app.duolaimi.business.MyApplication
import com.app.duolaimi.host.App
import com.app.duolaimi.host.AppRunner
import com.app.duolaimi.host.Fixtures
import com.app.duolaimi.host.toMain
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

/** Job: log in with phone and SMS code; a phone nobody has used is registered by it. */
@RunWith(AppRunner::class)
class PhoneLoginTest {
    @Test
    fun newPhoneLogsInWithTheSmsCodeAndBecomesAUser() {
        // newPhone gives an unused number, unlike newUser, which registers one.
        val phone = Fixtures.newPhone()
        val app = App().toMain().tap("main_nav_me").tap("tv_verify_code")
        assertEquals(PhoneLoginActivity::class.java, app.top.javaClass)
        app.type("et_phone", phone).tap("iv_check").tap("btn_commit")
        assertEquals(VerifyCodeActivity::class.java, app.top.javaClass)
        assertEquals("验证码已发送", app.lastToast())

        val code = Fixtures.smsCode(phone)
        // Five digits keep the button disabled.
        app.type("et_code", code.take(5))
        assertFalse(app.view("btn_commit").isEnabled)
        // a wrong code is refused with the server's message
        app.type("et_code", ((code.toInt() + 1) % 1_000_000).toString().padStart(6, '0')).tap("iv_check").tap("btn_commit")
        assertEquals("验证码错误", app.lastToast())
        assertEquals(VerifyCodeActivity::class.java, app.top.javaClass)

        app.type("et_code", code).tap("btn_commit")
        assertEquals("登录成功", app.lastToast())
        // both login screens close on the login
        assertEquals(MainActivity::class.java, app.top.javaClass)
        // The user record looked up here exists because the login registered the phone.
        val user = Fixtures.user(phone)
        assertTrue(MyApplication.application.isLogin)
        assertEquals(user["id"].asString, MyApplication.application.userInfo?.id)
    }
}
