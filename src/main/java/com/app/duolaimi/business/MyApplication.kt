/*
 * Starts up the app process: it sets up networking, the RongIM chat SDK, the Alibaba trade SDK,
 * the Meiqia customer-service SDK, JPush and WeChat; it restores a saved user and fetches a
 * protocol article and common settings from the server. Lifecycle callbacks track the top activity
 * and count started activities, leaving out WelcomeActivity and GuideActivity. When that count
 * goes from zero to one, the listener asks the top BaseActivity to check the clipboard. Each
 * assignment to userInfo is saved through SPUtils and, when non-null, pushed into RongIM's user
 * cache, so RongIM.init has to run before autoLogin.
 */
package com.app.duolaimi.business

import android.app.Activity
import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Bundle
import android.util.Log
import cn.jpush.android.api.JPushInterface
import com.alibaba.baichuan.android.trade.AlibcTradeSDK
import com.alibaba.baichuan.android.trade.callback.AlibcTradeInitCallback
import com.app.duolaimi.base.bean.BaseBean
import com.app.duolaimi.base.net.Convert
import com.app.duolaimi.base.net.JsonCallback
import com.app.duolaimi.base.net.NetworkManager
import com.app.duolaimi.business.im.RongCloudManager
import com.app.duolaimi.business.login.bean.UserInfoBean
import com.app.duolaimi.business.main.bean.ApplicationExtend
import com.app.duolaimi.business.main.bean.ProtocolBean
import com.app.duolaimi.business.welcome.GuideActivity
import com.app.duolaimi.business.welcome.WelcomeActivity
import com.app.duolaimi.utils.SPUtils
import com.app.duolaimi.utils.ToastUtil
import com.lzy.okgo.model.Response
import com.meiqia.core.callback.OnInitCallback
import com.meiqia.meiqiasdk.util.MQConfig
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import io.rong.imkit.RongIM
import io.rong.imlib.model.UserInfo

class MyApplication : Application() {
    private var onAppStatusListener: OnAppStatusListener? = null
    var topActivity: Activity? = null
    var isLogin: Boolean = false
    var isAlibcLogin: Boolean = false
    var userInfo: UserInfoBean? = null
        set(value) {
            field = value
            SPUtils.setUserInfo(Convert.toJson(field))
            if (value != null) {
                // A null headpic becomes Uri.parse(""), so RongIM always receives a non-null Uri.
                val userInfo = UserInfo(
                    value.id, value.nickname, Uri.parse(value.headpic ?: "")
                )
                RongIM.getInstance().refreshUserInfoCache(userInfo)
            }
        }
    var userProtocol: ProtocolBean? = null
    var operateExtend: ApplicationExtend? = null

    private var wxApi: IWXAPI? = null

    val APP_ID: String = "YOUR_WECHAT_APP_ID"


    fun getWxApi(): IWXAPI? {
        return wxApi
    }

    fun setWxApi(wxApi: IWXAPI?) {
        this.wxApi = wxApi
    }

    override fun onCreate() {
        super.onCreate()
        // The companion reference is set before anything else because autoLogin writes to the user
        // through it.
        application = this
        // Callbacks are registered before any SDK work, so every activity start is counted.
        registerActivityCallback()
        //初始化网络请求框架
        try {
            NetworkManager.init(this)
            // RongIM is initialised first, so the setter's refreshUserInfoCache call in autoLogin
            // reaches it.
            RongIM.init(this, "YOUR_RONGCLOUD_APP_KEY")
            autoLogin()
            // These two requests return asynchronously, so userProtocol and operateExtend stay
            // null until their responses arrive.
            getCommonUserProtocol()
            getExtendOperate()
            AlibcTradeSDK.asyncInit(
                this,
                object : AlibcTradeInitCallback {

                    override fun onSuccess() {
                        Log.d("MyApplication", "init ali success")

                    }

                    /**
                     * 初始化失败，可以根据code和msg判断失败原因
                     */
                    override fun onFailure(code: Int, msg: String?) {
                        Log.d("MyApplication", "init ali fail: $code,\n  p1: $msg")

                    }
                })
            MQConfig.init(
                this,
                "YOUR_MEIQIA_APP_KEY",
                object : OnInitCallback {
                    override fun onSuccess(clientId: String?) {
                        Log.d("MQConfig", "onSuccess:$clientId")
                    }

                    override fun onFailure(code: Int, message: String?) {
                        Log.d("MQConfig","onFailure: $code")
                    }

                })
            // Called after autoLogin, so isLogin and userInfo are already restored when it runs.
            RongCloudManager.loginIm()
            JPushInterface.setDebugMode(true)
            JPushInterface.init(this)
            //注册微信
            registerToWx()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Creates the WeChat API and registers APP_ID.
     */
    private fun registerToWx() {
        wxApi = WXAPIFactory.createWXAPI(this, APP_ID, true)
        wxApi?.registerApp(APP_ID)
        //微信刷新时重新将该app注册到微信
        registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                wxApi = WXAPIFactory.createWXAPI(this@MyApplication, APP_ID, true)
                wxApi?.registerApp(APP_ID)
            }
        }, IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"))
    }


