/*
 * Shows the read-earn task list with pull-to-refresh, load-more paging and an icon that opens a
 * cached article. A fragment-scoped EarnViewModel owns the data. Refresh and load-more call
 * getEarnList, and the view model then fires recyclerPageNotify and loadState. The observers react
 * to these by stopping the spinner, redrawing the adapter and passing the paging state on to it.
 */
package com.app.duolaimi.business.main.earn

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.app.duolaimi.R
import com.app.duolaimi.business.BaseFragment
import com.app.duolaimi.business.main.earn.adapter.MainEarnAdapter
import com.app.duolaimi.utils.routeToH5
import com.app.duolaimi.view.AdapterLoader
import com.app.duolaimi.view.LoadFail
import com.app.duolaimi.view.LoadFinish
import com.app.duolaimi.view.LoadReset
import com.app.duolaimi.view.LoadSuccess
import com.tallalin.baservadapter.listener.OnLoadMoreListener

class MainEarnFragment : BaseFragment() {
    private var viewModel: EarnViewModel? = null
    private var earnAdapter: MainEarnAdapter? = null
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        setContentView(inflater.inflate(R.layout.fragment_main_earn, container, false))
        return contentView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Scoped to this fragment, so the list and the cached article outlive view recreation.
        viewModel = ViewModelProvider(this).get(EarnViewModel::class.java)
        // The adapter and listeners are set up before the observers and the first requests, so
        // every callback finds an adapter.
        initView()
        initObserver()
        initData()
    }

    private fun initObserver() {
        // The observers are tied to the fragment view's lifecycle, so they go with the view.
        viewModel?.recyclerPageNotify?.observe(viewLifecycleOwner, Observer {
            // Runs on both success and error, so the refresh spinner stops either way.
            requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_layout).isRefreshing = false
            earnAdapter?.notifyDataSetChanged()
        })
        viewModel?.loadState?.observe(viewLifecycleOwner, Observer {
            when (it) {
                // LoadSuccess is always followed by LoadReset, so a full page first completes the
                // load-more and then re-enables it.
                LoadReset -> {
                    earnAdapter?.isHasMore(true)
                }
                LoadFinish -> {
                    earnAdapter?.isHasMore(false)
                }
                LoadSuccess -> {
                    earnAdapter?.loadMoreSuccess()
                }
                LoadFail -> {
                    earnAdapter?.loadMoreFail()
                }
            }
        })
    }

    private fun initView() {
        requireView().findViewById<ImageView>(R.id.iv_right).setOnClickListener {
            // If the article has not loaded yet, the tap only starts a fetch, and the user must
            // tap again to open it. An article with empty content is never opened.
            if (viewModel?.protocolBean!=null){
                if(viewModel?.protocolBean?.content?.length?:0>0){
                    activity?.let { hostActivity -> hostActivity.routeToH5(null,viewModel?.protocolBean?.content,viewModel?.protocolBean?.title,false,null) }
                }
            }else{
                viewModel?.getEarnProtocol()
            }
        }
        requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_layout)
            .setOnRefreshListener {
                viewModel?.getEarnList(true)
            }
        val context = requireContext()
        // The adapter receives the view model itself, not a copy of earnList.
        earnAdapter = MainEarnAdapter(context, viewModel)
        requireView().findViewById<RecyclerView>(R.id.recycler_view).apply {
            layoutManager = LinearLayoutManager(context)
        }
        requireView().findViewById<RecyclerView>(R.id.recycler_view).adapter = earnAdapter
        earnAdapter?.addLoaderView(AdapterLoader())
        earnAdapter?.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore() {
                // Paging only starts once the first page was full, e.g. with 12 items no request
                // is sent.
                if ((viewModel?.earnList?.size ?: 0) >= 20) {
                    viewModel?.getEarnList()
                }
            }
        })
    }
    private fun initData() {
        // Starts with a refresh, which requests page 1 and clears old items on success, and
        // prefetches the article.
        viewModel?.getEarnList(true)
        viewModel?.getEarnProtocol()
    }

}
