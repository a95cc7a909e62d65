/*
 * Stand-in for Alibaba Baichuan's AlibcTaokeParams (not served by Maven): the rebate (taoke)
 * parameters of a trade page, as the app sets them.
 */
package com.alibaba.baichuan.trade.biz.core.taoke;

public class AlibcTaokeParams {
    public String pid;
    public String adzoneid;

    public AlibcTaokeParams(String pid, String unionId, String subPid) {
        this.pid = pid;
    }
}
