/*
 * Generic response envelope: a string code, an info message and a typed payload.
 */
package com.app.duolaimi.base.bean

class BaseBean<T>{
    var code: String? = null
    var info: String? = null
    var data: T? = null
}
