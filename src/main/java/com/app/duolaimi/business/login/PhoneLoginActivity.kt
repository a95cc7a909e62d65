/*
 * First step of the SMS-code login: collects an 11-character phone number and, once the user
 * agreement is ticked, opens VerifyCodeActivity with the phone and the "phoneLogin" origin; that
 * screen requests the code (type "3") and logs in. This screen stays subscribed to EventBus for its
 * whole lifetime, so the "LoginSuccess" posted at the end of the flow closes it.
 */
package com.app.duolaimi.business.login

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.app.duolaimi.R
import com.app.duolaimi.base.bean.MessageEvent
import com.app.duolaimi.business.BaseActivity
import com.app.duolaimi.utils.TextWatcherImpl
import com.app.duolaimi.utils.ToastUtil
import com.app.duolaimi.utils.setUserProtocolText
import kotlinx.android.synthetic.main.activity_phone_login.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 手机验证码登录
 */
class PhoneLoginActivity : BaseActivity() {

    private var phone: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_phone_login)

        EventBus.getDefault().register(this)

        et_phone.addTextChangedListener(object : TextWatcherImpl() {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                phone = s?.toString()
                checkCommitEnable()
            }
        })

        iv_check.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (!iv_check.isSelected) {
                    iv_check.setImageResource(R.mipmap.icon_check)
                } else {
                    iv_check.setImageResource(R.mipmap.icon_uncheck)
                }
                iv_check.isSelected = !iv_check.isSelected
                checkCommitEnable()
            }
        })

        btn_commit.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (!iv_check.isSelected) {
                    ToastUtil.showToast("请同意哆来米用户协议!")
                    return
                }
                // VerifyCodeActivity sends the code request itself when it opens.
                startActivity(Intent(this@PhoneLoginActivity, VerifyCodeActivity::class.java).apply {
                    putExtra("comeFrom", VerifyCodeActivity.ComeFromPhoneLogin)
                    putExtra("phone", phone)
                })
            }
        })

        tv_protocol.setUserProtocolText()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    // Only the length is checked, as on the other login screens.
    private fun checkCommitEnable() {
        btn_commit.isEnabled = phone?.length ?: 0 == 11
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageReceive(event: MessageEvent?) {
        if ("LoginSuccess" == event?.type) {
            finish()
        }
    }
}
