/*
 * Tests the main screen's bottom navigation. Small extensions on App read the selected nav item,
 * the window's status bar colour and the classes of the visible fragments from the front activity.
 * The first test walks the tabs while logged out and then logged in. The second test imitates a
 * restart in which only the stored user info survives.
 */
package com.app.duolaimi.business

import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.app.duolaimi.R
import com.app.duolaimi.business.login.AccountLoginActivity
import com.app.duolaimi.business.main.publish.PublishActivity
import com.app.duolaimi.business.main.shop.MainHomeFragment
import com.app.duolaimi.host.App
import com.app.duolaimi.host.AppRunner
import com.app.duolaimi.host.Fixtures
import com.app.duolaimi.host.login
import com.app.duolaimi.host.toMain
import com.app.duolaimi.utils.SPUtils
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

/** Jobs: the main screen's five tabs; auto login at process start. */
@RunWith(AppRunner::class)
class MainTabsTest {
    private fun App.selected() = top.findViewById<BottomNavigationView>(R.id.bottom_nav).selectedItemId
    private fun App.statusBar() = top.window.statusBarColor
    /**
     * Only fragments that are currently visible count, so hidden tab fragments drop out.
     */
    private fun App.shownTabs() = (top as FragmentActivity).supportFragmentManager.fragments.filter { it.isVisible }.map { it.javaClass }

    @Test
    fun publishAndMeAskForLoginWhenLoggedOutAndStatusBarFollowsTheTab() {
        val app = App().toMain()
        // Colours are resolved from resources so that they compare equal to window.statusBarColor.
        val red = ContextCompat.getColor(app.top, R.color.redEA3C3D)
        val black = ContextCompat.getColor(app.top, R.color.black)
        // only the shop tab shows at start; the others wait hidden
        assertEquals(listOf(MainHomeFragment::class.java), app.shownTabs())
        app.tap("main_nav_part")
        assertEquals(R.id.main_nav_part, app.selected())
        assertEquals(red, app.statusBar())
        // logged out: both open the login screen and the part-time tab stays selected
        app.tap("main_nav_me")
        assertEquals(AccountLoginActivity::class.java, app.top.javaClass)
        app.back().tap("main_nav_publish")
        assertEquals(AccountLoginActivity::class.java, app.top.javaClass)
        app.back()
        // A cancelled login leaves the bottom nav on the tab that was selected before.
        assertEquals(R.id.main_nav_part, app.selected())
        assertEquals(black, app.statusBar())
        app.tap("main_nav_earn")
        assertEquals(R.id.main_nav_earn, app.selected())
        // No settings icon means the me content was not shown behind the login screen.
        assertNull(app.find("iv_setting"))

        app.login(Fixtures.newUser()).tap("main_nav_me")
        assertEquals(MainActivity::class.java, app.top.javaClass)
        assertEquals(R.id.main_nav_me, app.selected())
        assertNotNull(app.find("iv_setting"))
        app.tap("main_nav_publish")
        assertEquals(PublishActivity::class.java, app.top.javaClass)
    }

    @Test
    fun storedUserIsLoggedInAtStart() {
        val phone = Fixtures.newUser()
        val user = Fixtures.user(phone)
        App().toMain().login(phone)
        // The process ends: only what the app stored is left. It starts again.
        val application = MyApplication.application
        // The stored info is read and written back, and the in-memory login is cleared. onCreate
        // then has only the stored data to restore the login from.
        val stored = SPUtils.getUserInfo()
        application.isLogin = false
        application.userInfo = null
        SPUtils.setUserInfo(stored)
        application.onCreate()

        // settle lets the queued startup work finish before the screen is checked.
        val app = App().launch().settle(1500)
        assertEquals(MainActivity::class.java, app.top.javaClass)
        assertTrue(application.isLogin)
        assertEquals(user["id"].asString, application.userInfo?.id)
        app.tap("main_nav_me")
        assertEquals(MainActivity::class.java, app.top.javaClass)
        assertNotNull(app.find("iv_setting"))
    }
}
