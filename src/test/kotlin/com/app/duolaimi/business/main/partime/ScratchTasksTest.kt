package com.app.duolaimi.business.main.partime

import com.app.duolaimi.host.*
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AppRunner::class)
class ScratchTasksTest {
    @Test
    fun scratch() {
        val app = App().toMain()
        app.tap("main_nav_part")
        println(app.screen())
        app.type("et_filter", "公众号")
        println(app.screen())
        app.type("et_filter", "")
        app.tap("最新")
        println(app.screen())
        app.tap("下载APP注册账号")
        println(app.screen())
        app.login()
        println(app.screen())
        app.tap("main_nav_part").tap("下载注册")
        println(app.screen())
        app.tap("下载APP注册账号")
        println(app.screen())
    }
}
