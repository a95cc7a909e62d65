/*
 * Shows a short toast through the application context, so callers need no Activity.
 */
package com.app.duolaimi.utils

import android.widget.Toast
import com.app.duolaimi.business.MyApplication

/**
 * FileName：ToastUtil
 * Description：弹出Toast的工具类
 */
class ToastUtil {
    companion object{
        /**
         * 弹出Toast
         */
        fun showToast(message: String?){
            // Null or empty messages are dropped silently, so no blank toast ever appears.
            message?.let {
                if (it.isNotEmpty()){
                    Toast.makeText(MyApplication.application, it, Toast.LENGTH_SHORT).show()
                }
            }
        }
    }
}
