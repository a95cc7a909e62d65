/*
 * Sells a proxy tier to the logged-in user and pays for it through Alipay. onCreate reads the
 * user's userlevel and builds the screen. Level "0" gets a two-page ViewPager whose selected page
 * sets the price text, the proxyType field and the colour style. Level "1" gets a single page
 * fixed at price 200. The commit button calls payProxy, which reads proxyType, sends it to the
 * server and runs Alipay's PayTask on a worker thread. The Alipay result comes back to the main
 * thread through handler, which shows a toast and, on success, posts an EventBus event and closes
 * the screen.
 */
package com.app.duolaimi.business.main.me.proxy

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.alipay.sdk.app.PayTask
import com.app.duolaimi.R
import com.app.duolaimi.base.bean.BaseBean
import com.app.duolaimi.base.bean.MessageEvent
import com.app.duolaimi.base.net.JsonCallback
import com.app.duolaimi.base.net.NetworkManager
import com.app.duolaimi.business.BaseActivity
import com.app.duolaimi.business.MyApplication
import com.app.duolaimi.business.main.bean.PayBean
import com.app.duolaimi.utils.ToastUtil
import com.app.duolaimi.view.BaseViewPagerAdapter
import com.lzy.okgo.model.Response
import org.greenrobot.eventbus.EventBus
import java.util.ArrayList
import java.util.HashMap

/**
 * 代理开通
 * proxyType：1-400，2-600，3-200
 */
class ProxyApplyActivity : BaseActivity() {

