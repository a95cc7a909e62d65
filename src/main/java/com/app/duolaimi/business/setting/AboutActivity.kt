/*
 * Shows the app version and lets the user open two agreement pages through routeToH5. onCreate
 * sets up the click handlers first and then sends two requests to the same article endpoint. The
 * two requests differ only in the id they send, and each success callback stores its ProtocolBean
 * in its own field. The click handlers read those fields when tapped, so a tap before a response
 * arrives, or after a failed one, does nothing because the content is still null.
 */
package com.app.duolaimi.business.setting

import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import com.app.duolaimi.R
import com.app.duolaimi.base.bean.BaseBean
import com.app.duolaimi.base.net.JsonCallback
import com.app.duolaimi.base.net.NetworkManager
import com.app.duolaimi.business.BaseActivity
import com.app.duolaimi.business.main.bean.ProtocolBean
import com.app.duolaimi.utils.AppUtil
import com.app.duolaimi.utils.routeToH5
import com.lzy.okgo.model.Response

class AboutActivity : BaseActivity() {

    /**
     * Filled asynchronously by getUserProtocol and null until that request succeeds; its content
     * is shown as the page (HTML) and its title as the page title.
     */
    private var userProtocol: ProtocolBean? = null
    private var privacy: ProtocolBean? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about)
        findViewById<LinearLayout>(R.id.ll_protocol).setOnClickListener {
            // An empty or missing content means the tap is ignored instead of opening a page with
            // no content.
            if (!userProtocol?.content.isNullOrEmpty()) {
                routeToH5(htmlContent = userProtocol?.content, title = userProtocol?.title)
            }
        }
        findViewById<LinearLayout>(R.id.ll_privacy).setOnClickListener {
            if (!privacy?.content.isNullOrEmpty()) {
                routeToH5(htmlContent = privacy?.content, title = privacy?.title)
            }
        }

        findViewById<TextView>(R.id.tv_version_name).text = AppUtil.getVerName(this)

        // The two requests run concurrently in either order, because each callback writes only its
        // own field.
        getUserProtocol()
        getPrivacy()
    }

    private fun getUserProtocol() {
        val params = HashMap<String, String>()
        params["id"] = "3"
        NetworkManager.post(
            "/DM_ExtendOperate/GetArticleDetail",
            params,
            object : JsonCallback<BaseBean<ProtocolBean>>() {
                override fun onSuccess(t: BaseBean<ProtocolBean>?) {
                    super.onSuccess(t)
                    userProtocol = t?.data
                }

                override fun onError(response: Response<BaseBean<ProtocolBean>>?) {
                }
            })
    }

    private fun getPrivacy() {
        val params = HashMap<String, String>()
        params["id"] = "7"
        NetworkManager.post(
            "/DM_ExtendOperate/GetArticleDetail",
            params,
            object : JsonCallback<BaseBean<ProtocolBean>>() {
                override fun onSuccess(t: BaseBean<ProtocolBean>?) {
                    super.onSuccess(t)
                    privacy = t?.data
                }

                override fun onError(response: Response<BaseBean<ProtocolBean>>?) {
                }
            })
    }
}
