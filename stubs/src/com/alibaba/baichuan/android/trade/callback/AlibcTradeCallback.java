/*
 * Stand-in for Alibaba Baichuan's AlibcTradeCallback (not served by Maven): the answer to
 * AlibcTrade.openByUrl.
 */
package com.alibaba.baichuan.android.trade.callback;

import com.alibaba.baichuan.trade.biz.context.AlibcTradeResult;

public interface AlibcTradeCallback {
    void onTradeSuccess(AlibcTradeResult tradeResult);

    void onFailure(int code, String msg);
}
