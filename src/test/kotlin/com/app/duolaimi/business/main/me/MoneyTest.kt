/*
 * Covers the Me tab's money screens: recharge, withdrawal, withdrawal records and real-name
 * verification, mostly for fresh users whose fields are set in Fixtures.store before the screens
 * open. The recharge test reads "payOrders" to see what the app asked the server for; the SDK
 * answers without paying, and the balance stays the same. The withdraw tests check the amount
 * field's rules, the sending of the clamped amount, and which screen opens when an Alipay account
 * or the real-name flag is missing. The verification test answers the photo picker with two
 * gallery images and checks the stored identity fields.
 */
package com.app.duolaimi.business.main.me

import android.content.ClipData
import android.content.Intent
import android.widget.Button
import com.app.duolaimi.business.main.me.verify.VerifyActivity
import com.app.duolaimi.business.main.me.withdraw.WithDrawRecordActivity
import com.app.duolaimi.business.setting.AlipayBindActivity
import com.app.duolaimi.host.App
import com.app.duolaimi.host.AppRunner
import com.app.duolaimi.host.Fixtures
import com.app.duolaimi.host.login
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

/** Jobs J26-J29: recharge with Alipay, withdraw to Alipay, withdrawal records, real-name verification. */
@RunWith(AppRunner::class)
class MoneyTest {
    /**
     * The pay orders of one user, selected by "user_id" under the store's lock.
     */
    private fun payOrders(userId: String) = synchronized(Fixtures.store) {
        Fixtures.store.list("payOrders").map { it.asJsonObject }.filter { it["user_id"].asString == userId }
    }

    @Test
    fun rechargeAsksThePayParamsAndReportsTheUnpaidAnswer() {
        val phone = Fixtures.newUser()
        val id = field(phone, "id")
        // The preset amount is tapped by its label and fills et_price with "100".
        val app = App().toMe(phone).tap("ll_balance").tap("100元")
        assertEquals("100", app.text("et_price"))
        app.tap("tv_charge").settle(500)
        // the stand-in made an Alipay order of 100; the SDK answers without paying, and the app says so
        assertEquals(listOf("100.00"), payOrders(id).map { it["amount"].asString })
        assertEquals("支付失败!", app.lastToast())
        // Nothing was paid, so a fresh user's balance stays "0.00".
        assertEquals("0.00", field(phone, "accountprice"))
        // "other amount" left empty asks for nothing
        app.tap("其他金额").tap("tv_charge")
        assertEquals("充值金额需要大于0", app.lastToast())
        // Still one order: the empty amount was refused before any request was made.
        assertEquals(1, payOrders(id).size)
    }

    @Test
    fun withdrawSendsTheClampedAmountAndListsTheRecord() {
        val phone = Fixtures.newUser()
        set(phone, "zfb" to "zfb@test.cn")
        set(phone, "isreal" to "1", "accountprice" to "50.00")
        val app = App().toMe(phone).tap("ll_withdraw")
        val commit = app.view("btn_commit") as Button
        // "0" and "." both leave the button off: the amount must be a number above zero.
        app.type("et_price", "0")
        assertFalse(commit.isEnabled)
        app.type("et_price", ".")
        assertFalse(commit.isEnabled)
        // more than the balance becomes the balance
        app.type("et_price", "80")
        // 80 is more than the 50.00 balance, so the field is rewritten to the balance with two
        // decimals.
        assertEquals("50.00", app.text("et_price"))
        assertTrue(commit.isEnabled)
        app.tap("btn_commit")
        assertEquals("提现申请已提交，请等待审核", app.lastToast())
        // Submitting takes the whole 50.00, leaving "0.00".
        assertEquals("0.00", field(phone, "accountprice"))
        app.tap("tv_right")
        assertEquals(WithDrawRecordActivity::class.java, app.top.javaClass)
        // The screen's text is passed as the failure message, so a failure prints what was shown.
        assertTrue(app.screen(), app.screen().contains("50.00"))
        assertTrue(app.screen(), app.screen().contains("审核中"))
    }

    @Test
    fun withdrawWithoutAlipayOpensBindingAndWithoutRealNameOpensVerification() {
        // The seed user 13800000002 is sent to the binding screen, and its stored balance of
        // "20.00" is untouched.
        val app = App().toMe("13800000002").tap("ll_withdraw").tap("tv_withdraw_all").tap("btn_commit")
        assertEquals(AlipayBindActivity::class.java, app.top.javaClass)
        assertEquals("20.00", field("13800000002", "accountprice"))

        val phone = Fixtures.newUser()
        set(phone, "zfb" to "zfb@test.cn", "accountprice" to "5.00")
        // Two backs return to the Me tab, where login switches to the fresh user, who has an
        // Alipay account but no real-name flag.
        app.back().back().login(phone).tap("ll_withdraw").type("et_price", "5").tap("btn_commit")
        assertEquals(VerifyActivity::class.java, app.top.javaClass)
        // Being sent to verification leaves the balance unchanged.
        assertEquals("5.00", field(phone, "accountprice"))
    }

    @Test
    fun verificationUploadsNameNumberAndBothCardPhotos() {
        grantStorage()
        val phone = Fixtures.newUser()
        val app = App().toMe(phone).tap("iv_avatar")
        assertEquals(VerifyActivity::class.java, app.top.javaClass)
        app.type("et_name", "李四").type("et_code", "11010119900101123X")
        // Name and number alone leave the button off; both card photos are needed too.
        assertFalse((app.view("btn_commit") as Button).isEnabled)
        app.tap("iv_card_positive")
        // the picker answers two photos of the media store
        val uris = (1..2).map { i -> com.app.duolaimi.host.Gallery.add(File.createTempFile("card$i", ".png").apply { writeBytes(PNG) }) }
        val answer = Intent().apply {
            // Both URIs go in one ClipData, so a single pick answers the front and the back photo.
            clipData = ClipData.newRawUri("", uris[0]).apply { addItem(ClipData.Item(uris[1])) }
        }
        app.answer(answer)
        assertTrue((app.view("btn_commit") as Button).isEnabled)
        app.tap("btn_commit")
        assertEquals("实名认证成功", app.lastToast())
        assertEquals("1", field(phone, "isreal"))
        assertEquals("11010119900101123X", field(phone, "identitycard"))
        // The front photo is stored as an upload path.
        assertTrue(field(phone, "frontcard").contains("/uploads/"))
    }

    /**
     * Written into each temp file so the picker hands back real image data.
     */
    companion object {
        /** A 1x1 PNG. */
        val PNG: ByteArray = java.util.Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==")
    }
}
