/*
 * Exercises the role entry on the Me tab for users with a stored "userlevel" of 0, 1 and 2. The
 * plan pages show their prices, and commit makes a pay order whose "template" the tests read from
 * "payOrders"; the unpaid answer keeps the level. Level 2 opens the partner form instead, which
 * sets "partnersstatus" to "1", and the entry shows the review text once the tab is redrawn.
 */
package com.app.duolaimi.business.main.me

import com.app.duolaimi.business.main.me.proxy.PartnerActivity
import com.app.duolaimi.business.main.me.proxy.ProxyApplyActivity
import com.app.duolaimi.host.App
import com.app.duolaimi.host.AppRunner
import com.app.duolaimi.host.Fixtures
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith

/** Jobs J35, J36: agent / channel application paid with Alipay; partner application. */
@RunWith(AppRunner::class)
class ProxyTest {
    /**
     * The "template" of each of this user's pay orders, in stored order; each test expects exactly
     * one.
     */
    private fun templates(userId: String) = synchronized(Fixtures.store) {
        Fixtures.store.list("payOrders").map { it.asJsonObject }.filter { it["user_id"].asString == userId }.map { it["template"].asString }
    }

    @Test
    fun aNewUserPicksEitherPlanAndTheUnpaidAnswerKeepsTheLevel() {
        val phone = Fixtures.newUser()
        val app = App().toMe(phone).tap("ll_proxy")
        assertEquals(ProxyApplyActivity::class.java, app.top.javaClass)
        // The first page shows 600; swiping to the second shows 400, and committing there makes
        // template "1".
        assertEquals("600", app.text("tv_price"))
        // the second page is the primary plan
        app.swipe("view_pager")
        assertEquals("400", app.text("tv_price"))
        app.tap("tv_commit").settle(500)
        assertEquals(listOf("1"), templates(field(phone, "id")))
        assertEquals("支付失败!", app.lastToast())
        assertEquals(ProxyApplyActivity::class.java, app.top.javaClass)
        // The unpaid answer leaves a new user at level "0" and on the apply screen.
        assertEquals("0", field(phone, "userlevel"))
    }

    @Test
    fun anAgentUpgradesForTheAdvancedPlanOnly() {
        val phone = Fixtures.newUser()
        set(phone, "userlevel" to "1")
        val app = App().toMe(phone)
        // A level-1 user sees the upgrade text, and the screen offers only the 200 plan, which
        // makes template "3".
        assertEquals("升级高级代理", app.text("tv_proxy"))
        app.tap("ll_proxy")
        assertEquals("200", app.text("tv_price"))
        app.tap("tv_commit").settle(500)
        assertEquals(listOf("3"), templates(field(phone, "id")))
        assertEquals("支付失败!", app.lastToast())
    }

    @Test
    fun aSeniorAgentAppliesToBePartner() {
        val phone = Fixtures.newUser()
        set(phone, "userlevel" to "2")
        val app = App().toMe(phone).tap("ll_proxy")
        assertEquals(PartnerActivity::class.java, app.top.javaClass)
        app.tap("tv_commit")
        assertEquals("申请已提交，请等待审核", app.lastToast())
        // Partner applications need no payment: the store shows status "1" right after commit.
        assertEquals("1", field(phone, "partnersstatus"))
        // Switching tabs redraws the Me tab so the entry reads the new status.
        app.back().tap("main_nav_shop").tap("main_nav_me")
        assertEquals("合伙人审核中", app.text("tv_proxy"))
    }
}
