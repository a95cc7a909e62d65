/*
 * Wraps a nullable list of PartTimeItemBean; the argument has no default, so it must be passed.
 */
package com.app.duolaimi.business.main.bean

data class PartTimeBean (
        var list:List<PartTimeItemBean>?
)
