/*
 * Drives the app as a user would through App: it logs a fresh fixture user in, opens settings from
 * the Me tab, logs out, then checks both the screen and the stored session. The UI must land on
 * MainActivity with the shop tab selected and no settings icon. The user must also be gone from
 * MyApplication and from what SPUtils keeps.
 */
package com.app.duolaimi.business.setting

import com.app.duolaimi.R
import com.app.duolaimi.business.MainActivity
import com.app.duolaimi.business.MyApplication
import com.app.duolaimi.host.App
import com.app.duolaimi.host.AppRunner
import com.app.duolaimi.host.Fixtures
import com.app.duolaimi.host.login
import com.app.duolaimi.host.toMain
import com.app.duolaimi.utils.SPUtils
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith

/** Job: log out from the settings. */
@RunWith(AppRunner::class)
class LogoutTest {
    @Test
    fun logoutShowsTheShopTabAndClearsTheStoredUser() {
        val phone = Fixtures.newUser()
        val app = App().toMain().login(phone).tap("main_nav_me").tap("iv_setting")
        assertEquals(SettingActivity::class.java, app.top.javaClass)

        // Logging out takes two taps: btn_logout brings up a step whose tv_logout confirms it.
        app.tap("btn_logout").tap("tv_logout")
        assertEquals(MainActivity::class.java, app.top.javaClass)
        assertEquals(R.id.main_nav_shop, app.top.findViewById<BottomNavigationView>(R.id.bottom_nav).selectedItemId)
        assertNull(app.find("iv_setting"))
        assertFalse(MyApplication.application.isLogin)
        assertNull(MyApplication.application.userInfo)
        // The stored user is emptied to an empty string, not removed.
        assertEquals("", SPUtils.getUserInfo())
    }
}
