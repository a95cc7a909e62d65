/*
 * Shows the partner application screen with a dark status bar. Tapping the commit button sends an
 * application request for the current user, and the server's reply message is shown as a toast.
 */
package com.app.duolaimi.business.main.me.proxy

import android.os.Bundle
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.app.duolaimi.R
import com.app.duolaimi.base.bean.BaseBean
import com.app.duolaimi.base.net.JsonCallback
import com.app.duolaimi.base.net.NetworkManager
import com.app.duolaimi.business.BaseActivity
import com.app.duolaimi.business.MyApplication
import com.app.duolaimi.utils.ToastUtil
import com.jaeger.library.StatusBarUtil
import com.lzy.okgo.model.Response
import java.util.HashMap

class PartnerActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_partner)
        StatusBarUtil.setColor(this, ContextCompat.getColor(this, R.color.black0D0807))

        findViewById<TextView>(R.id.tv_commit).setOnClickListener {
            // Every tap sends a separate request.
            becomePartner()
        }
    }

    private fun becomePartner() {
        val params = HashMap<String, String>().apply {
            // If there is no user or the user has no id, an empty user_id is sent.
            this["user_id"] = MyApplication.application.userInfo?.id ?: ""
        }
        NetworkManager.post("/DM_UserCenter/ApplyPartners", params, object : JsonCallback<BaseBean<Any>>() {
            override fun onSuccess(t: BaseBean<Any>?) {
                super.onSuccess(t)
                // The message comes from the response's info field and is null when the body is
                // null.
                ToastUtil.showToast(t?.info)
            }

            override fun onError(response: Response<BaseBean<Any>>?) {
                // Errors get only the base callback's handling; nothing extra is shown here.
                super.onError(response)
            }
        })
    }
}
