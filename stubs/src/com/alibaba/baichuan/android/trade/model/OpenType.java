/*
 * Stand-in for Alibaba Baichuan's OpenType (not served by Maven): open a trade page in the native
 * client.
 */
package com.alibaba.baichuan.android.trade.model;

public enum OpenType {
    Native
}
