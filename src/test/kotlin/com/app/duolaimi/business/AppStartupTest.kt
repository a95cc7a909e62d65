/*
 * Checks app start under Robolectric. One test turns on the fixture server's "ischecked" setting,
 * reruns MyApplication.onCreate and inspects the me tab. The other starts every activity the
 * manifest declares and collects layout and resource failures. Every read and write of
 * Fixtures.store runs inside synchronized on the store.
 */
package com.app.duolaimi.business

import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Resources
import android.view.InflateException
import android.view.ViewGroup
import com.app.duolaimi.host.App
import com.app.duolaimi.host.AppRunner
import com.app.duolaimi.host.Fixtures
import com.app.duolaimi.host.toMain
import com.app.duolaimi.host.login
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment

@RunWith(AppRunner::class)
class AppStartupTest {
    /** MyApplication.onCreate loads the server's operate setting: with "ischecked" on, the me tab hides balance and withdraw. */
    @Test
    fun startLoadsTheOperateSettingThatTheMeTabFollows() {
        val setting = synchronized(Fixtures.store) { Fixtures.store.db.getAsJsonObject("setting") }
        // The finally below puts "0" back, so tests that run later see the setting off.
        synchronized(Fixtures.store) { setting.addProperty("ischecked", "1") }
        try {
            // the app starts (again) with the setting on the server as it is now
            MyApplication.application.onCreate()
            // A fresh user is logged in so that the me tab opens itself rather than the login
            // screen.
            val app = App().toMain().login(Fixtures.newUser()).tap("main_nav_me")
            assertNotNull(app.find("iv_setting"))
            assertNull(app.find("ll_balance"))
            assertNull(app.find("ct_withdraw"))
        } finally {
            synchronized(Fixtures.store) { setting.addProperty("ischecked", "0") }
        }
    }

    /** Every activity of the manifest opens and finds its layout and resources. */
    @Test
    fun everyActivityInflatesItsLayout() {
        // The activities are started after a login, so they begin from a logged-in state.
        App().launch().login()
        val ctx = RuntimeEnvironment.getApplication()
        val activities = ctx.packageManager.getPackageInfo(ctx.packageName, PackageManager.GET_ACTIVITIES).activities!!
        val failures = ArrayList<String>()
        for (info in activities) {
            // The class is loaded before the package filter, so every declared activity class must
            // resolve, including skipped ones.
            val cls = Class.forName(info.name)
            if (!info.name.startsWith("com.app.duolaimi")) continue
            try {
                val activity = Robolectric.buildActivity(cls as Class<android.app.Activity>, Intent(ctx, cls)).setup().get()
                val content = activity.findViewById<ViewGroup>(android.R.id.content)
                if (content.childCount == 0) failures.add("${cls.simpleName}: no content")
            } catch (e: Throwable) {
                var c: Throwable? = e
                while (c != null && c !is InflateException && c !is Resources.NotFoundException) c = c.cause
                if (c != null) failures.add("${cls.simpleName}: $c")
            }
        }
        // This keeps an empty or unreadable manifest scan from passing.
        assertTrue(activities.size > 50)
        // Comparing with an empty list prints every collected failure when it fails.
        assertEquals(emptyList<String>(), failures)
    }
}
