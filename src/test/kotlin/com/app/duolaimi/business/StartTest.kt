package com.app.duolaimi.business

import com.app.duolaimi.business.welcome.GuideActivity
import com.app.duolaimi.business.web.WebActivity
import com.app.duolaimi.host.App
import com.app.duolaimi.host.AppRunner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

/** Job: the welcome screen with its agreement links, the first-run guide, the main screen. */
@RunWith(AppRunner::class)
class StartTest {
    @Test
    fun firstStartAgreesPassesGuideThenSecondStartGoesStraightOn() {
        val app = App().launch()
        assertTrue(app.screen(), app.find("ll_proxy") != null)
        // the agreement link opens article 3 as a page, the privacy link article 7
        app.link("tv_proxy", 0)
        assertEquals(WebActivity::class.java, app.top.javaClass)
        assertTrue(app.top.intent.getStringExtra("html_string")!!.isNotEmpty())
        app.back().link("tv_proxy", 1)
        assertEquals(WebActivity::class.java, app.top.javaClass)
        app.back().tap("ll_proxy")
        assertEquals(GuideActivity::class.java, app.top.javaClass)
        assertTrue(app.find("tv_enter") == null)
        app.swipe("view_pager").swipe("view_pager").tap("tv_enter")
        assertEquals(MainActivity::class.java, app.top.javaClass)

        val again = App().launch().settle(1500)
        assertEquals(MainActivity::class.java, again.top.javaClass)
    }
}
