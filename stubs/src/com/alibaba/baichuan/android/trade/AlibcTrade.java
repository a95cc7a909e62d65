/*
 * Stand-in for Alibaba Baichuan's AlibcTrade (not served by Maven; vendor repository only). There is
 * no Taobao client or trade service here: openByUrl opens the URL the way the app would see it, as
 * an ACTION_VIEW intent (started inside try, since a device may have no handler, and resolveActivity
 * would miss browsers under package visibility), then reports onTradeSuccess on the main thread.
 * The page is only shown; no payment is ever made. An empty URL is reported as onFailure(-1, msg).
 */
package com.alibaba.baichuan.android.trade;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alibaba.baichuan.android.trade.callback.AlibcTradeCallback;
import com.alibaba.baichuan.android.trade.model.AlibcShowParams;
import com.alibaba.baichuan.trade.biz.context.AlibcTradeResult;
import com.alibaba.baichuan.trade.biz.core.taoke.AlibcTaokeParams;

import java.util.Map;

public class AlibcTrade {
    public static void openByUrl(Activity activity, String identity, String url, WebView webView,
                                 WebViewClient webViewClient, WebChromeClient webChromeClient,
                                 AlibcShowParams showParams, AlibcTaokeParams taokeParams,
                                 Map<String, String> trackParams, AlibcTradeCallback callback) {
        Handler main = new Handler(Looper.getMainLooper());
        if (url == null || url.isEmpty()) {
            main.post(() -> callback.onFailure(-1, "链接为空"));
            return;
        }
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException ignored) {
            // no browser or Taobao client: nothing to show the page in
        }
        main.post(() -> callback.onTradeSuccess(new AlibcTradeResult()));
    }
}
