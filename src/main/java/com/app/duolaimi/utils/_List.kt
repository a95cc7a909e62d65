/*
 * Index lookup that returns null, instead of throwing, when the list is null or the position lies
 * outside 0 until size.
 */
package com.app.duolaimi.utils

/**
 * FileName：_List
 * Description：List的工具扩展方法
 */
fun <T> List<T>?.getSafeItem(position: Int):T?{
    this?.let {
        val size = it.size
        if (position < 0 || size <= position){
            return null
        }
        return it[position]
    }
    return null
}
