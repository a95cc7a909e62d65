/*
 * Collects an 11-character phone number and, once the user protocol is accepted, opens
 * VerifyCodeActivity with the phone and a "register" origin marker. It stays subscribed to
 * EventBus for its whole lifetime, so a "RegisterSuccess" event posted later in the flow closes
 * it.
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
import kotlinx.android.synthetic.main.activity_registered.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 *
 * @ProjectName:    DuoLaiMi
 * @Description:    手机号注册
 */
class RegisteredActivity : BaseActivity() {

    private var phone: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_registered)

        // Registered here and unregistered in onDestroy, so the subscription lasts while this
        // screen sits behind later steps.
        EventBus.getDefault().register(this)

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
                // The button can be enabled without agreement, so this check blocks navigation and
                // shows a toast instead.
                if (!iv_check.isSelected) {
                    ToastUtil.showToast("请同意哆来米用户协议!")
                    return
                }
                startActivity(Intent(this@RegisteredActivity, VerifyCodeActivity::class.java).apply {
                    putExtra("comeFrom", "register")
                    // The latest field text, which is exactly 11 characters here because the
                    // button is enabled only then.
                    putExtra("phone", phone)
                })
            }
        })


        et_registered.addTextChangedListener(object : TextWatcherImpl() {

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                phone = s?.toString()
                checkCommitEnable()
            }
        })

        tv_protocol.setUserProtocolText()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * 检查注册按钮是否可以点击
     */
    private fun checkCommitEnable() {
        // Only length is compared, not content. For example, "12345678901" enables the button,
        // while 10 or 12 characters or an untouched field (null, treated as 0) disable it.
        btn_commit.isEnabled = phone?.length ?: 0 == 11
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageReceive(message: MessageEvent?) {
        // Null events and other types are ignored.
        if ("RegisterSuccess" == message?.type) {
            //注册成功
            finish()
        }
    }
}
