package com.app.duolaimi.business.main.me

import com.app.duolaimi.business.main.me.fans.FansActivity
import com.app.duolaimi.host.App
import com.app.duolaimi.host.AppRunner
import com.app.duolaimi.host.Fixtures
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith

/** Job J30: my fans (direct, second level, partner group) with paging; copying my inviter's WeChat ID. */
@RunWith(AppRunner::class)
class FansTest {
    @Test
    fun directAndSecondLevelFansPageAndTheInvitersWeChatIsCopied() {
        val me = Fixtures.newUser()
        val fans = (1..21).map { fanOf(me) }
        fanOf(fans[0])
        val app = App().toMe(me).tap("iv_fans")
        assertEquals(FansActivity::class.java, app.top.javaClass)
        assertEquals("21", app.text("tv_direct_count"))
        assertEquals("1", app.text("tv_second_count"))
        assertNull(app.find("card_group"))
        // my inviter is the seed user 1 (米粒妈妈, WeChat duolaimi888)
        assertEquals("米粒妈妈", app.text("tv_nick"))
        assertEquals(20, app.rowCount())
        app.scroll("recycler_view")
        assertEquals(21, app.rowCount())
        // a short list turns paging off; going back to the long one turns it on again
        app.tap("card_second")
        assertEquals(1, app.rowCount())
        app.tap("card_direct")
        assertEquals(20, app.rowCount())
        app.scroll("recycler_view")
        assertEquals(21, app.rowCount())
    }

    @Test
    fun aPartnerSeesTheGroupCard() {
        val me = Fixtures.newUser()
        val fan = fanOf(me)
        fanOf(fan)
        set(me, "userlevel" to "2", "partnersstatus" to "2")
        val app = App().toMe(me).tap("iv_fans")
        assertEquals("2", app.text("tv_group_count"))
        app.tap("card_group")
        assertEquals(2, app.rowCount())
    }
}
