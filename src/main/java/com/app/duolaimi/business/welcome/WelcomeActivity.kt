/*
 * Launch screen. Until the user agrees, it shows a consent row; tapping the row stores agreement
 * and opens the guide. Once agreement is stored, onResume schedules a one-second move: to
 * MainActivity if the guide flag is "1", otherwise to GuideActivity. onPause cancels that move.
 * Two article-detail requests, with ids "3" and "7", fill the user agreement and privacy fields,
 * and the links inside tv_proxy open those texts as inline HTML.
 */
package com.app.duolaimi.business.welcome

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import com.app.duolaimi.R
import com.app.duolaimi.base.bean.BaseBean
import com.app.duolaimi.base.net.JsonCallback
import com.app.duolaimi.base.net.NetworkManager
import com.app.duolaimi.business.BaseActivity
import com.app.duolaimi.business.MainActivity
import com.app.duolaimi.business.main.bean.ProtocolBean
import com.app.duolaimi.utils.SPUtils
import com.app.duolaimi.utils.routeToH5
import com.app.duolaimi.utils.setUserProxy
import com.jaeger.library.StatusBarUtil
import com.lzy.okgo.model.Response
import kotlinx.android.synthetic.main.activity_welcome.*

/**
 * 启动页
 */
class WelcomeActivity : BaseActivity() {

    // Read once in onCreate. Tapping the consent row does not change it, so no timer starts for
    // that visit; the click handler navigates on its own.
    private var isAgreeProxy: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_welcome)
        StatusBarUtil.setTranslucent(this)
        checkClipBoard = false
        getUserProtocol()
        getPrivacy()
        isAgreeProxy = SPUtils.isAgreeProxy()
        ll_proxy.visibility = if (isAgreeProxy) View.GONE else View.VISIBLE

        // Any tap on the row counts as agreement and always goes to GuideActivity, whatever the
        // guide flag holds.
        ll_proxy.setOnClickListener {
            iv_proxy.setImageResource(R.mipmap.icon_proxy_check)
            SPUtils.setAgreeProxy(true)
            startActivity(Intent(this, GuideActivity::class.java))
            finish()
        }
        tv_proxy.setUserProxy({
            // Until the request succeeds, or while the content is empty, tapping this link does
            // nothing.
            if (userProtocol != null && userProtocol?.content?.isNotEmpty() == true) {
                routeToH5(htmlContent = userProtocol?.content, title = userProtocol?.title)
            }
        }, {
            if (privacy != null && privacy?.content?.isNotEmpty() == true) {
                routeToH5(htmlContent = privacy?.content, title = privacy?.title)
            }
        })


    }

    // Stays null until getUserProtocol's success callback runs; a failed request leaves it null.
    private var userProtocol: ProtocolBean? = null

    private fun getUserProtocol() {
        val params = HashMap<String, String>()
        params["id"] = "3"
        NetworkManager.post("/DM_ExtendOperate/GetArticleDetail", params, object :
            JsonCallback<BaseBean<ProtocolBean>>() {
            override fun onSuccess(t: BaseBean<ProtocolBean>?) {
                super.onSuccess(t)
                userProtocol = t?.data

            }

            // Failures are ignored; the link simply stays inert.
            override fun onError(response: Response<BaseBean<ProtocolBean>>?) {
            }
        })
    }

    // Filled only by getPrivacy's success callback, with the same null rules as userProtocol.
    private var privacy: ProtocolBean? = null

    private fun getPrivacy() {
        val params = HashMap<String, String>()
        params["id"] = "7"
        NetworkManager.post("/DM_ExtendOperate/GetArticleDetail", params, object :
            JsonCallback<BaseBean<ProtocolBean>>() {
            override fun onSuccess(t: BaseBean<ProtocolBean>?) {
                super.onSuccess(t)
                privacy = t?.data

            }

            override fun onError(response: Response<BaseBean<ProtocolBean>>?) {
            }
        })
    }

    // Created on the main thread in field init, so the posted navigation runs on the UI thread.
    private val handler = Handler()

    override fun onResume() {
        super.onResume()
        if (isAgreeProxy) {
            // Posted anew on every resume; because onPause clears the previous post, at most one
            // is pending at a time.
            handler.postDelayed({
                if ("1" == SPUtils.getGoGuide()) {
                    startActivity(Intent(this, MainActivity::class.java))
                } else {
                    startActivity(Intent(this, GuideActivity::class.java))

                }
                finish()
            }, 1000)
        }

    }

    // The move on waits while the screen is away; onResume posts it again.
    override fun onPause() {
        super.onPause()
        // The null token removes every pending runnable and message on this handler, not just the
        // last one posted.
        handler.removeCallbacksAndMessages(null)
    }
}
