/*
 * Wraps a nullable list of LiveBean; the argument has no default, so it must be passed.
 */
package com.app.duolaimi.business.main.bean

data class LiveLiveBean (
    var list:List<LiveBean>?
)
