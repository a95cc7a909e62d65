/*
 * Shows the current user's part-time tasks as a paged, pull-to-refresh list, either the tasks they
 * published or the ones they accepted. The host sets isReceive, taskStatus and pageFrom before the
 * view is created. pageFrom picks the endpoint, taskStatus filters the results, and isReceive is
 * passed to PartChildAdapter. loadData posts through NetworkManager with a page size of 20 and
 * writes results into the list the adapter shares, then notifies the adapter. A refresh replaces
 * the list, while a load-more appends to it.
 */
package com.app.duolaimi.business.main.me.part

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
import com.app.duolaimi.business.main.bean.PartTimeBean
import com.app.duolaimi.business.main.bean.PartTimeItemBean
import com.app.duolaimi.view.AdapterLoader
import com.app.duolaimi.view.LoadingState
import com.app.duolaimi.view.LoadingView
import com.tallalin.baservadapter.listener.OnLoadMoreListener
import com.lzy.okgo.model.Response

import java.util.HashMap

/**
 * 个人中心 我要赚钱 商家发布、用户接受 子Fragment
 */
class PartChildFragment : BaseFragment() {
    companion object {
        /**
         * pageFrom is compared against these two values, and any other value stops loadData from
         * choosing an endpoint.
         */
        const val PagePublish = "PagePublish"
        const val PageAccept = "PageAccept"
    }

    var receive: Boolean = false
    var taskStatus: String? = null
    var pageFrom: String? = null

    /**
     * The adapter receives this same instance, so rows change only when notifyDataSetChanged is
     * called after the list is mutated.
     */
    private val list by lazy { ArrayList<PartTimeItemBean>() }

    private var adapter: PartChildAdapter? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        setContentView(inflater.inflate(R.layout.layout_recycler_view, container, false))
        return contentView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        adapter = PartChildAdapter(activity!!, receive, list)

        requireView().findViewById<RecyclerView>(R.id.recycler_view).apply {
            layoutManager = LinearLayoutManager(activity!!)
        }
        requireView().findViewById<RecyclerView>(R.id.recycler_view).apply {
            adapter = this@PartChildFragment.adapter
        }

        adapter?.addLoaderView(AdapterLoader())
        adapter?.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore() {
                // More pages are requested only once at least one full page of 20 items is
                // present; a shorter first page already means there is nothing more to load.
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

        requireView().findViewById<LoadingView>(R.id.loading_view).setLoadingState(LoadingState.LOADING)
        loadData(true)
    }

    /**
     * refresh=true fetches page 1 and replaces the list when the response arrives, while false
     * fetches the next page and appends to the list.
     */
    private fun loadData(refresh: Boolean = false) {
        var url = ""
        if (PagePublish == pageFrom) {
            url = "/DM_TaskCenter/GetMyReleaseTask"
        } else if (PageAccept == pageFrom) {
            url = "/DM_TaskCenter/GetMyReviceTask"
        }
        // No request is sent when either the status filter or the endpoint is missing.
        if (taskStatus.isNullOrEmpty() || url.isEmpty()) {
            return
        }

        // Integer division gives the next page number: with 40 items, 40/20+1 = 3, so the request
        // is for page 3.
        val pageNo = if (refresh) "1" else (list.size / 20 + 1).toString()


        val map = HashMap<String, String>().apply {
            put(
                "User_ID",
                MyApplication.getApplication().userInfo?.id ?: ""
            )
            put("PageNo", pageNo)
            put("PageSize", "20")
            put("TaskStatus", taskStatus ?: "")
        }
        NetworkManager.post(url, map, object : JsonCallback<BaseBean<PartTimeBean>>() {
            override fun onSuccess(t: BaseBean<PartTimeBean>?) {
                super.onSuccess(t)

                view?.findViewById<SwipeRefreshLayout>(R.id.refresh_layout)?.isRefreshing =
                    false
                adapter?.loadMoreSuccess()

                view?.findViewById<LoadingView>(R.id.loading_view)
                    ?.setLoadingState(LoadingState.SUCCESS)

                // The list is cleared only when the response arrives, so old rows stay visible
                // while a refresh is in flight.
                if (refresh) {
                    list.clear()
                }
                if (t != null && !t.data?.list.isNullOrEmpty()) {
                    list.addAll(t.data?.list!!)
                    // A page shorter than 20 items marks the end of the data; a full page keeps
                    // load-more enabled.
                    if (t.data?.list!!.size < 20) {
                        adapter?.isHasMore(false)
                    } else {
                        adapter?.isHasMore(true)
                    }
                } else {
                    adapter?.isHasMore(false)
                    // The empty state is shown only for a refresh. An empty load-more page leaves
                    // the existing rows in place and just stops paging.
                    if (refresh) {
                        view?.findViewById<LoadingView>(R.id.loading_view)
                            ?.setLoadingState(LoadingState.EMPTY)
                    }
                }

                adapter?.notifyDataSetChanged()
            }

            override fun onError(response: Response<BaseBean<PartTimeBean>>?) {
                super.onError(response)
                view?.findViewById<SwipeRefreshLayout>(R.id.refresh_layout)?.isRefreshing = false
                // A failed refresh shows the empty state, while a failed page load reports the
                // failure to the adapter's loader row instead.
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
