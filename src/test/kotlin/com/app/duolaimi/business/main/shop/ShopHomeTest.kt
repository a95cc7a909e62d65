package com.app.duolaimi.business.main.shop

import com.app.duolaimi.host.App
import com.app.duolaimi.host.AppRunner
import com.app.duolaimi.host.toMain
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AppRunner::class)
class ShopHomeTest {
    @Test
    fun explore() {
        val app = App().toMain()
        println(app.screen())
        app.scroll("recycler_view")
        println(app.screen())
    }
}
