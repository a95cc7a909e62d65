/*
 * Checks each entry of the account settings screen end to end. Every test logs in a new fixture
 * user, opens SettingActivity through settings(), acts through the App driver, and compares what
 * the screen shows with what Fixtures stores for that user. Screens of other apps, such as the
 * image picker and the authorization page, appear as intents in app.outside. The test either
 * answers them with App.answer or inspects them. Edits made in a dialog or form are first checked
 * for a disabled commit button on incomplete input, then committed with a valid value.
 */
package com.app.duolaimi.business.setting

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import com.app.duolaimi.business.MyApplication
import com.app.duolaimi.business.main.me.address.AddressActivity
import com.app.duolaimi.business.web.WebActivity
import com.app.duolaimi.host.App
import com.app.duolaimi.host.AppRunner
import com.app.duolaimi.host.Fixtures
import com.app.duolaimi.host.Gallery
import com.app.duolaimi.host.login
import com.app.duolaimi.host.toMain
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment

/** Jobs: the settings of the account (avatar, nickname, WeChat ID, Alipay, address, Taobao, cache, about). */
@RunWith(AppRunner::class)
class SettingTest {
    /**
     * Shared route for every test; asserting the top activity makes a failed login or navigation
     * fail here, not later as a missing view.
     */
    private fun settings(phone: String): App {
        val app = App().toMain().login(phone).tap("main_nav_me").tap("iv_setting")
        assertEquals(SettingActivity::class.java, app.top.javaClass)
        return app
    }

    @Test
    fun avatarIsPickedUploadedAndSaved() {
        val phone = Fixtures.newUser()
        val app = settings(phone)
        val context = RuntimeEnvironment.getApplication()
        app.tap("tv_avatar")
        // the permission check answers from a background task; the picker opens after it
        val end = System.currentTimeMillis() + 5000
        // Polls in 10 ms steps until the picker intent lands in outside, giving up after 5 s so
        // the assert below fails instead of hanging.
        while (app.outside.isEmpty() && System.currentTimeMillis() < end) app.settle(10)
        assertEquals(Intent.ACTION_PICK, app.outside.last().action)
        // the gallery answers with one of its images
        val image = File(context.filesDir, "avatar.png").apply { writeBytes(byteArrayOf(0x89.toByte(), 0x50, 0x4E, 0x47, 1, 2, 3)) }
        // Gallery.add gives the Uri that the picker sends back; answer delivers it to the settings
        // screen as an OK result, which starts the upload.
        app.answer(Intent().setData(Gallery.add(image)))
        assertEquals("修改成功", app.lastToast())
        // The server copy must be non-empty and equal the in-memory user's headpic, so both were
        // updated.
        val headpic = Fixtures.user(phone)["headpic"].asString
        assertTrue(headpic.isNotEmpty())
        assertEquals(headpic, MyApplication.application.userInfo?.headpic)
    }

    @Test
    fun nicknameAndWeChatIdAreChangedFromTheirDialogs() {
        val phone = Fixtures.newUser()
        val app = settings(phone)
        // Clearing the field disables commit, so an empty nickname cannot be sent.
        app.tap("tv_nick").type("et_nick", "")
        assertFalse(app.view("btn_commit").isEnabled)
        app.type("et_nick", "新昵称").tap("btn_commit")
        assertEquals("修改成功", app.lastToast())
        assertTrue(app.dialogs().isEmpty())
        assertEquals("新昵称", app.text("tv_nick"))
        assertEquals("新昵称", Fixtures.user(phone)["nickname"].asString)

        // The WeChat ID reuses the same dialog views (et_nick, btn_commit) but is saved as
        // mywechat instead of nickname.
        app.tap("ll_wx").type("et_nick", "wx_duolaimi").tap("btn_commit")
        assertEquals("wx_duolaimi", app.text("tv_wx"))
        assertEquals("wx_duolaimi", Fixtures.user(phone)["mywechat"].asString)
    }

