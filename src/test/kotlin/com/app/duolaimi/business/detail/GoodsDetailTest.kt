/*
 * Tests the goods detail screen, opened the way a goods card opens it, through an intent with
 * SkuId and cacheKey. Assertions read the screen's ViewModel and the text of its detail list after
 * laying it out on a tall surface. App.outside collects intents sent outside the app, such as
 * browser links and the image picker. The cases are buying on each platform, share to earn with
 * its copied password, and the partner hint for a low-level user. The helpers detail, vm and page
 * at the end support all of them.
 */
package com.app.duolaimi.business.detail

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.webkit.WebView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.app.duolaimi.R
import com.app.duolaimi.business.login.AccountLoginActivity
import com.app.duolaimi.business.main.me.proxy.ProxyApplyActivity
import com.app.duolaimi.business.main.shop.texts
import com.app.duolaimi.business.web.WebActivity
import com.app.duolaimi.dialog.DetailShareEarnDialog
import com.app.duolaimi.host.App
import com.app.duolaimi.host.AppRunner
import com.app.duolaimi.host.Fixtures
import com.app.duolaimi.host.login
import com.app.duolaimi.host.toMain
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Jobs: goods detail (sections, link converted per platform), buying on Taobao / JD / PDD, share to earn, the partner hint. */
@RunWith(AppRunner::class)
class GoodsDetailTest {
    @Test
    fun detailShowsItsSectionsAndTheSameShopsGoods() {
        val app = detail("tb1001")
        // page lays the list out first, so texts sees rows below the first screen too.
        val texts = page(app).texts()
        assertTrue(texts.toString(), texts.containsAll(listOf("99.00", "碎花雪纺连衣裙 夏季新款收腰长裙", "5320已抢", "30", "店铺满2件9折",
            "轻语女装旗舰店", "淘宝", "4.8", "纯棉短袖T恤女 宽松百搭打底衫")))
        // three banner images, three detail images
        assertEquals(3, vm(app).goodsDetail!!.images!!.size)
        // These counts come from the ViewModel, not from views.
        assertEquals(3, vm(app).goodsDetail!!.detail_images!!.size)
        // the bottom lists the shop's other goods, not this one
        assertEquals(listOf("tb1002"), vm(app).shopBottomGoodsList.map { it.skuid })
        // logged out, the buttons show the top commission
        assertEquals("自购省 ¥9.90", app.text("tv_buy"))
        // While logged out the link is converted with the zero pid. After login the user's own pid
        // takes its place, as the next test checks.
        assertEquals("https://uland.taobao.com/item/edetail?id=tb1001&pid=mm_0_0_0", vm(app).convertLink)
    }

    @Test
    fun buyOnTaobaoAsksForLoginFirstThenAuthorisesAndOpensTheLinkConvertedForTheUser() {
        val app = detail("tb1001").tap("tv_buy")
        assertEquals(AccountLoginActivity::class.java, app.top.javaClass)
        // iv_check ticks the agreement, without which login is refused.
        app.type("et_phone", "13800000001").type("et_password", "12345678").tap("iv_check").tap("btn_commit")
        assertEquals(GoodsDetailActivity::class.java, app.top.javaClass)
        // not authorised yet: the authorisation page, then the good with the user's pid
        val opened = app.outside.map { it.data.toString() }
        assertEquals(opened.toString(), 2, opened.size)
        assertTrue(opened.toString(), opened.any { it.startsWith("https://oauth.taobao.com/authorize?") && it.contains("state=1") })
        assertTrue(opened.toString(), opened.contains("https://uland.taobao.com/item/edetail?id=tb1001&pid=mm_1_0_0"))
        // logged in now: the next tap goes straight on
        app.outside.clear()
        app.tap("tv_buy")
        assertTrue(app.outside.toString(), app.outside.any { it.data.toString() == "https://uland.taobao.com/item/edetail?id=tb1001&pid=mm_1_0_0" })
    }

