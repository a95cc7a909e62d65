/*
 * Calls routeToH5 from the main screen and checks what WebActivity does with each kind of input,
 * reading what it loaded through Robolectric's WebView shadow. A URL is loaded as given, and HTML
 * is loaded as base64 data. The share button appears only when sharing is asked for and joinImage
 * holds an image list. A second test follows the fans page's WeChat entry to the copy dialog and
 * checks the clipboard.
 */
package com.app.duolaimi.business.web

import android.content.ClipboardManager
import android.content.Context
import android.util.Base64
import android.webkit.WebView
import com.app.duolaimi.business.main.me.fans.FansActivity
import com.app.duolaimi.dialog.CopyWeChatDialog
import com.app.duolaimi.host.App
import com.app.duolaimi.host.AppRunner
import com.app.duolaimi.host.Fixtures
import com.app.duolaimi.host.login
import com.app.duolaimi.host.toMain
import com.app.duolaimi.utils.routeToH5
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

/** Jobs: the in-app web page (URL or HTML, share only for a room's image list); copying the inviter's WeChat ID. */
@RunWith(AppRunner::class)
class WebTest {
    /**
     * The shadow records the last URL or data given to the page, which a test WebView does not
     * render.
     */
    private fun web(app: App) = shadowOf(app.view("web_view") as WebView)

    @Test
    fun loadsAUrlOrHtmlWithTitleAndSharesOnlyARoomsImages() {
        val app = App().toMain()
        app.top.routeToH5("https://news.duolaimi.test/a/1", title = "阅读")
        app.settle()
        assertEquals(WebActivity::class.java, app.top.javaClass)
        assertEquals("https://news.duolaimi.test/a/1", web(app).lastLoadedUrl)
        assertEquals("阅读", app.text("tv_title"))
        // No webShare flag was passed, so there is no share button.
        assertTrue(app.find("分享") == null)
        app.tap("iv_back")
        assertEquals("MainActivity", app.top.javaClass.simpleName)

        // HTML: the URL is empty, so the HTML is shown; a share flag without an image list gives no share
        app.top.routeToH5(htmlContent = "<p>规则: 满100%返 #1</p>", title = "规则", webShare = true, joinImage = "not a list")
        app.settle()
        // the page gets the HTML whole, as base64 with its charset
        val page = web(app).lastLoadData
        // Decoding the data back shows that characters such as %, # and : reach the page
        // unchanged.
        assertEquals("<p>规则: 满100%返 #1</p>" to "base64", String(Base64.decode(page.data, Base64.DEFAULT)) to page.encoding)
        assertEquals("text/html; charset=utf-8", page.mimeType)
        assertTrue(app.find("分享") == null)
        app.back()

        // With webShare and a JSON array of one image URL, the share button shows and opens a
        // dialog.
        app.top.routeToH5("https://meeting.tencent.com/dm/1", title = "直播", webShare = true, joinImage = "[\"https://img.duolaimi.test/a.jpg\"]")
        app.settle().tap("分享")
        assertTrue(app.dialogs().isNotEmpty())
    }

    @Test
    fun copiesTheInvitersWeChatId() {
        val app = App().toMain().login(Fixtures.newUser()).tap("main_nav_me").tap("iv_fans")
        assertEquals(FansActivity::class.java, app.top.javaClass)
        app.tap("ll_wx")
        assertTrue(app.dialogs().last() is CopyWeChatDialog)
        // The dialog shows the ID with a label, but only the bare ID is copied.
        assertEquals("微信号: duolaimi888", app.text("tv_content"))
        app.tap("btn_commit")
        assertEquals("复制成功", app.lastToast())
        val clip = app.top.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("duolaimi888", clip.primaryClip!!.getItemAt(0).text.toString())
        // Closing removes the copy dialog, so none of that type is left showing.
        app.tap("iv_close")
        assertFalse(app.dialogs().any { it is CopyWeChatDialog })
    }
}
