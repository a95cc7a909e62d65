/*
 * Stand-in for Alibaba Baichuan's AlibcLoginCallback (not served by Maven): the answer to
 * AlibcLogin.showLogin.
 */
package com.alibaba.baichuan.trade.biz.login;

public interface AlibcLoginCallback {
    void onSuccess(int code, String openId, String nick);

    void onFailure(int code, String msg);
}
