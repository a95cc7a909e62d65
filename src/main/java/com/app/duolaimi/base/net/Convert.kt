package com.app.duolaimi.base.net

import com.google.gson.Gson
import java.lang.reflect.Type

/**
 * FileName：Convert
 * Description：Gson 的 JSON 转换工具
 */
object Convert {
    private val gson = Gson()

    fun toJson(src: Any?): String = gson.toJson(src)

    fun toJson(src: Any?, type: Type): String = gson.toJson(src, type)

    /** Null for a null or empty string, as Gson gives. */
    fun <T> fromJson(json: String?, clazz: Class<T>): T = gson.fromJson(json, clazz)

    fun <T> fromJson(json: String?, type: Type): T = gson.fromJson(json, type)
}
