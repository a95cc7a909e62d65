/*
 * Daily sign-in screen. onCreate attaches a SignAdapter whose header delegate shows the streak,
 * the sign button and the week strip, and whose item delegate lists the points-exchange goods,
 * both read from signBean. loadSignInfo posts the user id to /DM_UserCenter/GetSignInfo and
 * stores the reply in signBean. sign, called by the header's button, posts /DM_UserCenter/SignIn,
 * shows the server's info and reloads, so the streak, the day strip and the button state follow
 * the server. The toolbar's right text opens SignRuleDialog with the rule from signBean.
 */
package com.app.duolaimi.business.sign

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.app.duolaimi.R
import com.app.duolaimi.base.bean.BaseBean
import com.app.duolaimi.base.net.JsonCallback
import com.app.duolaimi.base.net.NetworkManager
import com.app.duolaimi.business.BaseActivity
import com.app.duolaimi.business.MyApplication
import com.app.duolaimi.business.main.bean.GoSignBean
import com.app.duolaimi.business.main.bean.SignBean
import com.app.duolaimi.dialog.SignRuleDialog
import com.app.duolaimi.utils.ToastUtil
import com.app.duolaimi.view.LoadingState
import com.lzy.okgo.model.Response
import kotlinx.android.synthetic.main.activity_sign.*

/**
 * 签到
 */
class SignActivity : BaseActivity() {

    /**
     * Null until the first reply arrives; the header and item delegates stay hidden until then.
     */
    var signBean: SignBean? = null
    private var adapter: SignAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sign)

        tool_bar.setRightTitle("签到规则").setRightTextClickListener {
            SignRuleDialog(this, signBean?.SignRule).show()
        }

        adapter = SignAdapter(this)
        recycler_view.apply {
            layoutManager = LinearLayoutManager(this@SignActivity)
            adapter = this@SignActivity.adapter
        }

        loading_view.setLoadingState(LoadingState.LOADING)
        loadSignInfo()
    }

    private fun loadSignInfo() {
        val params = HashMap<String, String>()
        params["User_ID"] = MyApplication.application.userInfo?.id ?: ""
        NetworkManager.post("/DM_UserCenter/GetSignInfo", params, object : JsonCallback<BaseBean<SignBean>>() {
            override fun onSuccess(t: BaseBean<SignBean>?) {
                super.onSuccess(t)
                signBean = t?.data
                // A reply without data leaves nothing to show, so the empty state stays up.
                loading_view.setLoadingState(if (signBean == null) LoadingState.EMPTY else LoadingState.SUCCESS)
                adapter?.notifyDataSetChanged()
            }

            override fun onError(response: Response<BaseBean<SignBean>>?) {
                super.onError(response)
                // A failed reload after signing keeps the data already shown.
                if (signBean == null) {
                    loading_view.setLoadingState(LoadingState.EMPTY)
                }
            }
        })
    }

    /**
     * 签到: on success the server's message is shown and the sign info reloaded, which turns the
     * header button to "signed" and adds the day to the streak.
     */
    fun sign() {
        val params = HashMap<String, String>()
        params["User_ID"] = MyApplication.application.userInfo?.id ?: ""
        NetworkManager.post("/DM_UserCenter/SignIn", params, object : JsonCallback<BaseBean<GoSignBean>>() {
            override fun onSuccess(t: BaseBean<GoSignBean>?) {
                super.onSuccess(t)
                ToastUtil.showToast(t?.info)
                loadSignInfo()
            }

            override fun onError(response: Response<BaseBean<GoSignBean>>?) {
                super.onError(response)
            }
        })
    }
}
