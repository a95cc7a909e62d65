/*
 * Tests the password reset by SMS code. It requests a code, reads it from the fixture server and
 * types the new password in both fields. It checks when the button enables, then logs in with the
 * new password from the login screen the reset returns to.
 */
package com.app.duolaimi.business.login

import com.app.duolaimi.business.MainActivity
import com.app.duolaimi.host.App
import com.app.duolaimi.host.AppRunner
import com.app.duolaimi.host.Fixtures
import com.app.duolaimi.host.toMain
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

/** Job: reset the password with an SMS code. */
@RunWith(AppRunner::class)
class ChangePasswordTest {
    @Test
    fun resetsThePasswordWithTheSmsCodeThenLogsInWithIt() {
        val phone = Fixtures.newUser()
        val app = App().toMain().tap("main_nav_me").tap("tv_forget_password")
        assertEquals(ChangePasswordActivity::class.java, app.top.javaClass)
        app.type("et_phone", phone).tap("tv_verify")
        assertEquals("验证码已发送", app.lastToast())
        val commit = app.view("btn_commit")
        // The code the fixture server sent to this phone is typed in.
        app.type("et_verify", Fixtures.smsCode(phone))
        // 8-20 characters, both fields equal
        app.type("et_new_pwd", "abc1234").type("et_new_commit", "abc1234")
        assertFalse(commit.isEnabled)
        app.type("et_new_pwd", "abcd12345678901234567").type("et_new_commit", "abcd12345678901234567")
        assertFalse(commit.isEnabled)
        app.type("et_new_pwd", "abcd1234").type("et_new_commit", "abcd1235")
        assertFalse(commit.isEnabled)
        app.type("et_new_commit", "abcd1234")
        assertTrue(commit.isEnabled)
        app.tap("iv_check").tap("btn_commit")
        assertEquals("密码修改成功", app.lastToast())
        // After a reset, the login screen opens instead of the main screen.
        assertEquals(AccountLoginActivity::class.java, app.top.javaClass)

        app.type("et_phone", phone).type("et_password", "abcd1234").tap("iv_check").tap("btn_commit")
        assertEquals(MainActivity::class.java, app.top.javaClass)
    }
}
