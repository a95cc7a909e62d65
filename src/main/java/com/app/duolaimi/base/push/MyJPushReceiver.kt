/*
 * Subclasses the JPush message receiver without overriding anything, keeping library defaults.
 */
package com.app.duolaimi.base.push

import cn.jpush.android.service.JPushMessageReceiver

class MyJPushReceiver : JPushMessageReceiver()
