/*
 * Holds one user's account fields as nullable values, sorts the user into a level tier from the
 * userlevel code, and shows zfb with its middle characters masked.
 */
package com.app.duolaimi.business.login.bean

import com.app.duolaimi.R
import com.app.duolaimi.business.MyApplication

data class UserInfoBean(
    var accountprice: String?,
    var address: Any?,
    var appid: String?,
    var city: String?,
    var createtime: String?,
    var down: String?,
    var facecard: Any?,
    var frontcard: Any?,
    var headpic: String?,
    var id: String?,
    var identitycard: Any?,
    var integral: String?,
    var invitecode: String?,   //自己的邀请码
    var isenable: String?,
    var isreal: String?,
    var isvoice: String?,
    var jd_pid: Any?,
    var jd_site: Any?,
    var mywechat: String?,
    var nickname: String?,
//    0普通用户1vip用户
    var partners: String?,
//    1被邀请0伙伴
    var partnersstatus: String?,
    var pdd_pid: Any?,
    var phone: String?,
    var province: String?,
    var pwd: String?,
    var realname: Any?,
    var tb_orderrelationid: Any?,
    var tb_pid: Any?,
    var tb_relationid: Any?,
    var token: String?,
    var updatetime: Any?,
    var userlevel: String?,   //0普通用户1渠道商2代理商
    var zfb: String?,
    var currentmontheffect: String?,
    var currentmonthreceiveeffect: String?,
    var upmonthreceiveeffect: String?,
    var rongcloud_token: String?,
    var tb_nickname: String?,
) {

//    当前用户是否是低级用户
    fun lowUser():Boolean{
        // Comparing the literal first makes this null-safe; a null or unknown level such as "3"
        // makes both lowUser and highUser return false.
        return  "0" == userlevel || "1" == userlevel
    }
    //    当前用户是否是高级用户
    fun highUser():Boolean{
        return  "2" == userlevel
    }

    /**
     * Recomputed on every read; only values longer than 10 characters are masked, so shorter ones
     * are shown in full.
     */
    val zfbEncryptionData: String? get() {
        if (null != zfb && zfb!!.isNotEmpty() && zfb!!.length > 10){
            val builder = StringBuilder()
            for (i in zfb!!.indices) {
                // Keeps the first three and last three characters; for example, an 11-character
                // "abcdefghijk" masks indices 3 to 7, giving "abc*****ijk".
                if (i > 2 && i < zfb!!.length - 3) {
                    builder.append("*")
                } else {
                    builder.append(zfb!![i])
                }
            }
            return builder.toString()
        }else{
            return if (null != zfb && zfb!!.isNotEmpty()){
                zfb
            }else{
                // Null or empty zfb falls back to a string resource looked up through the
                // application context.
                MyApplication.application.getString(R.string.string_key278)
            }
        }

    }
}