    @Test
    fun buyOnJdAndPddOpensTheConvertedLinkInTheAppsWebPage() {
        var app = detail("jd2001").tap("tv_buy")
        assertEquals(WebActivity::class.java, app.top.javaClass)
        val url = app.top.intent.getStringExtra("url")!!
        assertTrue(url, url.startsWith("https://union-click.jd.com/jdc?e=mm_0_0_0&p=") && url.endsWith("&sku=jd2001"))
        assertEquals("京东数码自营", app.text("tv_title"))
        // the JD page's link to the JD app stays unopened while no app handles it, then is handed to the installed JD app
        val jdApp = "openapp.jdmobile://virtual?sku=jd2001"
        val web = app.top.findViewById<WebView>(R.id.web_view)
        // True means the web view does not load the app scheme itself. With no app resolving it,
        // nothing is sent outside, as the next lines show.
        assertTrue(shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, jdApp))
        app.settle()
        assertTrue(app.outside.none { it.data == Uri.parse(jdApp) })
        assertEquals(WebActivity::class.java, app.top.javaClass)
        // Registering a resolver for the view intent makes it resolvable, so the second call hands
        // the link to that app.
        shadowOf(app.top.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, Uri.parse(jdApp)), android.content.pm.ResolveInfo().apply {
            activityInfo = android.content.pm.ActivityInfo().apply { packageName = "com.jingdong.app.mall"; name = "com.jingdong.app.mall.open.OpenActivity" }
        })
        assertTrue(shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, jdApp))
        app.settle()
        assertEquals(Uri.parse(jdApp), app.outside.last().data)

        app = detail("pdd3003").tap("tv_buy")
        assertEquals(WebActivity::class.java, app.top.javaClass)
        // Expected is the fixture server's short_url for user_id "0", the logged-out id.
        assertEquals(Fixtures.post("/DM_Good/ConvertLinkByPDD", "user_id" to "0", "skuid" to "pdd3003")["data"].asJsonObject["short_url"].asString,
            app.top.intent.getStringExtra("url"))
    }

    @Test
    fun shareToEarnCopiesTheConvertedLinksPassword() {
        val app = detail("tb1002").tap("tv_earn")
        assertTrue(app.dialogs().single() is DetailShareEarnDialog)
        assertEquals("原价: 19.90 元", app.text("原价"))
        app.tap("tv_copy")
        // The Taobao conversion here uses an empty user_id while logged out, unlike the "0" passed
        // for PDD.
        val tpwd = Fixtures.post("/DM_Good/ConvertLinkByTB", "user_id" to "", "originid" to "tb1002")["data"].asJsonObject["tpwd"].asString
        val clipboard = RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals(tpwd, clipboard.text.toString())
        assertEquals("复制成功", app.lastToast())
        // Copying closes the dialog.
        assertTrue(app.dialogs().isEmpty())
    }

    @Test
    fun partnerHintOfALowLevelUserOpensTheAgentApplication() {
        // User 13800000002 is a seeded low-level user.
        val app = App().toMain().login("13800000002")
        app.start(Intent(RuntimeEnvironment.getApplication(), GoodsDetailActivity::class.java).putExtra("SkuId", "tb1006").putExtra("cacheKey", "tb1006"))
        assertTrue(page(app).texts().contains("升级高级合伙人,最多可得佣金¥19.90"))
        // a level-1 user sees the level commission on the buttons
        assertEquals("自购省 ¥13.93", app.text("tv_buy"))
        app.tap("ll_partner")
        assertEquals(ProxyApplyActivity::class.java, app.top.javaClass)
    }
}

/** Opens a good's detail the way a goods card does (Router.routeToGoodsDetail). */
private fun detail(sku: String): App =
    App().start(Intent(RuntimeEnvironment.getApplication(), GoodsDetailActivity::class.java).putExtra("SkuId", sku).putExtra("cacheKey", sku))

/**
 * The provider is scoped to the activity, so it returns the activity's existing ViewModel rather
 * than a new one.
 */
private fun vm(app: App) = ViewModelProvider(app.top as GoodsDetailActivity)[GoodsDetailViewModel::class.java]

/** The detail list laid out on a screen tall enough for all of it. */
private fun page(app: App): RecyclerView = app.top.findViewById<RecyclerView>(R.id.recycler_view).apply {
    val exact = View.MeasureSpec.EXACTLY
    // An exact 20000-pixel height makes the RecyclerView create and bind views for every row, not
    // just one screen's worth.
    measure(View.MeasureSpec.makeMeasureSpec(1080, exact), View.MeasureSpec.makeMeasureSpec(20000, exact)); layout(0, 0, 1080, 20000)
}
