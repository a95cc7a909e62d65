/*
 * Collects a real name and an 11-character phone value, then submits them as Alipay account
 * details. Two text watchers each store their own field and recompute the same enable rule,
 * because either field may be the last one edited. On success, the cached user info is updated, an
 * event is broadcast and the screen closes.
 */
package com.app.duolaimi.business.setting

import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import com.app.duolaimi.R
import com.app.duolaimi.base.bean.BaseBean
import com.app.duolaimi.base.bean.MessageEvent
import com.app.duolaimi.base.net.JsonCallback
import com.app.duolaimi.base.net.NetworkManager
import com.app.duolaimi.business.BaseActivity
import com.app.duolaimi.business.MyApplication
import com.app.duolaimi.utils.TextWatcherImpl
import com.app.duolaimi.utils.ToastUtil
import com.lzy.okgo.model.Response
import org.greenrobot.eventbus.EventBus

class AlipayBindActivity : BaseActivity() {

    private var name: String? = null
    private var phone: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_alipay_bind)
        findViewById<EditText>(R.id.et_name).addTextChangedListener(object : TextWatcherImpl() {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                name = s?.toString()
                // The button is enabled only when the name is non-empty and the phone is exactly
                // 11 characters. For example, a 10-character phone keeps the button disabled
                // whatever the name is. Only the length is checked, so any 11 characters pass.
                findViewById<Button>(R.id.btn_bind).isEnabled = !name.isNullOrEmpty()
                        && !phone.isNullOrEmpty() && phone?.length == 11
            }
        })

        findViewById<EditText>(R.id.et_phone).addTextChangedListener(object : TextWatcherImpl() {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                phone = s?.toString()
                // This repeats the rule in the name watcher, so the state stays correct whichever
                // field changes.
                findViewById<Button>(R.id.btn_bind).isEnabled = !name.isNullOrEmpty()
                        && !phone.isNullOrEmpty() && phone?.length == 11
            }
        })

        findViewById<Button>(R.id.btn_bind).setOnClickListener {
            bindAlipay()
        }
    }

    private fun bindAlipay() {
        val params = HashMap<String, String>()
        params["user_id"] = MyApplication.application.userInfo?.id ?: ""
        // The phone value is sent as the account under "zfb", and the same value is cached as zfb
        // on success.
        params["zfb"] = phone ?: ""
        params["realname"] = name ?: ""
        NetworkManager.post(
            "/DM_UserCenter/UpdateZFBInfo",
            params,
            object : JsonCallback<BaseBean<Any>>() {
                override fun onSuccess(t: BaseBean<Any>?) {
                    super.onSuccess(t)
                    // The cache is written before the event is posted, so receivers that read
                    // userInfo see the new account and name.
                    MyApplication.application.userInfo?.zfb = phone
                    MyApplication.application.userInfo?.realname = name
                    EventBus.getDefault()
                        .post(MessageEvent.create("BindAlipayAccountSuccess"))
                    ToastUtil.showToast(t?.info)
                    finish()
                }

                override fun onError(response: Response<BaseBean<Any>>?) {
                    super.onError(response)
                }
            })
    }
}
