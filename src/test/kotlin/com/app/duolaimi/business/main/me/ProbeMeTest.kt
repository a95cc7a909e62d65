package com.app.duolaimi.business.main.me

import com.app.duolaimi.host.App
import com.app.duolaimi.host.AppRunner
import com.app.duolaimi.host.login
import com.app.duolaimi.host.toMain
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AppRunner::class)
class ProbeMeTest {
    @Test
    fun probe() {
        val app = App().toMain().login()
        println(app.screen())
        app.tap("main_nav_me")
        println(app.screen())
        for (k in listOf("ll_check_detail", "tv_total", "ll_balance", "ll_withdraw", "iv_fans", "iv_income", "iv_order", "ll_promote", "ll_proxy", "ll_task_center", "ll_tutorial", "ll_help_center", "ll_me_shop", "ll_service", "iv_avatar")) {
            try {
                app.tap(k); println("### $k\n" + app.screen())
                if (app.top.javaClass.simpleName != "MainActivity") app.back()
            } catch (e: Throwable) { println("### $k FAILED"); e.printStackTrace(System.out) }
        }
    }
}
