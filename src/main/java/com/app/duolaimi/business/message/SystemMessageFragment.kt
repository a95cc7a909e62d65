/*
 * Shows the user's system messages as a paged list, fetched 20 per page from the server.
 * onViewCreated sets up the adapter with the shared item list, connects load-more to loadData and
 * starts a first refresh. loadData picks the page from the list size and posts the request. Its
 * callback clears or extends the list, sets the loading view, tells the adapter whether more pages
 * remain and then calls notifyDataSetChanged.
 */
package com.app.duolaimi.business.message

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.app.duolaimi.R
import com.app.duolaimi.base.bean.BaseBean
import com.app.duolaimi.base.net.JsonCallback
import com.app.duolaimi.base.net.NetworkManager
import com.app.duolaimi.business.BaseFragment
import com.app.duolaimi.business.MyApplication
import com.app.duolaimi.business.main.bean.SystemMessageBean
import com.app.duolaimi.business.main.bean.SystemMessageItemBean
import com.app.duolaimi.view.AdapterLoader
import com.app.duolaimi.view.LoadingState
import com.app.duolaimi.view.LoadingView
import com.tallalin.baservadapter.BaseViewHolder
import com.tallalin.baservadapter.listener.OnLoadMoreListener
import com.tallalin.baservadapter.multi.CommonAdapter
import com.lzy.okgo.model.Response

/**
 * 系统消息
 */
class SystemMessageFragment : BaseFragment() {

    /**
     * Holds the items from every loaded page, in order; its size decides which page loadData asks
     * for next.
     */
    private val list: ArrayList<SystemMessageItemBean> by lazy { arrayListOf<SystemMessageItemBean>() }
    private var adapter: MessageAdapter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        setContentView(layoutInflater.inflate(R.layout.layout_recycler_view, container, false))
        return contentView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        adapter = MessageAdapter(list)
        requireView().findViewById<RecyclerView>(R.id.recycler_view).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter
        adapter?.addLoaderView(AdapterLoader())
        // Load-more calls loadData with refresh false, so it asks for the page after the items
        // already held.
        adapter?.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore() {
                loadData()
            }
        })

        // Shows the loading state until the first reply sets SUCCESS or EMPTY.
        requireView().findViewById<LoadingView>(R.id.loading_view).setLoadingState(LoadingState.LOADING)
        loadData(refresh = true)
    }

    private fun loadData(refresh: Boolean = false) {
        // 页大小为 20，不足一页说明已无更多数据
        if (!refresh && list.size < 20) return
        // Pages start at 1; for example, 40 items held gives 40 / 20 + 1 = page 3, while a refresh
        // always asks for page 1.
        val page = if (refresh) "1" else ((list.size / 20) + 1).toString()

        val params = hashMapOf<String, String>()
        // With no user info the request still goes out, with an empty user_id.
        params["user_id"] = MyApplication.application.userInfo?.id ?: ""
        params["pageNo"] = page
        params["pageSize"] = "20"
        // The reply may come after the user left the screen, when the view is gone.
        NetworkManager.post("/DM_UserCenter/GetSystemMessage", params, object : JsonCallback<BaseBean<SystemMessageBean>>() {
            override fun onError(response: Response<BaseBean<SystemMessageBean>>?) {
                super.onError(response)
                // A failed first load shows the empty page; a failed later page is reported to the
                // adapter's loader instead.
                if (refresh) {
                    view?.findViewById<LoadingView>(R.id.loading_view)?.setLoadingState(LoadingState.EMPTY)
                } else {
                    adapter?.loadMoreFail()
                }
            }

            override fun onSuccess(t: BaseBean<SystemMessageBean>?) {
                super.onSuccess(t)
                view?.findViewById<LoadingView>(R.id.loading_view)?.setLoadingState(LoadingState.SUCCESS)

                if (refresh) {
                    // The list is cleared only once a refresh succeeds, so a failed refresh leaves
                    // the old items in place.
                    list.clear()
                } else {
                    adapter?.loadMoreSuccess()
                }

                val newList = t?.data?.list
                // A missing body, missing data or empty page stops paging; on a refresh it also
                // shows the empty page.
                if (t == null || t.data == null || newList.isNullOrEmpty()) {
                    adapter?.isHasMore(false)
                    if (refresh) {
                        // 首次进来，并且没有数据，显示空页面
                        view?.findViewById<LoadingView>(R.id.loading_view)?.setLoadingState(LoadingState.EMPTY)
                    }
                } else {
                    list.addAll(newList)
                    // A page shorter than 20 must be the last one; a full page leaves room for
                    // another.
                    if (newList.size < 20) {
                        adapter?.isHasMore(false)
                    } else {
                        adapter?.isHasMore(true)
                    }
                }

                // Redraws after the list was cleared or extended above.
                adapter?.notifyDataSetChanged()
            }
        })
    }

    /**
     * context!! needs the fragment to be attached, which holds in onViewCreated, where the adapter
     * is built.
     */
    private inner class MessageAdapter(dataList: List<SystemMessageItemBean>) : CommonAdapter<SystemMessageItemBean>(context!!, R.layout.item_system_message, dataList) {
        override fun convert(holder: BaseViewHolder, t: SystemMessageItemBean, position: Int) {
            holder.getView<TextView>(R.id.tv_time)?.text = t.createtime
            holder.getView<TextView>(R.id.tv_content)?.text = t.messagetitle
            holder.getView<TextView>(R.id.tv_desc)?.text = t.messagecontent
        }
    }

}
