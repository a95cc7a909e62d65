/*
 * Wraps a nullable list of WithdrawRecordItemBean entries, so callers must check it for null.
 */
package com.app.duolaimi.business.main.bean

data class WithdrawRecordBean(
    var list: List<WithdrawRecordItemBean>?
){

}
