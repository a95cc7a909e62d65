/*
 * Stand-in for Alibaba Baichuan's AlibcLogin (not served by Maven): there is no Taobao account
 * service here, so showLogin logs in at once and answers onSuccess(0, openId, nick) on the main
 * thread.
 */
package com.alibaba.baichuan.trade.biz.login;

import android.os.Handler;
import android.os.Looper;

public class AlibcLogin {
    private static final AlibcLogin INSTANCE = new AlibcLogin();
    private final String nick = "tb_user";
    private final String openId = "tb_open_id";

    public static AlibcLogin getInstance() {
        return INSTANCE;
    }

    public void showLogin(AlibcLoginCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onSuccess(0, openId, nick));
    }
}
