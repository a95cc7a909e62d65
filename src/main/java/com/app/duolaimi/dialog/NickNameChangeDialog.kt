/*
 * Shows an edit dialog that changes either the user's nickname or WeChat ID, depending on
 * dialogType. A text watcher keeps content in step with the input and enables the commit button
 * only while it holds text. The commit handler posts content and the user id to the server. On
 * success it copies the value into the cached userInfo, shows the server's info text, broadcasts
 * an EventBus event and closes. The watcher must be registered before the field is prefilled so
 * that the prefill reaches content.
 */
package com.app.duolaimi.dialog

import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.app.duolaimi.R
import com.app.duolaimi.base.bean.BaseBean
import com.app.duolaimi.base.bean.MessageEvent
import com.app.duolaimi.base.net.JsonCallback
import com.app.duolaimi.base.net.NetworkManager
import com.app.duolaimi.business.MyApplication
import com.app.duolaimi.utils.TextWatcherImpl
import com.app.duolaimi.utils.ToastUtil
import org.greenrobot.eventbus.EventBus

/**
 * 昵称修改dialog
 *
 */
class NickNameChangeDialog(
    context: Context,
    dialogType: String? = DIALOG_NICK
) : Dialog(context, R.style.Theme_CustomDialog) {
    companion object {
        const val DIALOG_NICK = "dialog_nick"
        const val DIALOG_WECHAT = "dialog_wechat"
    }
    /**
     * Latest text of the input, written only by the watcher and read by both commit handlers and
     * their success callbacks; it stays null until the field first changes.
     */
    var content: String?=null
    init {
        setContentView(R.layout.dialog_nick)
        val dialogWindow = this.window
        val wlp = dialogWindow?.attributes
        wlp?.width = WindowManager.LayoutParams.MATCH_PARENT
        wlp?.height = WindowManager.LayoutParams.WRAP_CONTENT
        dialogWindow?.attributes = wlp
        // Outside touches do not close the dialog; the close icon or a successful commit does.
        setCanceledOnTouchOutside(false)
        findViewById<EditText>(R.id.et_nick).addTextChangedListener(object :
            TextWatcherImpl() {
            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
                content = s?.toString()
                // Empty or null text disables commit, so no empty value can be sent from the UI;
                // whitespace such as a single space still counts as text and enables it.
                findViewById<Button>(R.id.btn_commit).isEnabled = !content.isNullOrEmpty()
            }
        })
        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            dismiss()
        }

        // A null or unknown dialogType matches neither branch, leaving the field unfilled and the
        // commit button without a click handler.
        if (DIALOG_NICK == dialogType){
            val etNick: EditText = findViewById(R.id.et_nick)
            val userInfo = MyApplication.application.userInfo
            etNick.apply {
                // setText fires the watcher registered above, so content and the button state
                // already reflect the prefilled nickname before any typing.
                etNick.setText(userInfo?.nickname)
                // Puts the cursor after the prefilled text, e.g. nickname "Tom" gives 3; a missing
                // nickname gives 0.
                setSelection(userInfo?.nickname?.length?:0)
            }
            findViewById<Button>(R.id.btn_commit).setOnClickListener {
                val param = HashMap<String,String>().apply {
                    val userInfo = MyApplication.application.userInfo
                    put("user_id", userInfo?.id?:"")
                    put("nickname", content?:"")
                }
                NetworkManager.post(
                    "/DM_UserCenter/UpdateNickName",
                    param,
                    object : JsonCallback<BaseBean<Any>>() {
                        override fun onSuccess(t: BaseBean<Any>?) {
                            super.onSuccess(t)
                            // The cached profile changes only in this success path, and before the
                            // event is posted, so listeners of NickNameChangedSuccess read the new
                            // nickname.
                            MyApplication.application.userInfo?.apply {
                                this.nickname=content
                            }
                            ToastUtil.showToast(t?.info)
                            EventBus.getDefault().post(MessageEvent.create("NickNameChangedSuccess"))
                            dismiss()
                        }
                    })
            }
        }else if(DIALOG_WECHAT == dialogType){
            // The extra message view is made visible only in WeChat mode.
            findViewById<TextView>(R.id.tv_message).visibility = View.VISIBLE

            val etNick: EditText = findViewById(R.id.et_nick)
            etNick.hint =context.getString(R.string.string_key321)
            val userInfo = MyApplication.application.userInfo
            etNick.apply {
                // Same prefill order as the nickname branch: the watcher copies the existing
                // WeChat ID into content and enables commit when it is non-empty.
                etNick.setText(userInfo?.mywechat)
                setSelection(userInfo?.mywechat?.length?:0)
            }
            findViewById<Button>(R.id.btn_commit).setOnClickListener {
                val param = HashMap<String,String>().apply {
                    val userInfo = MyApplication.application.userInfo
                    // This endpoint takes capitalized keys, unlike the nickname endpoint.
                    put("User_ID", userInfo?.id?:"")
                    put("MyWeChat", content?:"")
                }
                NetworkManager.post(
                    "/DM_UserCenter/UpdateWeChatID",
                    param,
                    object : JsonCallback<BaseBean<Any>>() {
                        override fun onSuccess(t: BaseBean<Any>?) {
                            super.onSuccess(t)
                            MyApplication.application.userInfo?.apply {
                                this.mywechat=content
                            }
                            ToastUtil.showToast(t?.info)
                            EventBus.getDefault().post(MessageEvent.create("WeChatChangedSuccess"))
                            dismiss()
                        }
                    })
            }
        }
    }

}
