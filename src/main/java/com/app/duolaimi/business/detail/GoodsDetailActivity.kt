/*
 * Shows a goods detail screen backed by GoodsDetailViewModel and sends the buy button down a path
 * chosen by the item's plaformType. onCreate registers with EventBus, gets the view model, wires
 * the views, observes recyclerPageNotify and then asks the view model to load the detail. Each
 * load redraws the grid and relabels the earn and buy buttons from the commission. For plaformType
 * "1" the buy path needs an app user, then checkAlibcRecord asks the server which Alibc path
 * applies, then alibcLogin ensures the Alibc login before opening the authorization or purchase
 * page. Types "3" and "4" open convertLink in the in-app web page instead.
 */
package com.app.duolaimi.business.detail

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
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
import com.app.duolaimi.base.net.JsonCallback
import com.app.duolaimi.base.net.NetworkManager
import com.app.duolaimi.business.BaseActivity
import com.app.duolaimi.business.MainActivity
import com.app.duolaimi.business.MyApplication
import com.app.duolaimi.business.detail.adapter.GoodsDetailAdapter
import com.app.duolaimi.business.login.AccountLoginActivity
import com.app.duolaimi.business.main.bean.AlibcRecordBean
import com.app.duolaimi.dialog.DetailShareEarnDialog
import com.app.duolaimi.utils.ACTIVITY_RESULT_TAG
import com.app.duolaimi.utils.ActivityResultFragment
import com.app.duolaimi.utils.ToastUtil
import com.app.duolaimi.utils.routeToH5
import com.lzy.okgo.model.Response
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class GoodsDetailActivity: BaseActivity() {

    /**
     * Shared with GoodsDetailAdapter through its constructor, so the adapter and the button labels
     * read the same goodsDetail.
     */
    internal var viewModel: GoodsDetailViewModel? = null
    private var adapter: GoodsDetailAdapter? = null

    /**
     * The view model is created before initView because the adapter is built with it. initObserver
     * hands over the Intent and starts observing before initData triggers the load, so the
     * observer is in place when results arrive.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_goods_detail)
        EventBus.getDefault().register(this)
        viewModel = ViewModelProvider(this)[GoodsDetailViewModel::class.java]
        initView()
        initObserver()
        initData()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Balances the register call in onCreate, so PayProxySuccess events stop reaching this
        // activity once it is destroyed.
        EventBus.getDefault().unregister(this@GoodsDetailActivity)
    }

    private fun initView() {
        findViewById<TextView>(R.id.tv_earn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Nothing happens until goodsDetail has loaded. The dialog gets the title, three
                // prices and linkMessage as read at click time.
                viewModel?.goodsDetail?.let {
                    val sheetDialog = DetailShareEarnDialog(this@GoodsDetailActivity)
                    sheetDialog.bind(viewModel?.goodsDetail?.title, viewModel?.goodsDetail?.origin_price, viewModel?.goodsDetail?.coupon_price, viewModel?.goodsDetail?.coupon_after_price, viewModel?.linkMessage)
                    sheetDialog.show()
                }
            }
        })
        findViewById<LinearLayout>(R.id.ll_main).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Starts MainActivity without finishing this one, so pressing back returns here.
                startActivity(Intent(this@GoodsDetailActivity, MainActivity::class.java))
            }
        })
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                finish()
            }
        })
        findViewById<TextView>(R.id.tv_buy).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // A plaformType other than "1", "3" or "4", or a null detail, makes the click do
                // nothing.
                if ("1" == viewModel?.goodsDetail?.PlaformType) {
                    val application = MyApplication.getApplication()
                    // An app account is required first, judged only by userInfo being non-null.
                    if (application.userInfo != null) {
                        checkAlibcRecord()
                    } else {
                        // Not logged in: open the login page through the result fragment and continue once it succeeds
                        val activity: FragmentActivity = this@GoodsDetailActivity
                        // Reuses the headless ActivityResultFragment tagged "activity_result" if
                        // one is attached. Otherwise it adds one with commitNowAllowingStateLoss,
                        // which attaches it synchronously so startActivityForResult can be called
                        // on it right away.
                        val fragment = activity.supportFragmentManager.findFragmentByTag(ACTIVITY_RESULT_TAG) as? ActivityResultFragment
                                ?: ActivityResultFragment().also {
                                    activity.supportFragmentManager.beginTransaction().add(it, ACTIVITY_RESULT_TAG).commitNowAllowingStateLoss()
                                }
                        val requestCode = fragment.randomKeyForRequest()
                        // A key of -1 means no request code was handed out, and then the login
                        // page is not opened at all.
                        if (requestCode != -1) {
                            // The callback stored under this request code runs when the login page
                            // returns. Only RESULT_OK continues: it asks the view model for
                            // convertLinkTb and, once the link is converted for the new user,
                            // checks the authorization record.
                            fragment.sparseArray.put(requestCode, { resultCode: Int, _: Intent? ->
                                if (Activity.RESULT_OK == resultCode) {
                                    viewModel?.convertLinkTb { checkAlibcRecord() }
                                }
                            })
                            val intent = Intent(activity, AccountLoginActivity::class.java)
                            fragment.startActivityForResult(intent, requestCode)
                        }
                    }
                } else if ("3" == viewModel?.goodsDetail?.PlaformType) {
                    // No login check on this path: the link opens with the shop name as the page
                    // title.
                    this@GoodsDetailActivity.routeToH5(viewModel?.convertLink, title = viewModel?.goodsDetail?.shopName)
                } else if ("4" == viewModel?.goodsDetail?.PlaformType) {
                    this@GoodsDetailActivity.routeToH5(viewModel?.convertLink, title = viewModel?.goodsDetail?.shopName)
                }
            }
        })
        // The adapter gets the view model itself rather than a list, and the recyclerPageNotify
        // observer redraws it wholesale.
        adapter = GoodsDetailAdapter(this, viewModel)
        val recyclerView = findViewById<RecyclerView>(R.id.recycler_view)
        recyclerView.layoutManager = GridLayoutManager(this, 2)
        findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter
    }

    /**
     * Opens convertLink natively through AlibcTrade with the client type set below, falling back
     * to the browser when the native open fails. Success is only logged, and a failure shows msg
     * as a toast only when code is -1.
     */
    private fun alibcBuy() {
        val showParams = AlibcShowParams()
        showParams.openType = OpenType.Native
        showParams.clientType = "taobao"
        showParams.backUrl = ""
        showParams.nativeOpenFailedMode = AlibcFailModeType.AlibcNativeFailModeJumpBROWER

        val taokeParams = AlibcTaokeParams("", "", "")
        taokeParams.pid = ""
        taokeParams.adzoneid = ""
        AlibcTrade.openByUrl(this, "", viewModel?.convertLink,
                null, object : WebViewClient() {}, object : WebChromeClient() {},
                showParams, taokeParams, null, object : AlibcTradeCallback {
            override fun onTradeSuccess(tradeResult: AlibcTradeResult?) {
                Log.d("onTradeSuccess", "")
            }

            override fun onFailure(code: Int, msg: String?) {
                if (code == -1) {
                    ToastUtil.showToast(msg)
                }
            }
        })
    }

    /**
     * Uses the same open settings as alibcBuy but loads authorizedUrl. When that page reports
     * success, alibcBuy runs next, so on this path authorization always comes before the purchase
     * page.
     */
    private fun alibcAuthorize(authorizedUrl: String?) {
        val showParams = AlibcShowParams()
        showParams.openType = OpenType.Native
        showParams.clientType = "taobao"
        showParams.backUrl = ""
        showParams.nativeOpenFailedMode = AlibcFailModeType.AlibcNativeFailModeJumpBROWER

        val taokeParams = AlibcTaokeParams("", "", "")
        taokeParams.pid = ""
        taokeParams.adzoneid = ""
        AlibcTrade.openByUrl(this, "", authorizedUrl,
                null, object : WebViewClient() {}, object : WebChromeClient() {},
                showParams, taokeParams, null, object : AlibcTradeCallback {
            override fun onTradeSuccess(tradeResult: AlibcTradeResult?) {
                alibcBuy()
            }

            override fun onFailure(code: Int, msg: String?) {
                if (code == -1) {
                    ToastUtil.showToast(msg)
                }
            }
        })
    }

    /**
     * With the defaults, a call that passes only a URL goes straight to alibcBuy and the URL is
     * not used. If isAlibcLogin is already true the next step runs at once; otherwise the
     * AlibcLogin page is shown and the step continues from onSuccess.
     */
    private fun alibcLogin(authorizedUrl: String? = null, needAuthorize: Boolean = false) {
        val application = MyApplication.getApplication()

        if (application.isAlibcLogin) {
            if (needAuthorize) {
                alibcAuthorize(authorizedUrl)
            } else {
                alibcBuy()
            }
        } else {
            AlibcLogin.getInstance().showLogin(object : AlibcLoginCallback {
                override fun onSuccess(code: Int, msg: String?, data: String?) {
                    if (needAuthorize) {
                        alibcAuthorize(authorizedUrl)
                    } else {
                        alibcBuy()
                    }

                    // Set only on success, so a failed or cancelled login leaves it false and the
                    // next buy click shows the login again.
                    application.isAlibcLogin = true
                }

                // A failed Alibc login only shows msg; neither authorization nor purchase starts.
                override fun onFailure(code: Int, msg: String?) {
                    ToastUtil.showToast(msg)
                }
            })
        }
    }

    /**
     * Posts the user id, and the reply's isbeian picks the path. When it is "1", alibcLogin gets
     * needAuthorize false, so authoraddress is ignored and the purchase opens directly. Any other
     * value, including a null body, sends authoraddress through authorization first.
     */
    internal fun checkAlibcRecord() {
        val params = HashMap<String, String>()
        // Sends "0" when userInfo is null. Both callers here reach this only after a user exists
        // or a login returned RESULT_OK.
        params["User_ID"] = MyApplication.getApplication().userInfo?.id ?: "0"
        NetworkManager.post("/DM_Good/Get_TB_Author_Address", params, object : JsonCallback<BaseBean<AlibcRecordBean>>() {

            override fun onSuccess(response: BaseBean<AlibcRecordBean>?) {
                super.onSuccess(response)
                if ("1" == response?.data?.isbeian) {
                    alibcLogin(response?.data?.authoraddress)
                } else {
                    alibcLogin(response?.data?.authoraddress, true)
                }
            }

            // Errors go only to the base handler, and no Alibc step is started.
            override fun onError(response: Response<BaseBean<AlibcRecordBean>>?) {
                super.onError(response)
            }
        })
    }

    private fun initObserver() {
        viewModel?.apply {
            // Passes the launching Intent to the view model before initData starts the load.
            setIntent(this@GoodsDetailActivity.intent)
        }
        // Fires after each load notification, and the Boolean value itself is ignored.
        viewModel?.recyclerPageNotify?.observe(this, object : Observer<Boolean> {
            override fun onChanged(t: Boolean?) {
                adapter?.notifyDataSetChanged()

                val application = MyApplication.getApplication()
                var commission: String? = null
                // Users for whom lowUser() is true see levelCommission. Everyone else, including
                // the case with no logged-in user, sees superCommission.
                if (application.userInfo != null && application.userInfo?.lowUser() == true) {
                    commission = viewModel?.goodsDetail?.LevelCommission
                } else {
                    commission = viewModel?.goodsDetail?.SuperCommission
                }
                // A positive commission goes into both labels through formatted strings. Zero,
                // negative, empty or null falls back to the plain labels. For example, "2.50"
                // parses to 2.5 > 0 and gives the formatted labels, while "0" gives the plain
                // ones.
                commission?.let {
                    if (it.isNotEmpty()) {
                        if (it.toDouble() > 0) {
                            findViewById<TextView>(R.id.tv_earn).text = getString(R.string.string_key249, commission)
                            findViewById<TextView>(R.id.tv_buy).text = getString(R.string.string_key250, commission)
                        } else {
                            findViewById<TextView>(R.id.tv_earn).text = getString(R.string.string_key379)
                            findViewById<TextView>(R.id.tv_buy).text = getString(R.string.string_key378)
                        }
                    } else {
                        findViewById<TextView>(R.id.tv_earn).text = getString(R.string.string_key379)
                        findViewById<TextView>(R.id.tv_buy).text = getString(R.string.string_key378)
                    }
                } ?: let {
                    findViewById<TextView>(R.id.tv_earn).text = getString(R.string.string_key379)
                    findViewById<TextView>(R.id.tv_buy).text = getString(R.string.string_key378)
                }
            }
        })
    }

    /**
     * Only triggers the view model load. Results come back through recyclerPageNotify.
     */
    private fun initData() {
        viewModel?.apply {
            loadGoodsDetail()
        }
    }

    /**
     * Delivered on the main thread. A PayProxySuccess event reloads the detail, which also
     * refreshes the commission labels. Other types and null events are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageReceive(event: MessageEvent?) {
        if ("PayProxySuccess" == event?.type) {
            initData()
        }
    }
}