    /**
     * The callback runs only on success. The error path leaves userProtocol untouched and never
     * invokes it; onCreate calls this with no callback.
     */
    private fun getCommonUserProtocol(callback: (() -> Unit)? = null) {
        val map = hashMapOf<String, String>().apply {
            put("id", "3")
        }
        NetworkManager.post(
            "/DM_ExtendOperate/GetArticleDetail", map,
            object : JsonCallback<BaseBean<ProtocolBean>>() {

                override fun onSuccess(t: BaseBean<ProtocolBean>?) {
                    super.onSuccess(t)
                    // A response without data sets userProtocol to null, which replaces any
                    // earlier value.
                    userProtocol = t?.data
                    callback?.run { this() }

                }

                override fun onError(response: Response<BaseBean<ProtocolBean>>?) {
                }

            }
        )
    }

    private fun getExtendOperate() {
        val map = hashMapOf<String, String>().apply {
            put("version", "1.0")
            put("platform", "android")
        }
        NetworkManager.post(
            "/DM_ExtendOperate/GetCommonSetting", map,
            object : JsonCallback<BaseBean<ApplicationExtend>>() {

                override fun onSuccess(t: BaseBean<ApplicationExtend>?) {
                    super.onSuccess(t)
                    // As with the protocol, a missing data field sets operateExtend to null.
                    operateExtend = t?.data
                }

                override fun onError(response: Response<BaseBean<ApplicationExtend>>?) {
                }

            }
        )
    }

    /**
     * Restores the session from saved JSON. A null or empty string leaves isLogin false, and a
     * parse exception is caught and shown as a toast.
     */
    private fun autoLogin() {
        try {
            val info = SPUtils.getUserInfo()
            info?.let {
                if (it.isNotEmpty()) {
                    val infoBean = Convert.fromJson(it, UserInfoBean::class.java)
                    infoBean?.let { bean ->
                        application.isLogin = true
                        // This assignment goes through the setter, which hands the same bean back
                        // to SPUtils and refreshes RongIM's cache.
                        application.userInfo = bean

                    }
                }
            }

        } catch (e: Exception) {
            e.printStackTrace()
            ToastUtil.showToast("auto login 自动登录失败")
        }
    }


    private val activityLifecycleCallbacks =
        object : ActivityLifecycleCallbacks {

            // Counts started activities that pass checkClipBoardEnable; it reaches zero only when
            // all of them are stopped.
            private var activityStartCount = 0

            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            }

            override fun onActivityStarted(activity: Activity) {
                // topActivity is updated for every activity, but only the others are counted. For
                // example, starting Welcome sets topActivity while the count stays 0; starting
                // Main then raises the count to 1 and fires onFront.
                topActivity = activity
                if (checkClipBoardEnable(activity)) {
                    activityStartCount++
                    if (activityStartCount == 1) {
                        //app回到前台
                        onAppStatusListener?.onFront()
                    }
                }
            }

            override fun onActivityResumed(activity: Activity) {
            }

            override fun onActivityPaused(activity: Activity) {
            }

            override fun onActivityStopped(activity: Activity) {
                if (checkClipBoardEnable(activity)) {
                    // When switching from A to B, B starts (count 2) before A stops (count 1), so
                    // neither onBack nor onFront fires.
                    activityStartCount--
                    if (activityStartCount == 0) {//app退到后台
                        onAppStatusListener?.onBack()
                    }
                }
            }

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
            }

            override fun onActivityDestroyed(activity: Activity) {
            }
        }

    private fun registerActivityCallback() {
        onAppStatusListener = object : OnAppStatusListener {

            override fun onFront() {
                // The mutable property is copied into a local value so that the BaseActivity smart
                // cast can apply.
                val topActivity = topActivity
                if (checkClipBoardEnable(topActivity) && topActivity is BaseActivity) {
                    topActivity.checkClipBoard()
                }

            }

            override fun onBack() {

            }
        }
        registerActivityLifecycleCallbacks(activityLifecycleCallbacks)
    }

    /**
     * Returns false for null and for the welcome and guide screens; this keeps them out of the
     * count and out of the clipboard check.
     */
    private fun checkClipBoardEnable(activity: Activity?): Boolean {
        return activity != null
                && activity !is WelcomeActivity
                && activity !is GuideActivity

    }

    interface OnAppStatusListener {

        fun onFront()

        fun onBack()
    }

    companion object {

        /**
         * Reading this before onCreate has run throws UninitializedPropertyAccessException.
         */
        lateinit var application: MyApplication

        /**
         * The property already produces a JVM getter named getApplication, so this function is
         * exposed to Java as requireApplication to avoid a name clash.
         */
        @JvmName("requireApplication") fun getApplication() = application
    }
}
