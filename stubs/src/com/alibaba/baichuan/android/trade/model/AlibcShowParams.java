/*
 * Stand-in for Alibaba Baichuan's AlibcShowParams (not served by Maven): how a trade page is to be
 * shown, as the app sets it.
 */
package com.alibaba.baichuan.android.trade.model;

import com.alibaba.baichuan.trade.biz.applink.adapter.AlibcFailModeType;

public class AlibcShowParams {
    public OpenType openType;
    public String clientType;
    public String backUrl;
    public AlibcFailModeType nativeOpenFailedMode;
}
