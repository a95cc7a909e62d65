/*
 * Subclasses the JPush common service with no overrides, keeping library defaults.
 */
package com.app.duolaimi.base.push

import cn.jpush.android.service.JCommonService

class MyJPushService : JCommonService()
