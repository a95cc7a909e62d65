/*
 * Shows the signed-in user's settings screen. It reads everything from the shared
 * MyApplication.application.userInfo object and writes edits back into it. onCreate registers with
 * EventBus, and initView wires each row to another screen, a dialog or a network call. Other
 * screens report their edits as MessageEvent types, and onMessageReceive refreshes the matching
 * view. The avatar path runs goChangeAvatar, onActivityResult, uploadImage and then
 * postImageChanged; linking tb_nickname runs checkAlibcRecord, alibcLogin and sometimes
 * alibcAuthorize.
 */
package com.app.duolaimi.business.setting

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.webkit.WebChromeClient
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.alibaba.baichuan.android.trade.AlibcTrade
import com.alibaba.baichuan.android.trade.callback.AlibcTradeCallback
import com.alibaba.baichuan.android.trade.model.AlibcShowParams
import com.alibaba.baichuan.android.trade.model.OpenType
import com.alibaba.baichuan.trade.biz.applink.adapter.AlibcFailModeType
import com.alibaba.baichuan.trade.biz.context.AlibcTradeResult
import com.alibaba.baichuan.trade.biz.core.taoke.AlibcTaokeParams
import com.alibaba.baichuan.trade.biz.login.AlibcLogin
import com.alibaba.baichuan.trade.biz.login.AlibcLoginCallback
import com.app.duolaimi.R
import com.app.duolaimi.base.bean.BaseBean
import com.app.duolaimi.base.bean.MessageEvent
import com.app.duolaimi.base.bean.REQUEST_CODE_CHOOSE
import com.app.duolaimi.base.net.JsonCallback
import com.app.duolaimi.base.net.NetworkManager
import com.app.duolaimi.business.BaseActivity
import com.app.duolaimi.business.MyApplication
import com.app.duolaimi.business.login.ChangePasswordActivity
import com.app.duolaimi.business.main.bean.AlibcRecordBean
import com.app.duolaimi.business.main.bean.ImageUploadSingle
import com.app.duolaimi.dialog.LoginOutDialog
import com.app.duolaimi.dialog.NickNameChangeDialog
import com.app.duolaimi.utils.AppUtil
import com.app.duolaimi.utils.DataCleanManager
import com.app.duolaimi.utils.ToastUtil
import com.bumptech.glide.Glide
import com.lzy.okgo.model.Response
import com.yanzhenjie.permission.Action
import com.yanzhenjie.permission.AndPermission
import com.yanzhenjie.permission.runtime.Permission
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import com.zhihu.matisse.engine.impl.GlideEngine

import java.io.File

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 设置
 */
class SettingActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)
        // Registered before initView, so no event from the dialogs opened later is missed.
        // onDestroy undoes this; otherwise the bus would keep holding the finished activity.
        EventBus.getDefault().register(this)
        initView()


    }

    /**
     * Binds every row's click handler and fills the text views from userInfo once. Later changes
     * arrive through onMessageReceive rather than by running this method again.
     */
    @SuppressLint("SetTextI18n")
    private fun initView() {
        findViewById<TextView>(R.id.tv_avatar).setOnClickListener {
            goChangeAvatar()
        }
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        findViewById<LinearLayout>(R.id.ll_alipay).setOnClickListener {
            startActivity(Intent(this, AlipayBindActivity::class.java))
        }
        findViewById<LinearLayout>(R.id.ll_address).setOnClickListener {
            startActivity(Intent(this, AddressBindActivity::class.java))
        }
        findViewById<LinearLayout>(R.id.ll_about).setOnClickListener { startActivity(Intent(this, AboutActivity::class.java)) }
        findViewById<Button>(R.id.btn_logout).setOnClickListener {
            val dlg = LoginOutDialog(this)
            dlg.show()
        }
        findViewById<TextView>(R.id.tv_nick).setOnClickListener {
            val dialog = NickNameChangeDialog(this, "dialog_nick")
            dialog.show()
        }
        findViewById<LinearLayout>(R.id.ll_change_pwd).setOnClickListener {
            startActivity(Intent(this, ChangePasswordActivity::class.java))
        }
        // A null userInfo or nickname leaves this view without text.
        findViewById<TextView>(R.id.tv_ali_nick).text = MyApplication.application.userInfo?.tb_nickname
        findViewById<TextView>(R.id.tv_ali_nick).setOnClickListener {
            //没有授权过
            if (MyApplication.application.userInfo?.tb_nickname.isNullOrEmpty()) {
                checkAlibcRecord()
            }
        }
        findViewById<TextView>(R.id.tv_wx).text = MyApplication.application.userInfo?.mywechat
        findViewById<LinearLayout>(R.id.ll_wx).setOnClickListener {
            val dialog = NickNameChangeDialog(this, "dialog_wechat")
            dialog.show()
        }
        findViewById<TextView>(R.id.tv_version).text = getString(R.string.string_key279, AppUtil.getVerName(this))
        // The size string is computed once, at creation, and is only changed again when the user
        // clears the cache below.
        findViewById<TextView>(R.id.tv_cache).text = DataCleanManager.getTotalCacheSize(this)
        findViewById<LinearLayout>(R.id.ll_cache).setOnClickListener {
            // The dialog is only offered when there is something to clear; with zero bytes the tap
            // is ignored.
            if (DataCleanManager.getTotalCacheSizeLong(this) > 0L) {
                val dlg = AlertDialog.Builder(this).setTitle(getString(R.string.string_key280))
                        .setPositiveButton(getString(R.string.string_key281)) { _, _ ->
                            DataCleanManager.clearAllCache(this)
                            // The label is set to a fixed 0K instead of calling getTotalCacheSize
                            // again.
                            findViewById<TextView>(R.id.tv_cache).text = "0K"
                        }
                        .setNegativeButton(getString(R.string.string_key282)) { _, _ ->

                        }.create()
                dlg.show()
            }
        }
        // setUserInfo and resetAddress are also called from onMessageReceive to refresh after
        // edits made elsewhere.
        setUserInfo()
        resetAddress()
    }

    /**
     * Opens url through the Alibc trade SDK and asks for the native client, falling back to a
     * browser when the native open fails. Only a failure with code -1 is shown to the user, as
     * msg; other failure codes and success produce no feedback.
     */
    private fun alibcAuthorize(url: String?) {
        val alibcShowParams = AlibcShowParams()
        alibcShowParams.openType = OpenType.Native
        alibcShowParams.clientType = "taobao"
        alibcShowParams.backUrl = ""
        alibcShowParams.nativeOpenFailedMode = AlibcFailModeType.AlibcNativeFailModeJumpBROWER
        val alibcTaokeParams = AlibcTaokeParams("", "", "")
        alibcTaokeParams.pid = ""
        alibcTaokeParams.adzoneid = ""
        val alibcTradeCallback = object : AlibcTradeCallback {
            override fun onFailure(code: Int, msg: String?) {//失败回调
                if (code == -1) {
                    ToastUtil.showToast(msg)
                }
            }

            override fun onTradeSuccess(tradeResult: AlibcTradeResult?) {
            }

        }
        AlibcTrade.openByUrl(this, "", url, null,
                object : WebViewClient() {
                }, object : WebChromeClient() {
        }, alibcShowParams, alibcTaokeParams, null, alibcTradeCallback)
    }

    /**
     * Shows the Alibc login screen. On success, when needAuthorize is true it continues to
     * alibcAuthorize with uri; otherwise it stores nick in userInfo as tb_nickname. The view shows
     * nick either way, but only the false branch saves it, so after the authorize path the stored
     * value stays unset and the next tap starts the flow again.
     */
    private fun alibcLogin(uri: String? = null, needAuthorize: Boolean = false) {
        AlibcLogin.getInstance().showLogin(object : AlibcLoginCallback {

            override fun onSuccess(code: Int, extra: String?, nick: String?) {

                if (needAuthorize) {
                    alibcAuthorize(uri)
                } else {
                    MyApplication.application.userInfo?.tb_nickname = nick
                    ToastUtil.showToast("授权成功!")
                }
                findViewById<TextView>(R.id.tv_ali_nick).text = nick
            }

            override fun onFailure(code: Int, msg: String?) {
                ToastUtil.showToast(msg)
            }
        })
    }

    /**
     * Asks the server for this user's link record, sending the user's id as User_ID, or "0" when
     * there is no userInfo. A record whose isbeian equals "1" goes straight to login and saves the
     * nickname. Any other value, a missing data object or a null reply goes to login followed by
     * authorize, using authoraddress.
     */
    private fun checkAlibcRecord() {
        val paramsMap: MutableMap<String, Any> = HashMap()
        paramsMap["User_ID"] = MyApplication.application.userInfo?.id ?: "0"
        NetworkManager.post<BaseBean<AlibcRecordBean>>("/DM_Good/Get_TB_Author_Address", paramsMap, object : JsonCallback<BaseBean<AlibcRecordBean>>() {
            override fun onSuccess(t: BaseBean<AlibcRecordBean>?) {
                super.onSuccess(t)
                if ("1" == t?.data?.isbeian) {
                    alibcLogin(t.data?.authoraddress, false)
                } else {
                    alibcLogin(t?.data?.authoraddress, true)
                }
            }

            override fun onError(response: Response<BaseBean<AlibcRecordBean>>?) {
                super.onError(response)
            }
        })
    }

    /**
     * Loads the avatar, the nickname and zfbEncryptionData from userInfo into their views. The
     * avatar is circle-cropped, with a placeholder drawable shown while it loads.
     */
    private fun setUserInfo() {
        with(MyApplication.application.userInfo) {
            Glide.with(this@SettingActivity).load(this?.headpic ?: "").placeholder(R.drawable.shape_circle_avatar_holder).circleCrop().into(findViewById(R.id.iv_avatar))
            findViewById<TextView>(R.id.tv_nick).text = this?.nickname
            findViewById<TextView>(R.id.tv_pay).text = this?.zfbEncryptionData
        }
    }


    /**
     * Handles the picker started in goChangeAvatar; REQUEST_CODE_CHOOSE is the forResult value
     * used there. A cancelled pick is ignored. Only the first selected Uri is used, because
     * the picker allows one. It is turned into a file path and handed to uploadImage.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE_CHOOSE && resultCode == Activity.RESULT_OK) {
            val result = Matisse.obtainResult(data) //选中的照片
            if (result.isNotEmpty()) {
                val imageUri = result[0]
                val path = AppUtil.getRealPathFromURI(this, imageUri!!)
                uploadImage(File(path))
            }
        }
    }

    /**
     * Sends the file as the image field. Only a non-empty imageUrl in the reply updates the avatar
     * view and is passed on to postImageChanged, so an empty reply or a failed upload leaves the
     * profile unchanged.
     */
    private fun uploadImage(file: File) {
        val paramsMap: MutableMap<String, Any> = HashMap()
        paramsMap["image"] = file
        NetworkManager.post<BaseBean<ImageUploadSingle>>("/DM_ExtendOperate/UploadImageByAliSingle", paramsMap, object : JsonCallback<BaseBean<ImageUploadSingle>>() {
            override fun onSuccess(t: BaseBean<ImageUploadSingle>?) {
                super.onSuccess(t)
                t?.data?.imageUrl?.takeIf { it.isNotEmpty() }?.let { imageUrl ->
                    Glide.with(findViewById<ImageView>(R.id.iv_avatar)).load(imageUrl).circleCrop().into(findViewById(R.id.iv_avatar))
                    postImageChanged(imageUrl)
                }
            }
        })
    }

    /**
     * Saves the uploaded avatar URL to the user's profile on the server. On success it writes
     * headpic into the shared userInfo and posts avatarchanged so other subscribers can refresh.
     * The toast shows whatever info text the server returned.
     */
    private fun postImageChanged(avatar: String?) {
        val paramsMap: MutableMap<String, Any> = HashMap()
        paramsMap["headpic"] = avatar ?: ""
        paramsMap["user_id"] = MyApplication.application.userInfo?.id ?: ""
        NetworkManager.post<BaseBean<Any>>("/DM_UserCenter/UploadHeadPic", paramsMap, object : JsonCallback<BaseBean<Any>>() {
            override fun onSuccess(t: BaseBean<Any>?) {
                super.onSuccess(t)
                ToastUtil.showToast(t?.info)
                var userInfo = MyApplication.application.userInfo
                userInfo?.headpic = avatar
                MyApplication.application.userInfo = userInfo
                EventBus.getDefault().post(MessageEvent.create("avatarchanged"))
            }

            override fun onError(response: Response<BaseBean<Any>>?) {
                super.onError(response)
            }
        })
    }

    /**
     * Requests the storage permission group first. Only when it is granted does it open the
     * Matisse picker, limited to one image, whose result comes back to onActivityResult under
     * REQUEST_CODE_CHOOSE. Denial only shows a toast.
     */
    private fun goChangeAvatar() {
        AndPermission.with(this)
                .runtime()
                .permission(Permission.Group.STORAGE)
                .onGranted(Action<List<String?>> {
                    Matisse.from(this)
                            .choose(MimeType.ofImage())
                            .countable(true)
                            .maxSelectable(1)
                            .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                            .thumbnailScale(0.85f)
                            .imageEngine(GlideEngine())
                            .showPreview(false)
                            .forResult(REQUEST_CODE_CHOOSE)

                })
                .onDenied(Action<List<String?>> {
                    ToastUtil.showToast("请开启存储权限!")
                })
                .start()
    }

    /**
     * Shows the placeholder resource string only when province, city and down are all null or
     * empty. If any one of them is set, the three are joined with single spaces in province, city,
     * down order.
     */
    @SuppressLint("SetTextI18n")
    private fun resetAddress() {
        with(MyApplication.application.userInfo) {
            val province = this?.province
            val city = this?.city
            val down = this?.down
            if (province.isNullOrEmpty() && city.isNullOrEmpty() && down.isNullOrEmpty()) {
                findViewById<TextView>(R.id.tv_address).text = resources.getString(R.string.string_key194)

            } else {
                findViewById<TextView>(R.id.tv_address).text = "${province.orEmpty()} ${city.orEmpty()} ${down.orEmpty()}"
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Runs on the main thread, so it can touch views directly. Each type is matched by exact
     * string. LogOut closes the screen, and each of the other types refreshes only the view for
     * the value another screen just changed in userInfo. Unknown or null events have no effect.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageReceive(messageEvent: MessageEvent?) {
        if ("LogOut" == messageEvent?.type) {
            finish()
            return
        }
        //地址更新成功
        if ("AddressChangedSuccess" == messageEvent?.type) {
            resetAddress()
            return
        }
        //修改名字
        if ("NickNameChangedSuccess" == messageEvent?.type) {
            findViewById<TextView>(R.id.tv_nick).text = MyApplication.application.userInfo?.nickname
            return
        }
        //绑定了支付宝账号
        if ("BindAlipayAccountSuccess" == messageEvent?.type) {
            setUserInfo()
        }
        //微信账号绑定
        if ("WeChatChangedSuccess" == messageEvent?.type) {
            findViewById<TextView>(R.id.tv_wx).text = MyApplication.application.userInfo?.mywechat
            return
        }
    }
}
