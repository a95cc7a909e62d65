/*
 * Resets a password through SMS verification: four text watchers copy phone, code, new password
 * and confirmation into fields and re-run checkCommitEnable after each change. Tapping tv_verify
 * calls getVerifyCode, and its success stores the message id and new-user flag returned by the
 * server. changePassword later sends that id with the phone, code and new password. The submit
 * button calls changePassword only when the agreement image is selected, and a successful reset
 * shows the server message and finishes the activity. Two eye icons toggle masking of the new and
 * confirmation password fields independently.
 */
package com.app.duolaimi.business.login

import android.os.Bundle
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import com.app.duolaimi.R
import com.app.duolaimi.base.bean.BaseBean
import com.app.duolaimi.base.net.JsonCallback
import com.app.duolaimi.base.net.NetworkManager
import com.app.duolaimi.business.BaseActivity
import com.app.duolaimi.business.login.bean.VerifyCodeBean
import com.app.duolaimi.utils.TextWatcherImpl
import com.app.duolaimi.utils.ToastUtil
import com.app.duolaimi.utils.setUserProtocolText
import com.lzy.okgo.model.Response
import kotlinx.android.synthetic.main.activity_change_password.*

class ChangePasswordActivity : BaseActivity() {

    private var phone: String? = null
    private var verifyCode: String? = null
    private var newPwd: String? = null
    private var commitPwd: String? = null
    // This is set only by a successful getVerifyCode; if the user submits without requesting a
    // code, changePassword sends an empty SmsMessageID.
    private var smsMessageID: String? = null
    // Taken from the verification response; it falls back to false when the response or its data
    // is null.
    private var isNewUser: Boolean = false
    private var showPwd: Boolean = false
    // Separate state for the confirmation field, so each eye icon toggles only its own field.
    private var showPwd1: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_password)

        iv_pwd.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // True means the new password is readable, so this branch masks it; the icon
                // always reflects the state after the flip below.
                if (showPwd) {
                    et_new_pwd.transformationMethod = PasswordTransformationMethod.getInstance()
                    iv_pwd.setImageResource(R.mipmap.icon_hide_pwd)
                } else {
                    et_new_pwd.transformationMethod =
                        HideReturnsTransformationMethod.getInstance()
                    iv_pwd.setImageResource(R.mipmap.icon_show_pwd)
                }
                showPwd = !showPwd
            }
        })

        iv_pwd1.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (showPwd1) {
                    et_new_commit.transformationMethod = PasswordTransformationMethod.getInstance()
                    iv_pwd1.setImageResource(R.mipmap.icon_hide_pwd)
                } else {
                    et_new_commit.transformationMethod =
                        HideReturnsTransformationMethod.getInstance()
                    iv_pwd1.setImageResource(R.mipmap.icon_show_pwd)
                }
                showPwd1 = !showPwd1
            }
        })

        et_phone.addTextChangedListener(object : TextWatcherImpl() {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                phone = s?.toString()
                checkCommitEnable()
            }
        })

        et_verify.addTextChangedListener(object : TextWatcherImpl() {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                verifyCode = s?.toString()
                checkCommitEnable()
            }
        })

        et_new_pwd.addTextChangedListener(object : TextWatcherImpl() {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                newPwd = s?.toString()
                checkCommitEnable()
            }
        })

        et_new_commit.addTextChangedListener(object : TextWatcherImpl() {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                commitPwd = s?.toString()
                checkCommitEnable()
            }
        })

        // The agreement state lives in the view's selected flag and is read again when submit is
        // clicked.
        iv_check.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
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
            override fun onClick(v: View) {
                // Agreement is not part of checkCommitEnable, so an enabled button can still be
                // refused here with a toast.
                if (!iv_check.isSelected) {
                    ToastUtil.showToast("请同意哆来米用户协议!")
                    return
                }

                changePassword()
            }
        })

        // The code request does not depend on the submit button state, so it can be sent before
        // all fields are valid.
        tv_verify.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                getVerifyCode()
            }
        })

        tv_protocol.setUserProtocolText()
    }

    private fun getVerifyCode() {
        val map = HashMap<String, String>()
        // The phone is sent as typed, which may be an empty string if the field was never edited.
        map["Phone"] = phone ?: ""
        map["Type"] = "2"

        NetworkManager.post(
            "/DM_UserCenter/GetVerification",
            map,
            object : JsonCallback<BaseBean<VerifyCodeBean>>() {
                override fun onSuccess(t: BaseBean<VerifyCodeBean>?) {
                    super.onSuccess(t)
                    // Stored so changePassword can link the entered code to this request;
                    // requesting another code overwrites the previous id.
                    smsMessageID = t?.data?.msgid
                    isNewUser = t?.data?.IsNewUser ?: false
                    ToastUtil.showToast("验证码已发送")
                }

                override fun onError(response: Response<BaseBean<VerifyCodeBean>>?) {
                    super.onError(response)
                }
            })
    }

    private fun changePassword() {
        val map = HashMap<String, String>()
        map["Phone"] = phone ?: ""
        map["Pwd"] = newPwd ?: ""
        // Each missing value is sent as an empty string rather than being omitted, so the request
        // always carries all four keys.
        map["VerifiCode"] = verifyCode ?: ""
        map["SmsMessageID"] = smsMessageID ?: ""

        // The data type is Any because only the info text of the response is read.
        NetworkManager.post("/DM_UserCenter/ResetPwd", map, object : JsonCallback<BaseBean<Any>>() {
            override fun onSuccess(t: BaseBean<Any>?) {
                super.onSuccess(t)
                ToastUtil.showToast(t?.info)
                // Finishing returns to the screen that started this one, for example
                // AccountLoginActivity when it was opened from the forgot-password link.
                finish()
            }

            // Only the base error handling runs, and the screen stays open so the user can retry.
            override fun onError(response: Response<BaseBean<Any>>?) {
                super.onError(response)
            }
        })
    }

    // New password must be 8 to 20 characters and match the confirmation
    private fun checkCommitEnable() {
        // The null and emptiness checks come first, so && short-circuiting keeps the newPwd!!
        // reads from throwing. For example, an 11-digit phone, code 1234, and newPwd and commitPwd
        // both abcdefgh enable the button, while abcdefg (7 characters) does not.
        btn_commit.isEnabled = phone?.length == 11 &&
                verifyCode?.isNotEmpty() == true &&
                newPwd?.isNotEmpty() == true &&
                commitPwd?.isNotEmpty() == true &&
                newPwd!!.length >= 8 &&
                newPwd!!.length <= 20 &&
                newPwd == commitPwd
    }

}
