/*
 * Measures and empties the app's internal and external cache directories. Sizing and clearing walk
 * the same list from cacheDirs, so a missing external cache is skipped.
 */
package com.app.duolaimi.utils

import android.content.Context
import java.io.File

/**
 * 缓存大小统计与清理，范围是应用的内部缓存目录和外部缓存目录
 */
object DataCleanManager {

    /** 缓存总大小，格式化为 0K、12.50K、3.20M、1.05G 这样的文字 */
    fun getTotalCacheSize(context: Context): String {
        val size = getTotalCacheSizeLong(context)
        if (size == 0L) return "0K"
        val kb = size / 1024.0
        return when {
            // Example: 1,572,864 bytes is 1536.0 KB, which is not under 1024, so it prints as
            // 1.50M.
            kb < 1024 -> String.format("%.2fK", kb)
            kb < 1024 * 1024 -> String.format("%.2fM", kb / 1024)
            else -> String.format("%.2fG", kb / 1024 / 1024)
        }
    }

    /** 缓存总大小（字节） */
    fun getTotalCacheSizeLong(context: Context): Long =
        cacheDirs(context).sumOf { dir -> dir.walkBottomUp().filter { it.isFile }.sumOf { it.length() } }

    /** 删除缓存目录里的全部内容，目录本身保留 */
    fun clearAllCache(context: Context) {
        cacheDirs(context).forEach { dir -> dir.listFiles()?.forEach { it.deleteRecursively() } }
    }

    private fun cacheDirs(context: Context): List<File> = listOfNotNull(context.cacheDir, context.externalCacheDir)
}
