/*
 * Tests password login. One test is refused with the server's wrong-password message, then logs in
 * and checks the in-memory login and the stored user info. The other checks that the commit button
 * waits for an eleven-digit phone and a password, and that an unticked agreement blocks the login.
 */
package com.app.duolaimi.business.login

import android.content.Intent
import com.app.duolaimi.business.MainActivity
import com.app.duolaimi.business.MyApplication
import com.app.duolaimi.host.App
import com.app.duolaimi.host.AppRunner
import com.app.duolaimi.host.Fixtures
import com.app.duolaimi.host.toMain
import com.app.duolaimi.utils.SPUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment

/** Job: log in with phone and password. */
@RunWith(AppRunner::class)
class AccountLoginTest {
    @Test
    fun wrongPasswordIsRefusedWithTheServersMessageThenTheRightOneLogsIn() {
        val phone = Fixtures.newUser()
        val user = Fixtures.user(phone)
        val app = App().toMain().tap("main_nav_me")
        assertEquals(AccountLoginActivity::class.java, app.top.javaClass)
        // The agreement is ticked so that the server's answer is what decides the outcome.
        app.type("et_phone", phone).type("et_password", "wrong-pass").tap("iv_check").tap("btn_commit")
        assertEquals("密码错误", app.lastToast())
        assertEquals(AccountLoginActivity::class.java, app.top.javaClass)
        assertFalse(MyApplication.application.isLogin)

        app.type("et_password", "12345678").tap("btn_commit")
        assertEquals("登录成功", app.lastToast())
        assertEquals(MainActivity::class.java, app.top.javaClass)
        assertTrue(MyApplication.application.isLogin)
        assertEquals(user["id"].asString, MyApplication.application.userInfo?.id)
        // The stored user info must hold the phone, since a later start restores the login from
        // it.
        assertTrue(SPUtils.getUserInfo()!!.contains(phone))
    }

    @Test
    fun buttonWaitsForElevenDigitsAndAPasswordAndTheAgreementMustBeTicked() {
        // The login screen is started directly, with no agreement ticked.
        val app = App().start(Intent(RuntimeEnvironment.getApplication(), AccountLoginActivity::class.java))
        val commit = app.view("btn_commit")
        // Ten digits keep the button disabled even with a password.
        app.type("et_phone", "1380000000").type("et_password", "12345678")
        assertFalse(commit.isEnabled)
        app.type("et_phone", "13800000001").type("et_password", "")
        assertFalse(commit.isEnabled)
        app.type("et_password", "12345678")
        assertTrue(commit.isEnabled)
        app.tap("btn_commit")
        // Without tapping iv_check, the commit only shows this toast and nothing is logged in.
        assertEquals("请同意哆来米用户协议!", app.lastToast())
        assertEquals(AccountLoginActivity::class.java, app.top.javaClass)
        assertFalse(MyApplication.application.isLogin)
    }
}
