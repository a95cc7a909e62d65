/*
 * Completes phone registration. It reads the phone, SMS code and SMS message ID from the launching
 * intent, lets the user type or scan an invite code, and posts all of them to the register
 * endpoint. The commit button is enabled once the invite code is non-empty; agreement to the user
 * protocol is checked only when the button is clicked. Scanning first asks for camera permission,
 * then starts the scanner through a headless fragment that routes the result back by request code.
 * A successful registration stores the login state and user info, broadcasts a "RegisterSuccess"
 * event so earlier registration screens can close, and finishes.
 */
package com.app.duolaimi.business.login

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.app.duolaimi.R
import com.app.duolaimi.base.bean.BaseBean
import com.app.duolaimi.base.bean.MessageEvent
import com.app.duolaimi.base.net.JsonCallback
import com.app.duolaimi.base.net.NetworkManager
import com.app.duolaimi.business.BaseActivity
import com.app.duolaimi.business.MyApplication
import com.app.duolaimi.business.login.bean.UserInfoBean
import com.app.duolaimi.utils.ACTIVITY_RESULT_TAG
import com.app.duolaimi.utils.ActivityResultFragment
import com.app.duolaimi.utils.TextWatcherImpl
import com.app.duolaimi.utils.ToastUtil
import com.app.duolaimi.utils.setUserProtocolText
import com.king.zxing.CaptureActivity
import com.lzy.okgo.model.Response
import com.yanzhenjie.permission.Action
import com.yanzhenjie.permission.AndPermission
import kotlinx.android.synthetic.main.activity_invite_code.*
import org.greenrobot.eventbus.EventBus
import java.util.HashMap

/**
 *
 * @ProjectName:    DuoLaiMi
 * @Description:    邀请码Activity
 */
class InviteCodeActivity : BaseActivity() {

    /**
     * This and the next two fields are filled from intent extras in onCreate and sent unchanged by
     * register().
     */
    private var phone: String? = null
    private var verifyCode: String? = null
    private var smsMessageID: String? = null
    /**
     * Set from the text field on every edit and also from a scan result; null until one of these
     * happens.
     */
    private var inviteCode: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_invite_code)

        // Missing extras become empty strings, so register() never sends null for these three
        // values.
        phone = intent.getStringExtra("phone") ?: ""
        verifyCode = intent.getStringExtra("verifycode") ?: ""
        smsMessageID = intent.getStringExtra("smsmessageid") ?: ""

        iv_check.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (!iv_check.isSelected) {
                    iv_check.setImageResource(R.mipmap.icon_check)
                } else {
                    iv_check.setImageResource(R.mipmap.icon_uncheck)
                }
                // The selected state is the flag the commit click reads. The icon is swapped
                // before the toggle, so it shows the new state.
                iv_check.isSelected = !iv_check.isSelected
                checkCommitEnable()
            }
        })

        et_invite.addTextChangedListener(object : TextWatcherImpl() {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Each edit re-evaluates the button, so clearing the field disables commit again.
                inviteCode = s?.toString()
                checkCommitEnable()
            }
        })

        btn_commit.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (!iv_check.isSelected) {
                    ToastUtil.showToast("请同意哆来米用户协议!")
                    return
                }
                register()
            }
        })

        iv_scan.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                AndPermission.with(this@InviteCodeActivity)
                        .runtime()
                        .permission(Manifest.permission.CAMERA)
                        .onGranted(object : Action<List<String>> {
                            override fun onAction(data: List<String>?) {
                                // Runs when the scanner returns. A null intent or an empty result
                                // leaves the current invite code untouched.
                                val callBack: (Int, Intent?) -> Unit = { resultCode, intent ->
                                    var scanResult = intent?.getStringExtra("SCAN_RESULT")
                                    if (scanResult?.isNotEmpty() == true) {
                                        inviteCode = scanResult
                                        et_invite.setText(inviteCode)
                                        // Places the cursor after the inserted code.
                                        et_invite.setSelection(inviteCode!!.length)
                                        checkCommitEnable()
                                    }
                                }
                                // 通过无界面的Fragment接收扫码结果
                                val fragment = supportFragmentManager.findFragmentByTag(ACTIVITY_RESULT_TAG) as? ActivityResultFragment
                                        ?: ActivityResultFragment().also {
                                            // Used only when no fragment tagged "activity_result"
                                            // exists yet. Committing immediately attaches it
                                            // before startActivityForResult is called on it.
                                            supportFragmentManager.beginTransaction()
                                                    .add(it, ACTIVITY_RESULT_TAG)
                                                    .commitNowAllowingStateLoss()
                                        }
                                // The callback is stored under this request code so the fragment
                                // can hand the scan result back. When the code is -1, nothing is
                                // stored and the scanner is not started.
                                val requestCode = fragment.randomKeyForRequest()
                                if (requestCode != -1) {
                                    fragment.sparseArray.put(requestCode, callBack)
                                    val scanIntent = Intent(this@InviteCodeActivity, CaptureActivity::class.java)
                                    fragment.startActivityForResult(scanIntent, requestCode)
                                }
                            }
                        })
                        .onDenied(object : Action<List<String>> {
                            override fun onAction(data: List<String>?) {
                            }
                        })
                        .start()

            }
        })

        tv_protocol.setUserProtocolText()
    }

    /**
     * 注册
     */
    private fun register() {
        val params = HashMap<String, String>()
        // NickName and Pwd are always sent as empty strings.
        params["NickName"] = ""
        params["Phone"] = phone ?: ""
        params["ParentInviteCode"] = inviteCode ?: ""
        params["Pwd"] = ""
        params["VerifiCode"] = verifyCode ?: ""
        params["SmsMessageID"] = smsMessageID ?: ""

        NetworkManager.post("/DM_UserCenter/DM_Register", params, object : JsonCallback<BaseBean<UserInfoBean>>() {
            override fun onSuccess(response: BaseBean<UserInfoBean>?) {
                super.onSuccess(response)
                ToastUtil.showToast(response?.info)
                // Login flag and user info are stored before the event is posted, so anything
                // reacting to the event already sees them.
                MyApplication.application.isLogin = true
                MyApplication.application.userInfo = response?.data
                // RegisteredActivity subscribes to this type and finishes itself, which closes the
                // earlier registration screen too.
                EventBus.getDefault().post(MessageEvent().apply {
                    type = "RegisterSuccess"
                })
                finish()
            }

            override fun onError(response: Response<BaseBean<UserInfoBean>>?) {
                super.onError(response)
            }
        })
    }

    /**
     * 检查注册按钮是否可以点击
     */
    private fun checkCommitEnable() {
        // Elvis binds tighter than >, so this reads (length or 0) > 0. An empty or untouched field
        // gives 0 > 0, false; "A1" gives 2 > 0, true. The protocol checkbox does not affect the
        // result.
        btn_commit.isEnabled = inviteCode?.length ?: 0 > 0
    }
}
