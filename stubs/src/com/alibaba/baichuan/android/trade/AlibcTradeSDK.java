/*
 * Stand-in for Alibaba Baichuan's AlibcTradeSDK (not served by Maven; vendor repository only):
 * initialisation has nothing to set up here and succeeds, answered on the main thread.
 */
package com.alibaba.baichuan.android.trade;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.baichuan.android.trade.callback.AlibcTradeInitCallback;

public class AlibcTradeSDK {
    public static void asyncInit(Application application, AlibcTradeInitCallback callback) {
        new Handler(Looper.getMainLooper()).post(callback::onSuccess);
    }
}
