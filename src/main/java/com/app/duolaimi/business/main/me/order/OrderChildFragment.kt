/*
 * Shows one paged, pull-to-refresh list of the user's orders, filtered by the platform and status
 * fields that the creator sets. `loadData` posts a page request and appends or replaces the rows
 * in `list`, which backs the `OrderCommonAdapter`. It then updates the loading view, the refresh
 * spinner and the adapter's load-more state. The page size of 20 is hard-coded in four places: the
 * load-more guard, the page-number math, `PageSize` and the has-more check. All four must change
 * together.
 */
package com.app.duolaimi.business.main.me.order

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.app.duolaimi.R
import com.app.duolaimi.base.bean.BaseBean
import com.app.duolaimi.base.net.JsonCallback
import com.app.duolaimi.base.net.NetworkManager
import com.app.duolaimi.business.BaseFragment
import com.app.duolaimi.business.MyApplication
import com.app.duolaimi.business.main.bean.OrderBean
import com.app.duolaimi.business.main.bean.OrderItemBean
import com.app.duolaimi.view.AdapterLoader
import com.app.duolaimi.view.LoadingState
import com.app.duolaimi.view.LoadingView
import com.tallalin.baservadapter.listener.OnLoadMoreListener
import com.lzy.okgo.model.Response

class OrderChildFragment : BaseFragment() {

    /**
     * Sent as `PlaformType`. Null is sent as an empty string. It must be set before the view is
     * created, because the first load runs in `onViewCreated`.
     */
    var plaformType: String? = null
    /**
     * Sent as `Status`, with null sent as an empty string.
     */
    var status: String? = null

    /**
     * This is the list given to the adapter. `loadData` mutates it and then calls
     * `notifyDataSetChanged`.
     */
    private val list by lazy { arrayListOf<OrderItemBean>() }

    private var adapter: OrderCommonAdapter? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        setContentView(inflater.inflate(R.layout.layout_recycler_view, container, false))
        return getContentView()
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        adapter = OrderCommonAdapter(activity!!, list)
        requireView().findViewById<RecyclerView>(R.id.recycler_view).layoutManager =
            LinearLayoutManager(activity!!)
        requireView().findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter

        // The recycler is passed as the parent only so the header gets proper layout params.
        // `attachToRoot` is false because the adapter inserts the header itself.
        val headerView = layoutInflater.inflate(
            R.layout.layout_order_alert,
            requireView().findViewById<RecyclerView>(R.id.recycler_view),
            false
        )
        adapter?.addHeaderView(headerView)
        adapter?.addLoaderView(AdapterLoader())
        adapter?.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore() {
                // Paging only starts once at least one full page of 20 rows is loaded. A short
                // first list never triggers another request.
                if (list.size >= 20) {
                    loadData()
                }
            }
        })

        requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_layout)
            .setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
                override fun onRefresh() {
                    loadData(true)
                }
            })
        requireView().findViewById<LoadingView>(R.id.loading_view)
            .setLoadingState(LoadingState.LOADING)

        // The first fetch is a refresh, so it requests page 1 while the LOADING state from above
        // stays shown until the reply.
        loadData(true)
    }


    /**
     * With `refresh` true it asks for page 1 and replaces the list on success. Otherwise it asks
     * for the next page, computed from how many rows are already held.
     */
    private fun loadData(refresh: Boolean = false) {
        // Worked example: 40 rows gives 40 / 20 + 1 = page 3. This only holds if every earlier
        // page returned exactly 20 rows.
        val pageNo = if (refresh) {
            "1"
        } else {
            (list.size / 20 + 1).toString()
        }
        val params = hashMapOf<String, String>()
        val userId = MyApplication.getApplication().userInfo?.id ?: ""
        params["user_id"] = userId
        params["PlaformType"] = plaformType ?: ""
        params["Status"] = status ?: ""
        params["PageNo"] = pageNo
        params["PageSize"] = "20"
        NetworkManager
            .post(
                "/DM_UserCenter/GetMyOrder",
                params,
                object : JsonCallback<BaseBean<OrderBean>>() {
                    override fun onSuccess(t: BaseBean<OrderBean>?) {
                        super.onSuccess(t)
                        view?.findViewById<LoadingView>(R.id.loading_view)
                            ?.setLoadingState(LoadingState.SUCCESS)
                        view?.findViewById<SwipeRefreshLayout>(R.id.refresh_layout)
                            ?.isRefreshing = false
                        // Called on every success, including refreshes, to end any pending
                        // load-more state.
                        adapter?.loadMoreSuccess()
                        // The list is cleared only after a successful reply, so a failed refresh
                        // keeps the old rows on screen.
                        if (refresh) {
                            list.clear()
                        }
                        val newList = t?.data?.list
                        if (newList?.isNotEmpty() == true) {
                            list.addAll(newList)
                            // More pages are assumed only when a full page came back. For example,
                            // 20 rows keeps paging on, while 13 rows turns it off.
                            adapter?.isHasMore(newList.size >= 20)
                        } else {
                            adapter?.isHasMore(false)
                            // The EMPTY state appears only when a refresh returns nothing. An
                            // empty load-more just stops paging and keeps the current rows.
                            if (refresh) {
                                view?.findViewById<LoadingView>(R.id.loading_view)
                                    ?.setLoadingState(LoadingState.EMPTY)
                            }
                        }
                        adapter?.notifyDataSetChanged()
                    }

                    override fun onError(response: Response<BaseBean<OrderBean>>?) {
                        super.onError(response)
                        view?.findViewById<SwipeRefreshLayout>(R.id.refresh_layout)
                            ?.isRefreshing = false
                        // A failed refresh shows the EMPTY state even if rows are still listed. A
                        // failed page load is reported to the adapter instead.
                        if (refresh) {
                            view?.findViewById<LoadingView>(R.id.loading_view)
                                ?.setLoadingState(LoadingState.EMPTY)
                        } else {
                            adapter?.loadMoreFail()
                        }
                    }
                })
    }
}
