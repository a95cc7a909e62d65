/*
 * Stand-in for Alibaba Baichuan's AlibcFailModeType (not served by Maven): what to do when the
 * native client cannot open a page (here: go to the browser).
 */
package com.alibaba.baichuan.trade.biz.applink.adapter;

public enum AlibcFailModeType {
    AlibcNativeFailModeJumpBROWER
}
