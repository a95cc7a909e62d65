/*
 * Shows a three-column grid of live sessions that is filled page by page from a POST to the
 * meeting-list endpoint, with search, an all/mine filter, pull-to-refresh and load-more. Every
 * trigger in onCreate and in the popup ends in loadLiving, which reads isLoadAll and searchContent
 * when the request is built, so those fields must be set before the call. Results go into
 * liveList, the same list instance the inner LivingItemAdapter renders, and each change is
 * followed by notifyDataSetChanged. On a refresh, a user whose isvoice is "1" gets a placeholder
 * entry at position 0 that the adapter draws as a create tile.
 */
package com.app.duolaimi.business.live

import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.KeyEvent
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.GridLayoutManager
import com.app.duolaimi.R
import com.app.duolaimi.base.bean.BaseBean
import com.app.duolaimi.base.net.JsonCallback
import com.app.duolaimi.base.net.NetworkManager
import com.app.duolaimi.business.BaseActivity
import com.app.duolaimi.business.MyApplication
import com.app.duolaimi.business.login.bean.UserInfoBean
import com.app.duolaimi.business.main.bean.LiveBean
import com.app.duolaimi.business.main.bean.LiveLiveBean
import com.app.duolaimi.utils.DensityUtil
import com.app.duolaimi.utils.TextWatcherImpl
import com.app.duolaimi.utils.hideKeyboard
import com.app.duolaimi.utils.routeToH5
import com.app.duolaimi.view.AdapterLoader
import com.app.duolaimi.view.LoadingState
import com.bumptech.glide.Glide
import com.tallalin.baservadapter.BaseViewHolder
import com.tallalin.baservadapter.listener.OnLoadMoreListener
import com.tallalin.baservadapter.multi.CommonAdapter
import com.jaeger.library.StatusBarUtil
import com.lzy.okgo.model.Response
import kotlinx.android.synthetic.main.activity_live_hall.*

class LiveHallActivity : BaseActivity() {


    // The adapter's constructor receives this exact instance, so the clear and addAll calls in
    // loadLiving reach the grid only through notifyDataSetChanged.
    private val liveList by lazy {
        arrayListOf<LiveBean>()
    }

    private var adapter: LivingItemAdapter? = null

    private var popWindow: PopupWindow? = null

    //搜索内容
    private var searchContent: String? = null

    // The keyword of the list on screen, which its next pages ask for.
    private var listContent: String? = null

