/*
 * Reads and writes the agreement flag, user info, search history words and go_guide string in the
 * application's default SharedPreferences. Writes use apply(), so they are queued asynchronously.
 * Setters store an empty string for null, so the string getters return null only when a key was
 * never written.
 */
package com.app.duolaimi.utils

import android.content.Context
import android.preference.PreferenceManager
import com.app.duolaimi.business.MyApplication

class SPUtils {

    companion object {
        fun setAgreeProxy(agree: Boolean) {
            //将数据保存到本地
            PreferenceManager.getDefaultSharedPreferences(MyApplication.application).edit()
                    .putBoolean("agree_proxy", agree).apply()
        }

        /**
         * 返回用户是都阅读并同意 东来觅的相关协议
         */
        fun isAgreeProxy(): Boolean {
            // Defaults to false until setAgreeProxy has stored a value.
            return PreferenceManager.getDefaultSharedPreferences(MyApplication.application).getBoolean("agree_proxy", false)
        }

        fun setUserInfo(userInfo: String?) {
            // Passing null stores an empty string rather than removing the key.
            PreferenceManager.getDefaultSharedPreferences(MyApplication.application).edit()
                    .putString("user_info", userInfo ?: "").apply()
        }

        fun getUserInfo(): String? {
            return PreferenceManager.getDefaultSharedPreferences(MyApplication.application).getString("user_info", null)
        }

        /**
         * 获取历史搜索词
         */
        fun getHistoryWords(): String? {
            return PreferenceManager.getDefaultSharedPreferences(MyApplication.application).getString("history_word", null)
        }

        /**
         * 设置历史搜索词
         */
        fun setHistoryWords(history: String?) {
            PreferenceManager.getDefaultSharedPreferences(MyApplication.application).edit()
                    .putString("history_word", history ?: "").apply()
        }

        /**
         * 保存 go_guide 的值
         */
        fun setGoGuide(guide: String?) {
            PreferenceManager.getDefaultSharedPreferences(MyApplication.application).edit()
                    .putString("go_guide", guide ?: "").apply()
        }

        /**
         * 读取 go_guide 的值
         */
        fun getGoGuide(): String? {
            return PreferenceManager.getDefaultSharedPreferences(MyApplication.application).getString("go_guide", null)
        }
    }
}
