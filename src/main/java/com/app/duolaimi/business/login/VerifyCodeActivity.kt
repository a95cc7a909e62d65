/*
 * Verifies a phone number by SMS code: on creation it asks the server to send a code for the phone
 * passed in the intent, with a request type chosen by where the user came from. The reply stores a
 * message ID and a new-user flag, which later requests reuse. Entering a complete code enables the
 * commit button. Committing requires the agreement checkbox, then either passes phone, message ID
 * and code to the invite-code screen or logs in directly. The screen listens on EventBus from
 * onCreate to onDestroy and closes itself when a registration success event arrives.
 */
package com.app.duolaimi.business.login

import android.content.Intent
import android.os.Bundle
import com.app.duolaimi.R
import com.app.duolaimi.base.bean.BaseBean
import com.app.duolaimi.base.bean.MessageEvent
import com.app.duolaimi.base.net.JsonCallback
import com.app.duolaimi.base.net.NetworkManager
import com.app.duolaimi.business.BaseActivity
import com.app.duolaimi.business.MyApplication
import com.app.duolaimi.business.login.bean.UserInfoBean
import com.app.duolaimi.business.login.bean.VerifyCodeBean
import com.app.duolaimi.utils.ToastUtil
import com.app.duolaimi.utils.setUserProtocolText
import com.lzy.okgo.model.Response
import kotlinx.android.synthetic.main.activity_verifycode.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class VerifyCodeActivity : BaseActivity() {

    /**
     * Values expected in the "comeFrom" extra; they pick both the code type requested and what
     * commit does.
     */
    companion object {
        const val ComeFromRegister = "register"
        const val ComeFromPwdChanged = "pwdChanged"
        const val ComeFromPhoneLogin = "phoneLogin"
    }

    private var phone: String? = null
    private var comeFrom: String? = null

    /**
     * Set by the code input's listener and the only input to the commit button's enabled state.
     */
    private var verifyCodeEnable = false
    private var verifyCode: String? = null
    /**
     * Filled by the verification reply and null until it arrives; sent along with the code so the
     * server can match the two.
     */
    private var smsMessageID: String? = null
    private var isNewUser = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_verifycode)

        // Registered before any request starts so that a "RegisterSuccess" event posted by a later
        // screen can close this one.
        EventBus.getDefault().register(this)

        phone = intent.getStringExtra("phone") ?: ""
        comeFrom = intent.getStringExtra("comeFrom") ?: ""

        tv_content.text = getString(R.string.string_key11, phone)

        getVerifyCode()

        // The agreement state lives in iv_check.isSelected rather than in a field, and it is only
        // checked when the button is clicked.
        btn_commit.setOnClickListener {
            if (!iv_check.isSelected) {
                ToastUtil.showToast("请同意哆来米用户协议!")
                return@setOnClickListener
            }
            doNextStep()
        }
        // The icon is swapped from the old state before isSelected is flipped, so the icon shown
        // always matches the new state.
        iv_check.setOnClickListener {
            if (!iv_check.isSelected) {
                iv_check.setImageResource(R.mipmap.icon_check)
            } else {
                iv_check.setImageResource(R.mipmap.icon_uncheck)
            }
            iv_check.isSelected = !iv_check.isSelected

            checkCommitEnable()
        }

        verify_code.onVerifyCodeChangedListener = { verifyCode, enable ->
            this@VerifyCodeActivity.verifyCode = verifyCode
            this@VerifyCodeActivity.verifyCodeEnable = enable

            checkCommitEnable()
        }

        tv_protocol.setUserProtocolText()
    }

    private fun checkCommitEnable() {
        btn_commit.isEnabled = verifyCodeEnable
    }

    /**
     * Only the register and phone-login origins act on commit; any other origin leaves the screen
     * as it is.
     */
    private fun doNextStep() {
        //跳转邀请码页面
        if (ComeFromRegister == comeFrom) {
            val intent = Intent(this, InviteCodeActivity::class.java)
            intent.putExtra("phone", phone)
            intent.putExtra("smsmessageid", smsMessageID)
            intent.putExtra("verifycode", verifyCode)
            startActivity(intent)
        } else if (ComeFromPhoneLogin == comeFrom) {
            //通过手机验证码登录
            loginByPhoneVerifyCode()
        }
    }

    /**
     * Reuses smsMessageID and isNewUser from the earlier code request; a commit made before that
     * reply sends empty and false values.
     */
    private fun loginByPhoneVerifyCode() {
        val params = hashMapOf<String, Any>()
        params["Phone"] = phone ?: ""
        params["VerifiCode"] = verifyCode ?: ""
        params["IsNewUser"] = isNewUser
        // This path asks for no invite code, so none is sent.
        params["ParentInviteCode"] = ""
        params["SmsMessageID"] = smsMessageID ?: ""
        NetworkManager.post(
            "/DM_UserCenter/DM_LoginByPhone",
            params,
            object : JsonCallback<BaseBean<UserInfoBean>>() {
                override fun onSuccess(t: BaseBean<UserInfoBean>?) {
                    super.onSuccess(t)

                    // On success, the user info and login flag are stored app-wide and
                    // "LoginSuccess" is broadcast to other screens before this one closes.
                    MyApplication.getApplication().userInfo = t?.data
                    MyApplication.getApplication().isLogin = true

                    EventBus.getDefault().post(MessageEvent.create("LoginSuccess"))

                    ToastUtil.showToast(t?.info)

                    this@VerifyCodeActivity.finish()
                }

                override fun onError(response: Response<BaseBean<UserInfoBean>>?) {
                    super.onError(response)
                }
            })
    }

    private fun getVerifyCode() {
        // Maps origin to the server's type: register gives "1", pwdChanged "2", phoneLogin "3",
        // and anything else an empty string.
        val type = when (comeFrom) {
            ComeFromRegister -> {
                "1"
            }
            ComeFromPwdChanged -> {
                "2"
            }
            ComeFromPhoneLogin -> {
                "3"
            }
            else -> {
                ""
            }
        }
        val params = hashMapOf<String, Any>()
        params["Phone"] = phone ?: ""
        params["Type"] = type
        NetworkManager.post(
            "/DM_UserCenter/GetVerification",
            params,
            object : JsonCallback<BaseBean<VerifyCodeBean>>() {
                override fun onSuccess(t: BaseBean<VerifyCodeBean>?) {
                    super.onSuccess(t)
                    smsMessageID = t?.data?.msgid
                    // A reply without data leaves the user treated as existing, because the flag
                    // defaults to false.
                    isNewUser = t?.data?.IsNewUser ?: false
                    ToastUtil.showToast("验证码已发送")
                }

                override fun onError(response: Response<BaseBean<VerifyCodeBean>>?) {
                    super.onError(response)
                }
            })
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Runs on the main thread because finish() acts on the activity.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageReceive(event: MessageEvent?) {
        if ("RegisterSuccess" == event?.type) {
            finish()
        }
    }
}