    // When true, requests send User_ID "0". When false, they send the logged-in user's id.
    private var isLoadAll = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_live_hall)
        StatusBarUtil.setColor(this, ContextCompat.getColor(this, R.color.redEA3C3D))

        iv_back.setOnClickListener { finish() }
        // The popup is only built by initPopupWindow at the end of onCreate, so this click does
        // nothing if popWindow is null; the negative offset lifts it 20dp toward the anchor.
        tv_select.setOnClickListener {
            popWindow?.let {
                if (!it.isShowing) {
                    it.showAsDropDown(tv_select, 0, -DensityUtil.dp2px(20f))
                }
            }
        }
        // Keeps searchContent current on every keystroke, so a refresh uses the typed text even if
        // Enter was never pressed; load-more pages keep the keyword of the list on screen.
        et_search.addTextChangedListener(object : TextWatcherImpl() {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                searchContent = s?.toString()
            }
        })
        // Enter restarts from page 1 with the current text, and returning false leaves the key
        // event to the view's default handling.
        et_search.setOnKeyListener { v, keyCode, event ->
            if (KeyEvent.KEYCODE_ENTER == keyCode) { //回车键
                searchContent = et_search.text?.toString() ?: ""
                hideKeyboard(this, et_search)
                loadLiving(true)
            }
            false
        }
        adapter = LivingItemAdapter()
        recycler_view.setPaddingRelative(
            DensityUtil.dp2px(7f),
            DensityUtil.dp2px(7f),
            DensityUtil.dp2px(7f),
            DensityUtil.dp2px(7f)
        )
        recycler_view.clipChildren = false
        recycler_view.layoutManager = GridLayoutManager(this, 3)
        recycler_view.adapter = adapter

        // The loader view sits at the end of the grid, and reaching it asks loadLiving for the
        // next page.
        adapter?.addLoaderView(AdapterLoader())
        adapter?.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore() {
                loadLiving()
            }
        })
        refresh_layout.setOnRefreshListener { loadLiving(true) }
        // The loading state stays up until a successful response sets SUCCESS.
        loading_view.setLoadingState(LoadingState.LOADING)
        loadLiving(true)
        initPopupWindow()
    }

    private fun initPopupWindow() {
        if (popWindow == null) {
            val view =
                layoutInflater.inflate(R.layout.layout_live_select, null)
            popWindow = PopupWindow(view, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            popWindow?.setBackgroundDrawable(
                ColorDrawable(
                    ContextCompat.getColor(
                        this,
                        R.color.transparent
                    )
                )
            )
            popWindow?.isTouchable = true
            popWindow?.isOutsideTouchable = true
            popWindow?.isFocusable = true
            val tvAll = view.findViewById<TextView>(R.id.tv_all)
            val tvMe = view.findViewById<TextView>(R.id.tv_me)
            // Both filter options follow the same order: update the label, set the filter, show
            // the refresh spinner, reload page 1, then close the popup.
            tvAll?.setOnClickListener {
                tv_select.text = getString(R.string.string_key208)
                this.isLoadAll = true
                refresh_layout.isRefreshing = true
                loadLiving(true)
                popWindow?.dismiss()
            }
            tvMe?.setOnClickListener {
                tv_select.text = getString(R.string.string_key23)
                this.isLoadAll = false
                refresh_layout.isRefreshing = true
                loadLiving(true)
                popWindow?.dismiss()
            }
        }
    }

    private fun loadLiving(isRefresh: Boolean = false) {
        // Load-more only runs once at least one full page of 20 is held. The page number comes
        // from integer division, so a create placeholder does not shift it: 21 items (placeholder
        // plus 20) gives 21 / 20 + 1 = 2.
        if (isRefresh || liveList.size >= 20) {
            val pageIndex = if (isRefresh) 1 else liveList.size / 20 + 1
            val map = hashMapOf<String, String>()

            val userId: String
            val userInfo: UserInfoBean? = MyApplication.application.userInfo
            // Falls back to "0" when all sessions are requested, when no user is logged in, or
            // when the user has no id.
            if (isLoadAll || userInfo == null) {
                userId = "0"
            } else {
                userId = if (userInfo.id == null) "0" else userInfo.id!!
            }
            map["User_ID"] = userId
            // A search that was never typed is sent as an empty keyword.
            map["keyword"] = (if (isRefresh) searchContent else listContent) ?: ""
            map["PageNo"] = pageIndex.toString()
            map["PageSize"] = 20.toString()

            NetworkManager.post("/TencentMeeting/GetMeetingList", map, object : JsonCallback<BaseBean<LiveLiveBean>>() {
                override fun onSuccess(result: BaseBean<LiveLiveBean>?) {
                    super.onSuccess(result)
                    loading_view.setLoadingState(LoadingState.SUCCESS)
                    refresh_layout.isRefreshing = false
                    adapter?.loadMoreSuccess()
                    // The old items are cleared only when the response arrives, so they stay
                    // visible during a refresh. The placeholder is added before the results so it
                    // always lands first.
                    if (isRefresh) {
                        liveList.clear()
                        listContent = map["keyword"]
                        val userInfo = MyApplication.application.userInfo
                        if ("1".equals(userInfo?.isvoice)) {
                            val bean = LiveBean()
                            bean.isCreate = true
                            liveList.add(bean)
                        }
                    }
                    val list = result?.data?.list
                    if (list != null && list.isNotEmpty()) {
                        list.forEach {
                            // Elvis binds tighter than the comparison, so a null join_image counts
                            // as length 0 and is left alone. Otherwise every backslash is removed.
                            if (it.join_image?.length ?: 0 > 0) {
                                it.join_image = it.join_image!!.replace("\\", "")
                            }
                        }
                        liveList.addAll(list)
                        // A full page of 20 means another may follow. A shorter, empty or missing
                        // list ends paging.
                        if (list.size >= 20) {
                            adapter?.isHasMore(true)
                        } else {
                            adapter?.isHasMore(false)
                        }
                    } else {
                        adapter?.isHasMore(false)
                    }
                    adapter?.notifyDataSetChanged()
                }

                // A failed refresh goes to the base handling and stops the spinner. A failed
                // load-more only marks the loader as failed, so the list keeps what it has.
                override fun onError(response: Response<BaseBean<LiveLiveBean>>?) {
                    if (isRefresh) {
                        super.onError(response)
                        refresh_layout.isRefreshing = false
                    } else {
                        adapter?.loadMoreFail()
                    }
                }
            })
        }
    }

    // It is an inner class so it can read liveList and call the activity's startActivity.
    inner class LivingItemAdapter : CommonAdapter<LiveBean>(this, R.layout.item_live_hall, liveList) {

        override fun convert(holder: BaseViewHolder, t: LiveBean, position: Int) {
            val llCreate = holder.getView<LinearLayout>(R.id.ll_create)
            val llLiving = holder.getView<LinearLayout>(R.id.ll_living)
            val tvLiveId = holder.getView<TextView>(R.id.tv_live_id)
            val tvLiveTitle = holder.getView<TextView>(R.id.tv_live_title)
            val ivPageImage = holder.getView<ImageView>(R.id.iv_page_image)
            //布局类型
            llCreate?.isVisible = t.isCreate
            llLiving?.isVisible = !t.isCreate

            llCreate?.setOnClickListener {
                startActivity(Intent(this@LiveHallActivity, LiveHallCreateActivity::class.java))
            }
            llLiving?.setOnClickListener {
                // A session counts as live when it has a non-empty join_image. That flag and the
                // image go to routeToH5 together with join_url and the subject as the title.
                val isLiving =  t.join_image != null && t.join_image!!.length > 0
                context.routeToH5(t.join_url, title = t.subject, webShare = isLiving, joinImage = t.join_image)
            }

            tvLiveId?.text = t.id
            tvLiveTitle?.text = t.subject
            // The id, subject and image are bound for placeholder entries too, even though their
            // session layout is hidden.
            Glide.with(context).load(t.page_image).into(ivPageImage!!)
        }
    }
}
