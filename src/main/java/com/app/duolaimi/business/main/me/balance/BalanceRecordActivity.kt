/*
 * Shows the user's account detail records as a paged list of 20 per page, fetched from
 * /DM_UserCenter/GetAccountDetailList. onCreate wires the adapter, the load-more listener and
 * pull-to-refresh, and all of them call loadIntegralList. A refresh requests page 1 and replaces
 * the rows on success. A load-more works out the next page from how many rows are held and appends
 * to them. The adapter is built over the same list field, so every change to the list appears only
 * after notifyDataSetChanged.
 */
package com.app.duolaimi.business.main.me.balance

import android.annotation.SuppressLint
import android.os.Bundle
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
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
import kotlinx.android.synthetic.main.activity_balance.*

/**
 * 余额记录 Activity
 */
class BalanceRecordActivity : BaseActivity() {

    // Passed to IntegralAdapter's constructor, so the adapter renders exactly these rows; replace
    // items here, never reassign.
    private val list: ArrayList<IntegralBean> by lazy { arrayListOf<IntegralBean>() } // 实际显示的数据集合
    private var adapter: IntegralAdapter? = null // 积分记录数据 adapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_balance)

        adapter = IntegralAdapter()
        recycler_view.layoutManager = LinearLayoutManager(this)
        recycler_view.adapter = adapter
        recycler_view.setPaddingRelative(0, DensityUtil.dp2px(5f), 0, DensityUtil.dp2px(5f))

        recycler_view.clipChildren = false

        // 添加加载更多布局
        adapter?.addLoaderView(AdapterLoader())
        // Load-more calls without the refresh flag, so the guard in loadIntegralList may drop the
        // request.
        adapter?.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore() {
                loadIntegralList()
            }
        })

        // 下拉刷新监听
        refresh_layout.setOnRefreshListener {
            loadIntegralList(true)
        }

        // Stays visible until the first response sets SUCCESS or EMPTY, or fails and sets EMPTY.
        loading_view.setLoadingState(LoadingState.LOADING) // 显示加载布局

        loadIntegralList(true)

    }

    /**
     * 获取积分记录数据
     */
    private fun loadIntegralList(isRefresh: Boolean = false) {
        // isRefresh = false 的时候为加载更多，当前数据不足20条时不再请求下一页
        if (!isRefresh && list.size < 20) {
            // A list smaller than one full page means the server has nothing more; e.g. a first
            // page of 12 rows stops any further request.
            return
        }

        // 如果当前是刷新数据，则先改变刷新状态
        if (isRefresh) refresh_layout.isRefreshing = true

        // 加载数据页码，如果是刷新则请求第一页，否则根据当前数据条数计算页码
        val page = if (isRefresh) "1" else (list.size / 20 + 1).toString()

        // The page number comes from the row count: with 40 rows loaded, 40 / 20 + 1 = 3.
        val params = hashMapOf<String, String>()
        // With no logged-in user, an empty id is sent.
        params["user_id"] = MyApplication.application.userInfo?.id ?: ""
        params["pageNo"] = page
        params["pageSize"] = "20"
        params["MessageType"] = "0"

        NetworkManager.post("/DM_UserCenter/GetAccountDetailList", params, object : JsonCallback<BaseBean<IntegralListBean>>() {
            override fun onSuccess(response: BaseBean<IntegralListBean>?) {
                super.onSuccess(response)
                loading_view.setLoadingState(LoadingState.SUCCESS) // 加载框隐藏
                refresh_layout.isRefreshing = false // 刷新框隐藏
                // 如果是刷新数据，则清除当前原有数据
                if (isRefresh) {
                    // Rows are cleared only once data arrives, so a failed refresh keeps the old
                    // rows on screen.
                    list.clear()
                }

                val serviceList = response?.data?.list
                // A null or empty page counts as no data.
                if (serviceList != null && serviceList.isNotEmpty()) {
                    list.addAll(serviceList)
                    // 不足20条，证明是最后一页
                    if (serviceList.size < 20) {
                        // A short page marks the end; e.g. 7 rows turn off load-more.
                        adapter?.isHasMore(false)
                    } else {
                        adapter?.isHasMore(true)
                    }
                } else {
                    if (isRefresh) {
                        // An empty refresh shows the empty layout after the list has already been
                        // cleared.
                        loading_view.setLoadingState(LoadingState.EMPTY) // 显示空布局
                    } else {
                        adapter?.isHasMore(false)
                    }
                }

                // Needed for every outcome, because the list was changed in place.
                adapter?.notifyDataSetChanged()
            }

            override fun onError(response: Response<BaseBean<IntegralListBean>>?) {
                // Only refresh failures reach the base error handling; load-more failures are
                // dropped.
                if (isRefresh) {
                    super.onError(response)
                    refresh_layout.isRefreshing = false
                    // A failed first load shows the empty layout; a failed pull keeps the rows.
                    if (list.isEmpty()) loading_view.setLoadingState(LoadingState.EMPTY)
                }
            }
        })
    }

    /**
     * RecyclerView adapter
     */
    private inner class IntegralAdapter : CommonAdapter<IntegralBean>(this, R.layout.item_balance, list) {
        @SuppressLint("SetTextI18n")
        override fun convert(holder: BaseViewHolder, t: IntegralBean, position: Int) {
            val tvTitle = holder.getView<TextView>(R.id.tv_title) // 标题
            val tvRemain = holder.getView<TextView>(R.id.tv_remain) // 剩余
            val tvChange = holder.getView<TextView>(R.id.tv_change) // 改变数量
            val tvTime = holder.getView<TextView>(R.id.tv_time) // 时间


            tvTitle?.text = t.title
            tvTime?.text = t.createtime

            // A missing balance shows as 0.
            tvRemain?.text = "余额: ${t.currentvalue ?: 0}"

            tvChange?.text = t.stepvalue

        }
    }

}
