/*
 * Shows either a remote URL or an inline HTML string passed in the intent, under a toolbar title,
 * with a progress bar that follows page loading. onCreate configures the WebSettings and attaches
 * a chrome client that feeds progress to the bar. It also attaches a view client that shows the
 * bar on page start, hides it on finish, and decides where each link goes. Network links load in
 * place; any other link is handed to an installed app when appInstalledOrNot finds one, and is
 * otherwise dropped. checkLiveShare adds a toolbar share action when the intent carries a JSON
 * list of images.
 */
package com.app.duolaimi.business.web

import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Base64
import android.view.View
import android.webkit.URLUtil
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import com.app.duolaimi.R
import com.app.duolaimi.base.net.Convert
import com.app.duolaimi.business.BaseActivity
import com.app.duolaimi.dialog.LiveShareDialog
import com.app.duolaimi.view.ToolBarView
import com.google.gson.reflect.TypeToken

class WebActivity : BaseActivity() {

    /**
    * Calls when the activity is first created.
    */
    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web)
        val url = intent.getStringExtra("url")
        val htmlString = intent.getStringExtra("html_string")
        val title = intent.getStringExtra("title")
        // Runs after setContentView because it looks up tool_bar in the inflated layout.
        checkLiveShare()
        val mProgressBar: ProgressBar = findViewById(R.id.progress_bar)
        mProgressBar.max = 100

        // Throws if the layout lacks web_view; the later non-null findViewById calls rely on this
        // check having passed.
        val webSettings: WebSettings = findViewById<WebView>(R.id.web_view)?.settings ?: throw NullPointerException()
        webSettings.javaScriptEnabled = true
        webSettings.javaScriptCanOpenWindowsAutomatically = true //让JavaScript自动打开窗口，默认false
        webSettings.setAppCacheEnabled(true) //设置缓冲
        webSettings.setSupportZoom(true)
        webSettings.cacheMode = WebSettings.LOAD_DEFAULT
        webSettings.defaultZoom = WebSettings.ZoomDensity.MEDIUM
        webSettings.useWideViewPort = true //设置此属性，可任意比例缩放。大视图模式
        webSettings.domStorageEnabled = true
        //解决构建的Web页面大小和启动模式,看起来一致.
        webSettings.loadWithOverviewMode = true
        webSettings.allowFileAccess = false
        webSettings.setGeolocationEnabled(true)
        //支持自动播放
        webSettings.mediaPlaybackRequiresUserGesture = false
        // Only inline HTML, with no url, gets textZoom 300, which draws text at 300% of its normal
        // size.
        if (url.isNullOrEmpty() && !htmlString.isNullOrEmpty()) {
            webSettings.textZoom = 300
        }
        //为了让HTTPS和HTTP可以混合模式
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW 
        }
        // Remote WebView debugging follows the app's debuggable flag: it is on for debuggable
        // builds and off otherwise.
        WebView.setWebContentsDebuggingEnabled((applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0)

        //显示页面加载进度
        findViewById<WebView>(R.id.web_view).webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                // newProgress runs 0..100, the same range as the max set above, so the bar fills
                // at 100.
                findViewById<ProgressBar>(R.id.progress_bar).progress = newProgress
            }
        }

        findViewById<WebView>(R.id.web_view).webViewClient = object : WebViewClient() {

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                findViewById<ProgressBar>(R.id.progress_bar).visibility = View.VISIBLE
            }

            // Returning false lets the WebView load http/https itself, while returning true
            // consumes the link. A non-network link, such as a custom scheme, opens in an external
            // activity only if one resolves; otherwise tapping it does nothing.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                //重写此方法表明点击网页里面的链接还是在当前的webView里跳转，不跳到浏览器那边
                //WebView加载web资源
                if (URLUtil.isNetworkUrl(url)) {
                    return false
                }
                if (appInstalledOrNot(url)) {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    startActivity(intent)
                    //如果本地有其它app可以处理则交给其它app处理，否则不处理
                }
                return true
            }

        }
        findViewById<ToolBarView>(R.id.tool_bar).setTitle(title)
        // When both extras are present, url is loaded and html_string is ignored.
        if (url.isNullOrEmpty().not()) {
            findViewById<WebView>(R.id.web_view).loadUrl(url)
        } else if (htmlString.isNullOrEmpty().not()) {
            // Sent as base64 with its charset, so '%', '#' and non-ASCII text arrive whole.
            findViewById<WebView>(R.id.web_view).loadData(Base64.encodeToString(htmlString!!.toByteArray(), Base64.NO_PADDING), "text/html; charset=utf-8", "base64")
        }
    }

    /**
     * Null or empty input returns false without parsing. Otherwise the result is true only when
     * resolveActivity finds an activity for ACTION_VIEW on the parsed URI.
     */
    private fun appInstalledOrNot(uri: String?): Boolean {
        if (uri.isNullOrEmpty()) {
            return false
        }
        // 查询是否有已安装的程序能处理该链接
        try {
            Intent(Intent.ACTION_VIEW, Uri.parse(uri)).resolveActivity(packageManager) ?: return false
            return true
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        return false
    }

    /**
     * Needs web_share true and a non-empty join_image, which is parsed as a JSON list of strings.
     * A parse failure is caught and logged, so the page still opens without the share action. An
     * empty list likewise adds nothing. The dialog receives the parsed list.
     */
    private fun checkLiveShare() {
        val webShare = intent.getBooleanExtra("web_share", false)
        val joinImage = intent.getStringExtra("join_image")
        if (webShare && !joinImage.isNullOrEmpty()) {
            try {
                val joinImageList: MutableList<String> =
                    Convert.fromJson(joinImage, object : TypeToken<List<String>>() {}.type)
                if (joinImageList.isNotEmpty()) {
                    findViewById<ToolBarView>(R.id.tool_bar).setRightTitle(getString(R.string.string_key356))
                    findViewById<ToolBarView>(R.id.tool_bar).setRightTextClickListener {
                        LiveShareDialog(this, joinImageList).show()
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

    }
}
