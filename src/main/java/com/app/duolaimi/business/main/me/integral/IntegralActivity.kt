/*
 * Lists the user's integral records in a paged list that supports pull-to-refresh. onCreate wires
 * a RecyclerView to IntegralAdapter, which reads the shared list, and starts the first load.
 * Swipe-to-refresh reloads page 1, and the adapter's load-more callback fetches the next page of
 * 20. In its callback, loadIntegralList replaces or extends the list, updates the loading view and
 * the refresh spinner, and tells the adapter whether more pages exist before redrawing.
 */
package com.app.duolaimi.business.main.me.integral

import android.annotation.SuppressLint
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.app.duolaimi.R
import com.app.duolaimi.base.bean.BaseBean
import com.app.duolaimi.base.net.JsonCallback
import com.app.duolaimi.base.net.NetworkManager
import com.app.duolaimi.business.BaseActivity
import com.app.duolaimi.business.MyApplication
import com.app.duolaimi.business.main.bean.IntegralBean
import com.app.duolaimi.business.main.bean.IntegralListBean
import com.app.duolaimi.utils.DensityUtil
import com.app.duolaimi.view.AdapterLoader
import com.app.duolaimi.view.LoadingState
import com.tallalin.baservadapter.BaseViewHolder
import com.tallalin.baservadapter.listener.OnLoadMoreListener
import com.tallalin.baservadapter.multi.CommonAdapter
import com.lzy.okgo.model.Response
import kotlinx.android.synthetic.main.activity_integral.*

class IntegralActivity : BaseActivity() {

    // IntegralAdapter is built on this same instance, so loads change it in place and then call
    // notifyDataSetChanged.
    private val list by lazy { ArrayList<IntegralBean>() }

    private var adapter: IntegralAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_integral)
        adapter = IntegralAdapter()
        recycler_view.layoutManager = LinearLayoutManager(this)
        recycler_view.adapter = adapter
        // Adds 5dp of space above the first item and below the last.
        recycler_view.setPaddingRelative(0, DensityUtil.dp2px(5f), 0, DensityUtil.dp2px(5f))
        recycler_view.clipChildren = false

        adapter?.addLoaderView(AdapterLoader())
        adapter?.setOnLoadMoreListener(object :OnLoadMoreListener{
            override fun onLoadMore() {
                loadIntegralList()
            }
        })

        refresh_layout.setOnRefreshListener(object :SwipeRefreshLayout.OnRefreshListener{
            override fun onRefresh() {
                loadIntegralList(true)
            }
        })

        // The full-screen loading state stays until the first response, and onSuccess then
        // replaces it with SUCCESS or EMPTY (onError with EMPTY).
        loading_view.setLoadingState(LoadingState.LOADING)
        loadIntegralList(true)
    }

    private fun loadIntegralList(refresh: Boolean = false) {
        // For a load-more, having fewer than 20 rows loaded means the first page was already
        // short, so there is no next page to ask for.
        if (!refresh && list.size < 20) return
        if (refresh) {
            refresh_layout.isRefreshing = true
        }
        // 页码：刷新时为第一页，否则按已加载条数计算下一页
        val pageNo = if (refresh) "1" else ((list.size / 20) + 1).toString()
        NetworkManager.post("/DM_UserCenter/GetIntegralDetailList", mapOf(
            "user_id" to (MyApplication.application.userInfo?.id ?: ""),
            "pageNo" to pageNo,
            "pageSize" to "20",
            "MessageType" to "0"
        ), object : JsonCallback<BaseBean<IntegralListBean>>(){
            override fun onSuccess(bean: BaseBean<IntegralListBean>?) {
                super.onSuccess(bean)
                loading_view.setLoadingState(LoadingState.SUCCESS)
                refresh_layout.isRefreshing = false
                // The old rows are cleared only once the refresh response arrives, so they stay
                // visible while it loads.
                if (refresh) list.clear()
                val data = bean?.data?.list
                if (bean != null && data != null && !data.isNullOrEmpty()) {
                    list.addAll(data)
                    // A page shorter than 20 rows, for example 7, is taken as the last one and
                    // stops further load-more calls.
                    if (data.size < 20) {
                        adapter?.isHasMore(false)
                    } else {
                        adapter?.isHasMore(true)
                    }
                } else if (refresh) {
                    // An empty first page shows the empty state instead of the list.
                    loading_view.setLoadingState(LoadingState.EMPTY)
                } else {
                    adapter?.isHasMore(false)
                }
                adapter?.notifyDataSetChanged()
            }

            override fun onError(response: Response<BaseBean<IntegralListBean>>?) {
                // Load-more failures are ignored and leave the list as it was, and only refresh
                // failures reach the base handling.
                if (refresh) {
                    super.onError(response)
                    refresh_layout.isRefreshing = false
                    // A failed first load shows the empty state; a failed pull keeps the rows.
                    if (list.isEmpty()) loading_view.setLoadingState(LoadingState.EMPTY)
                }
            }
        })
    }

    private inner class IntegralAdapter: CommonAdapter<IntegralBean>(this@IntegralActivity, R.layout.item_integral, list){
        @SuppressLint("SetTextI18n")
        override fun convert(holder: BaseViewHolder, t: IntegralBean, position: Int) {
            val iv_type = holder.getView<ImageView>(R.id.iv_type)
            val tv_title = holder.getView<TextView>(R.id.tv_title)
            val tv_time = holder.getView<TextView>(R.id.tv_time)
            val tv_integral = holder.getView<TextView>(R.id.tv_integral)
            val tv_desc = holder.getView<TextView>(R.id.tv_desc)

            // Types "1", "2" and "3" pick the register, sign-in and invite icons; any other type
            // shows none.
            when(t.type){
                "1" -> iv_type?.setImageResource(R.mipmap.icon_integral_register)
                "2" -> iv_type?.setImageResource(R.mipmap.icon_integral_sign)
                "3" -> iv_type?.setImageResource(R.mipmap.icon_integral_invite)
                else -> iv_type?.setImageDrawable(null)
            }
            tv_title?.text = t.title
            tv_time?.text = t.createtime
            // Points are always shown as a gain, with a plus sign in front.
            tv_integral?.text = "+${t.stepvalue}"
        }
    }
}
