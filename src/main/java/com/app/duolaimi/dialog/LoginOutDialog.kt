/*
 * A logout confirmation sheet anchored to the bottom of the screen. Confirming clears the user
 * session and broadcasts a logout event, while cancelling just closes the sheet.
 */
package com.app.duolaimi.dialog

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.WindowManager
import android.widget.TextView
import com.app.duolaimi.R
import com.app.duolaimi.base.bean.MessageEvent
import com.app.duolaimi.business.MyApplication
import com.app.duolaimi.utils.SPUtils
import org.greenrobot.eventbus.EventBus

class LoginOutDialog(context: Context) : Dialog(context, R.style.bottomDialog) {


    init {
        setContentView(R.layout.dialog_logout)
        setCanceledOnTouchOutside(true)
        window?.attributes?.apply {
            gravity = Gravity.BOTTOM
            width = WindowManager.LayoutParams.MATCH_PARENT
            height = WindowManager.LayoutParams.WRAP_CONTENT
        }
        // The in-memory login flag, the cached user info and the stored user info are all cleared
        // before the LogOut event is posted. Subscribers that react to the event therefore already
        // see a logged-out state.
        findViewById<TextView>(R.id.tv_logout).setOnClickListener {
            MyApplication.application.isLogin = false
            MyApplication.application.userInfo = null
            SPUtils.setUserInfo("")
            dismiss()
            EventBus.getDefault().post(MessageEvent().apply {
                type = "LogOut"
            })
        }


        findViewById<TextView>(R.id.tv_cancel).setOnClickListener{
            dismiss()
        }

    }

}
