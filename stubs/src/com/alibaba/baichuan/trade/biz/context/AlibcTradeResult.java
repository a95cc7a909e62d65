/*
 * Stand-in for Alibaba Baichuan's AlibcTradeResult (not served by Maven): the result handed to
 * AlibcTradeCallback.onTradeSuccess. It carries no payment: none is ever made here.
 */
package com.alibaba.baichuan.trade.biz.context;

public class AlibcTradeResult {
}
