/*
 * Holds the log tag used by RongCloudManager's connect callbacks.
 */
@file:JvmName("RongCloudManagerKt")

package com.app.duolaimi.business.im

const val RongTag = "RongCloudManager"
