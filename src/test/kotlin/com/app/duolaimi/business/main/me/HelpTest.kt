/*
 * Walks the Me tab's help entries: the tutorial and help-article screens, the business enquiry
 * form, the customer-service chat and the area picker. A tutorial carries a page address that the
 * web view loads and that the test also fetches from the backend, while a help article carries its
 * HTML in the intent. The enquiry test checks when the button is enabled, the characters-left
 * counter, and the row written to "cooperations". The picker test starts AddressActivity directly
 * and reads the result it sets.
 */
package com.app.duolaimi.business.main.me

import android.app.Activity
import android.content.Intent
import android.widget.Button
import com.app.duolaimi.business.main.me.address.AddressActivity
import com.app.duolaimi.business.main.me.business.BusinessActivity
import com.app.duolaimi.business.web.WebActivity
import com.app.duolaimi.host.App
import com.app.duolaimi.host.AppRunner
import com.app.duolaimi.host.Fixtures
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Jobs J38-J42: tutorial, help center, business enquiry, customer service, the area picker. */
@RunWith(AppRunner::class)
class HelpTest {
    @Test
    fun tutorialOpensItsPageAndHelpArticlesTheirHtml() {
        val app = App().toMe().tap("ll_tutorial").tap("新手必看：三步领券省钱")
        // a tutorial's content is its page's address: the web screen loads that page
        assertEquals(WebActivity::class.java, app.top.javaClass)
        val url = app.top.intent.getStringExtra("url")!!
        // The address is built from the backend's base URL, so the check holds on whatever port
        // the backend runs.
        assertEquals(AppRunner.backend.baseUrl() + "/h5/tutorials/1", url)
        assertEquals(url, shadowOf(app.view("web_view") as android.webkit.WebView).lastLoadedUrl)
        // Fetching the address with URL.readText proves the backend serves the tutorial there, not
        // only that the web view was given it.
        assertTrue(java.net.URL(url).readText().contains("三步领券省钱</h3>"))
        // Two backs lead from the web screen to the tutorial list and then to the Me tab.
        app.back().back().tap("ll_help_center").tap("如何提现？")
        assertEquals(WebActivity::class.java, app.top.javaClass)
        assertTrue(app.top.intent.getStringExtra("html_string")!!.contains("绑定支付宝"))
    }

    @Test
    fun businessEnquiryNeedsTheFourFieldsAndIsSent() {
        val phone = Fixtures.newUser()
        val app = App().toMe(phone).tap("ll_me_shop")
        assertEquals(BusinessActivity::class.java, app.top.javaClass)
        app.type("et_company", "米粒科技").type("et_name", "王五").type("et_phone", "13912345678")
        // Three of the four fields are filled, so the button must still be off.
        assertFalse((app.view("btn_commit") as Button).isEnabled)
        app.type("et_content", "想合作推广")
        // Five typed characters leave 295, so the counter counts down from 300.
        assertEquals("还可输入295字", app.text("tv_left"))
        app.tap("btn_commit")
        assertEquals("提交成功，我们会尽快与您联系", app.lastToast())
        // After a successful send the form closes.
        assertFalse(app.top is BusinessActivity)
        // Rows are kept only for this user's id, so enquiries from other tests are not counted;
        // exactly one, with the typed company name, must exist.
        assertEquals(listOf("米粒科技"), (
            synchronized(Fixtures.store) { Fixtures.store.list("cooperations").map { it.asJsonObject } }
                .filter { it["user_id"].asString == field(phone, "id") }).map { it["CompanyName"].asString })
    }

    @Test
    fun customerServiceOpensTheChatWithMyProfile() {
        grantStorage()
        val app = App().toMe().tap("ll_service")
        // The class is compared by its simple name.
        assertEquals("MQConversationActivity", app.top.javaClass.simpleName)
        assertEquals("1", app.top.intent.getStringExtra("customizedId"))
        assertEquals("米粒妈妈", app.top.intent.getStringExtra("name"))
    }

    @Test
    fun areaPickerReturnsProvinceCityAndDistrict() {
        val app = App().toMe()
        // The picker is kept right after it starts, so its result can be read once it has
        // finished.
        val picker = app.start(Intent(RuntimeEnvironment.getApplication(), AddressActivity::class.java)).top
        app.tap("广东省").tap("深圳市").tap("南山区")
        assertTrue(picker.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(picker).resultCode)
        val result = shadowOf(picker).resultIntent
        // The three extras hold the tapped names in the order province, city, area.
        assertEquals(listOf("广东省", "深圳市", "南山区"), listOf("province", "city", "area").map { result.getStringExtra(it) })
    }
}