    /**
     * Stays null unless userlevel is "0" or "1"; payProxy sends nothing while it is null or empty.
     * The values set here are "2" with 600, "1" with 400 and "3" with 200.
     */
    private var proxyType: String? = null

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_proxy)

        // If userInfo or userlevel is null or empty, or the level is neither "0" nor "1", the
        // screen gets no adapter and no price, proxyType stays null, and the commit button does
        // nothing.
        MyApplication.application.userInfo?.let { user ->
            user.userlevel?.run {
                when (this.isNotEmpty()) {
                    true -> {
                        if ("0" == user.userlevel) {
                            val priceUi = findViewById<TextView>(R.id.tv_price)
                            priceUi.text = "600"
                            proxyType = "2"
                            setUiStyle(1)
                            val fragments = arrayListOf<Fragment>()
                            fragments.add(AdvancedProxyFragment().apply {
                                // The fragment reports its content height here and the pager is
                                // resized to match it. The pager re-lays out only when
                                // layoutParams is reassigned, and the equality check skips that
                                // when the height has not changed.
                                onHeightChange = { mHeight ->
                                    val params = findViewById<ViewPager>(R.id.view_pager)?.layoutParams
                                    if (params == null || params.height != mHeight) {
                                        params?.height = mHeight
                                        findViewById<ViewPager>(R.id.view_pager)?.let {
                                            it.layoutParams = params
                                        }
                                    }
                                }
                            })
                            fragments.add(PrimaryProxyFragment().apply {
                                onHeightChange = { mHeight ->
                                    val params = findViewById<ViewPager>(R.id.view_pager)?.layoutParams
                                    if (params == null || params.height != mHeight) {
                                        params?.height = mHeight
                                        findViewById<ViewPager>(R.id.view_pager)?.let {
                                            it.layoutParams = params
                                        }
                                    }
                                }
                            })
                            // Fragments keep the order they were added, so position 0 is
                            // AdvancedProxyFragment and position 1 is PrimaryProxyFragment, which
                            // the page listener below depends on.
                            findViewById<ViewPager>(R.id.view_pager).adapter =
                                BaseViewPagerAdapter(supportFragmentManager, fragments, ArrayList())
                            findViewById<ViewPager>(R.id.view_pager)
                                .addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                                    override fun onPageScrollStateChanged(position: Int) {
                                    }

                                    override fun onPageScrolled(
                                        position: Int, positionOffset: Float, positionOffsetPixels: Int
                                    ) {
                                    }

                                    // Position 1 (primary) gives 400, type "1" and style 0. Any
                                    // other position falls back to advanced, giving 600, type "2"
                                    // and style 1.
                                    override fun onPageSelected(position: Int) {
                                        if (position == 1) {
                                            val priceUi = findViewById<TextView>(R.id.tv_price)
                                            priceUi.text = "400"
                                            proxyType = "1"
                                            setUiStyle(0)
                                        } else {
                                            val priceUi = findViewById<TextView>(R.id.tv_price)
                                            priceUi.text = "600"
                                            proxyType = "2"
                                            setUiStyle(1)
                                        }
                                    }
                                })
                            // Page 0's price, type and style were already set above, so the screen
                            // is correct whether or not this line triggers onPageSelected.
                            findViewById<ViewPager>(R.id.view_pager).currentItem = 0
                        } else if ("1" == user.userlevel) {
                            setUiStyle(1)
                            val fragments = arrayListOf<Fragment>()
                            fragments.add(AdvancedProxyFragment().apply {
                                onHeightChange = { mHeight ->
                                    val params = findViewById<ViewPager>(R.id.view_pager)?.layoutParams
                                    if (params == null || params.height != mHeight) {
                                        params?.height = mHeight
                                        findViewById<ViewPager>(R.id.view_pager)?.let {
                                            it.layoutParams = params
                                        }
                                    }
                                }
                            })
                            findViewById<ViewPager>(R.id.view_pager).adapter =
                                BaseViewPagerAdapter(supportFragmentManager, fragments, ArrayList())
                            val priceUi = findViewById<TextView>(R.id.tv_price)
                            priceUi.text = "200"
                            proxyType = "3"
                        }
                    }
                    else -> {
                    }
                }
            }
        }

        findViewById<TextView>(R.id.tv_commit).setOnClickListener {
            payProxy()
        }
    }

    // 0 为初级样式，其它为高级样式
    private fun setUiStyle(type: Int = 0) {
        if (type == 0) {
            val priceUi = findViewById<TextView>(R.id.tv_price)
            priceUi.setTextColor(ContextCompat.getColor(this, R.color.blueDDE0F5))
            val priceLabel = findViewById<TextView>(R.id.tv_price_label)
            priceLabel.setTextColor(ContextCompat.getColor(this, R.color.blueDDE0F5))
            val priceLayout = findViewById<ConstraintLayout>(R.id.ct_price)
            priceLayout.setBackgroundResource(R.mipmap.icon_primary_proxy_price)
            val commitLayout = findViewById<TextView>(R.id.tv_commit)
            commitLayout.setBackgroundResource(R.drawable.shape_gradient_bec4e7_e2e6ff)
        } else {
            val priceUi = findViewById<TextView>(R.id.tv_price)
            priceUi.setTextColor(ContextCompat.getColor(this, R.color.yellowD6B679))
            val priceLabel = findViewById<TextView>(R.id.tv_price_label)
            priceLabel.setTextColor(ContextCompat.getColor(this, R.color.yellowD6B679))
            val priceLayout = findViewById<ConstraintLayout>(R.id.ct_price)
            priceLayout.setBackgroundResource(R.mipmap.icon_proxy_price)
            val commitLayout = findViewById<TextView>(R.id.tv_commit)
            commitLayout.setBackgroundResource(R.drawable.shape_gradient_efdfbb_dbbc86)
        }
    }

    private fun payProxy() {
        proxyType?.run {
            // Inside run, this is the proxyType string, so an empty type returns before any
            // request is made.
            if (this.isEmpty()) return
            val params: MutableMap<String, String> = HashMap()
            // With no logged-in user, user_id is sent as an empty string rather than the request
            // being skipped.
            val user_id = MyApplication.application.userInfo?.id ?: ""
            params["user_id"] = user_id

            params["TemplateID"] = proxyType ?: ""
            // The server answers with a payParam string that is passed unchanged to Alipay. If
            // data is missing or payParam is empty, onSuccess does nothing and the user sees no
            // message. onError only calls the superclass.
            NetworkManager.post("/A_Pay/GeneralPayParam", params, object : JsonCallback<BaseBean<PayBean?>>() {
                override fun onSuccess(stringBaseBean: BaseBean<PayBean?>?) {
                    super.onSuccess(stringBaseBean)
                    if (stringBaseBean != null && stringBaseBean.data != null && !stringBaseBean.data!!.payParam.isNullOrEmpty()) {
                        // payV2 blocks until the Alipay flow ends, so it runs off the main thread.
                        // Its result is handed back to handler instead of touching views from this
                        // thread.
                        val payRunnable = Runnable {
                            val alipay = PayTask(this@ProxyApplyActivity)
                            val result = alipay.payV2(stringBaseBean.data!!.payParam as String?, true)

                            // msg.what tags the message so the handler can tell this result apart
                            // from others. msg.obj carries the result map returned by payV2.
                            val msg = Message()
                            msg.what = SDK_PAY_FLAG
                            msg.obj = result
                            handler.sendMessage(msg)
                        }

                        // 必须异步调用
                        val payThread = Thread(payRunnable)
                        payThread.start()
                    }
                }

                override fun onError(response: Response<BaseBean<PayBean?>>?) {
                    super.onError(response)
                }
            })
        }
    }

    /**
     * 处理支付结果
     */
    val handler = Handler(Handler.Callback { msg ->
        when (msg.what) {
            SDK_PAY_FLAG -> {
                // Success needs both resultStatus equal to "9000" and a non-empty string under
                // result. Any other combination shows the failure toast: a missing map, a missing
                // key, or "9000" with an empty result.
                val payResult = msg.obj as? Map<*, *>
                val resultStatus = payResult?.get("resultStatus") as? String
                val result = payResult?.get("result")
                (result as? String)?.run {
                    if ("9000" == resultStatus && this.isNotEmpty()) {//支付成功
                        ToastUtil.showToast("支付成功!")
                        // Other screens can subscribe to the "PayProxySuccess" event to refresh
                        // after payment. return@Callback true then skips the failure toast below.
                        EventBus.getDefault().post(MessageEvent.create("PayProxySuccess"))
                        finish()
                        return@Callback true
                    }
                }
                ToastUtil.showToast("支付失败!")
            }
        }
        // Every message is reported as handled, including ones with an unknown what, which are
        // ignored silently.
        true
    })

    companion object {
        // Serves only as the tag shared by the pay thread and handler; any value works as long as
        // both sides use this constant.
        private const val SDK_PAY_FLAG = 273
    }
}
