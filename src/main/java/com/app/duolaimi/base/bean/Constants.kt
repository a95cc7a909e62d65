/*
 * Shared compile-time constants: request codes, route name strings, a chat SDK key and platform
 * identifiers.
 */
package com.app.duolaimi.base.bean

const val REQUEST_CODE_CHOOSE = 0x110


const val Route_TaskCenter = "renwuzhongxin"
const val Route_Integral = "jifenduihuan"
const val Route_99 = "99zhuanqu"
const val Route_chaojiquan = "chaojiquan"
const val Route_Live = "zhibojian"
const val Route_JD = "jingdong"
const val Route_Pdd = "pinduoduo"

const val MESSAGE_SDK_ALIPAY = 0x111 // 调用支付宝的sdk 请求码

//融云KEY
const val RONG_CLOUND_KEY = "YOUR_RONG_CLOUD_APP_KEY"


/**
 * Each platform identifier's string value equals its own constant name.
 */
const val Platform_TB ="Platform_TB"
const val Platform_PDD =  "Platform_PDD"
const val Platform_JD =  "Platform_JD"