    @Test
    fun alipayIsBoundWithNameAndElevenCharacterAccount() {
        val phone = Fixtures.newUser()
        val app = settings(phone).tap("ll_alipay")
        assertEquals(AlipayBindActivity::class.java, app.top.javaClass)
        // Ten digits keep bind disabled; the eleventh enables it.
        app.type("et_name", "张三").type("et_phone", "1390000000")
        assertFalse(app.view("btn_bind").isEnabled)
        app.type("et_phone", "13900000000").tap("btn_bind")
        assertEquals(SettingActivity::class.java, app.top.javaClass)
        // The shown account keeps the first 3 and last 3 characters and masks the 5 between:
        // 13900000000 shows as 139*****000.
        assertEquals("139*****000", app.text("tv_pay"))
        val user = Fixtures.user(phone)
        assertEquals("13900000000", user["zfb"].asString)
        assertEquals("张三", user["realname"].asString)
    }

    @Test
    fun shippingAddressIsPickedFromTheAreaListAndSaved() {
        val phone = Fixtures.newUser()
        val app = settings(phone).tap("ll_address")
        assertEquals(AddressBindActivity::class.java, app.top.javaClass)
        app.tap("ll_bind_address")
        assertEquals(AddressActivity::class.java, app.top.javaClass)
        // Picks province, city and district by their text; the last pick returns to
        // AddressBindActivity with the three joined by spaces.
        app.tap("广东省").tap("深圳市").tap("南山区")
        assertEquals(AddressBindActivity::class.java, app.top.javaClass)
        assertEquals("广东省 深圳市 南山区", app.text("tv_select_address"))
        // An area alone is not enough: bind stays off until the street detail is typed.
        assertFalse(app.view("btn_bind").isEnabled)
        app.type("et_address", "科技园1号").tap("btn_bind")
        assertEquals(SettingActivity::class.java, app.top.javaClass)
        assertEquals("广东省 深圳市 南山区", app.text("tv_address"))
        val user = Fixtures.user(phone)
        // The area is stored split across province, city and down, with the typed street in
        // address.
        assertEquals(listOf("广东省", "深圳市", "南山区", "科技园1号"), listOf("province", "city", "down", "address").map { user[it].asString })
    }

    @Test
    fun taobaoAccountIsLinkedThroughTheAuthorizationPage() {
        val phone = Fixtures.newUser()
        val app = settings(phone).tap("tv_ali_nick")
        // the authorization page the server gives for the user whose id the app sent
        val page = app.outside.last().data.toString()
        // Matching the trailing & as well means an id that only starts with the user's id does not
        // pass; the page is the failure message.
        assertTrue(page, page.startsWith("https://oauth.taobao.com/authorize") && page.contains("state=${Fixtures.user(phone)["id"].asString}&"))
    }

    @Test
    fun cacheIsClearedAfterConfirming() {
        // A 4096-byte file under the cache's img folder makes the shown size non-zero before
        // clearing.
        val cache = File(RuntimeEnvironment.getApplication().cacheDir, "img/1.jpg").apply { parentFile!!.mkdirs(); writeBytes(ByteArray(4096)) }
        val app = settings(Fixtures.newUser())
        assertNotEquals("0K", app.text("tv_cache"))
        app.tap("ll_cache")
        (app.dialogs().last() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        app.settle()
        assertFalse(cache.exists())
        assertEquals("0K", app.text("tv_cache"))
    }

    @Test
    fun aboutShowsTheVersionAndOpensTheAgreementAndThePrivacyPolicy() {
        val app = settings(Fixtures.newUser())
        // Reads the version name from the package manager, so the test does not depend on a fixed
        // version string.
        val version = app.top.packageManager.getPackageInfo(app.top.packageName, 0).versionName
        assertTrue(app.text("tv_version").contains(version!!))
        app.tap("ll_about")
        assertEquals(AboutActivity::class.java, app.top.javaClass)
        assertEquals(version, app.text("tv_version_name"))
        app.tap("ll_protocol")
        assertEquals(WebActivity::class.java, app.top.javaClass)
        // Both links open WebActivity with a title extra and the page body in html_string rather
        // than a URL.
        assertEquals("用户协议", app.top.intent.getStringExtra("title"))
        assertTrue(app.top.intent.getStringExtra("html_string")!!.isNotEmpty())
        // back() returns to AboutActivity so the second link can be tapped.
        app.back().tap("ll_privacy")
        assertEquals("隐私政策", app.top.intent.getStringExtra("title"))
    }
}
