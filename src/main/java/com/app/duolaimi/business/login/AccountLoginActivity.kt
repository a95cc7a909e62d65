/*
 * Signs a user in with phone number and password: two text watchers copy the fields into phone and
 * pwd and re-evaluate the submit button on every keystroke, while a checkbox image must be
 * selected before a submit click reaches login. On success, login marks the application as logged
 * in, stores the returned user info, sets RESULT_OK, broadcasts a LoginSuccess event and finishes.
 * The activity registers with the default EventBus in onCreate and unregisters in onDestroy, so
 * onMessageReceive can close it when a login or registration elsewhere succeeds. Other links open
 * the code-login, password-reset and registration screens.
 */
package com.app.duolaimi.business.login

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import com.app.duolaimi.R
import com.app.duolaimi.base.bean.BaseBean
import com.app.duolaimi.base.bean.MessageEvent
import com.app.duolaimi.base.net.JsonCallback
import com.app.duolaimi.base.net.NetworkManager
import com.app.duolaimi.business.BaseActivity
import com.app.duolaimi.business.MyApplication
import com.app.duolaimi.business.login.bean.UserInfoBean
import com.app.duolaimi.utils.TextWatcherImpl
import com.app.duolaimi.utils.ToastUtil
import com.app.duolaimi.utils.setUserProtocolText
import com.lzy.okgo.model.Response
import kotlinx.android.synthetic.main.activity_account.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class AccountLoginActivity : BaseActivity() {

    /**
     * Latest text of the phone field; it stays null until the first text change, and login then
     * sends it as an empty string.
     */
    private var phone: String? = null
    private var pwd: String? = null
    /**
     * Whether the password is currently readable; it starts false, matching a masked field.
     */
    private var showPwd: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_account)
        // This registration pairs with the unregister in onDestroy; without it onMessageReceive
        // would never be called.
        EventBus.getDefault().register(this)

        et_phone.addTextChangedListener(object : TextWatcherImpl() {

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                super.onTextChanged(s, start, before, count)
                phone = s?.toString()
                checkCommitEnable()
            }

        })

        et_password.addTextChangedListener(object : TextWatcherImpl() {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                super.onTextChanged(s, start, before, count)
                pwd = s?.toString()
                checkCommitEnable()
            }
        })

        iv_check.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The view's own selected flag holds the agreement state; the image is swapped
                // before the flag is flipped, so this test reads the old state.
                if (!iv_check.isSelected) {
                    iv_check.setImageResource(R.mipmap.icon_check)
                } else {
                    iv_check.setImageResource(R.mipmap.icon_uncheck)
                }

                iv_check.isSelected = !iv_check.isSelected
                checkCommitEnable()
            }
        })

        tv_verify_code.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                startActivity(Intent(this@AccountLoginActivity, PhoneLoginActivity::class.java))
            }
        })

        tv_forget_password.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                startActivity(Intent(this@AccountLoginActivity, ChangePasswordActivity::class.java))
            }
        })

        btn_commit.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Agreement is enforced here rather than in checkCommitEnable, so an enabled
                // button can still be refused with a toast.
                if (!iv_check.isSelected) {
                    ToastUtil.showToast("请同意哆来米用户协议!")
                    return
                }
                login()
            }
        })

        tv_register.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                startActivity(Intent(this@AccountLoginActivity, RegisteredActivity::class.java))
            }
        })

        iv_pwd.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // True means the field is readable now, so this branch masks it again; for
                // example, the first tap runs with showPwd false, switches to plain text and sets
                // showPwd to true.
                if (showPwd) {
                    et_password.transformationMethod = PasswordTransformationMethod.getInstance()
                    iv_pwd.setImageResource(R.mipmap.icon_hide_pwd)
                } else {
                    et_password.transformationMethod = HideReturnsTransformationMethod.getInstance()
                    iv_pwd.setImageResource(R.mipmap.icon_show_pwd)
                }
                showPwd = !showPwd
            }
        })

        tv_protocol.setUserProtocolText()
    }

    private fun login() {
        val map = HashMap<String, String>()
        map["Phone"] = phone ?: ""
        map["Pwd"] = pwd ?: ""

        NetworkManager.post("/DM_UserCenter/DM_Login", map, object : JsonCallback<BaseBean<UserInfoBean>>() {
            override fun onSuccess(t: BaseBean<UserInfoBean>?) {
                super.onSuccess(t)
                // The server's info text is shown as is, and setUserInfo receives the data even
                // when it is null.
                ToastUtil.showToast(t?.info)
                MyApplication.getApplication().isLogin = true
                MyApplication.getApplication().userInfo = t?.data
                setResult(Activity.RESULT_OK, Intent())
                // Subscribers to MessageEvent can close on this type, and this activity is still
                // registered at this point, so it receives the event too.
                EventBus.getDefault().post(MessageEvent.create("LoginSuccess"))
                finish()
            }

            override fun onError(response: Response<BaseBean<UserInfoBean>>?) {
                super.onError(response)
            }
        })
    }

    // Enabled once a password is entered and the phone number has 11 digits
    private fun checkCommitEnable() {
        btn_commit.isEnabled = pwd?.isNotEmpty() == true && phone?.length == 11
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageReceive(event: MessageEvent?) {
        // The comparisons are written constant-first, so a null event or null type simply fails to
        // match and the screen stays open.
        if ("RegisterSuccess" == event?.type ||
            "LoginSuccess" == event?.type
        ) {
            finish()
        }
    }
}
