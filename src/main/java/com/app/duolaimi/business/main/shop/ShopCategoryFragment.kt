/*
 * Shows a shop category tab as a two-column grid that loads more items as the user scrolls and can
 * be refreshed by a swipe. ShopCategoryViewModel does the loading and reports back through three
 * LiveData streams: recyclerPageNotify, recyclerLoadNotify and recyclerRefreshNotify. The fragment
 * sets up the view and adapter, subscribes to those streams, and then starts the first load. Swipe
 * and load-more gestures send requests to the view model, and its replies redraw the list, move
 * the footer loader between states, or stop the refresh spinner.
 */
package com.app.duolaimi.business.main.shop

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.app.duolaimi.R
import com.app.duolaimi.business.BaseFragment
import com.app.duolaimi.business.main.bean.TabBean
import com.app.duolaimi.business.main.shop.adapter_category.ShopCategoryAdapter
import com.app.duolaimi.view.AdapterLoader
import com.app.duolaimi.view.LoadFail
import com.app.duolaimi.view.LoadFinish
import com.app.duolaimi.view.LoadReset
import com.app.duolaimi.view.LoadSuccess
import com.tallalin.baservadapter.listener.OnLoadMoreListener
import androidx.lifecycle.ViewModelProvider
import kotlinx.android.synthetic.main.fragment_main_shop_sub.*

class ShopCategoryFragment : BaseFragment() {

    // Set from outside before the view is created, because initData copies it into the view model
    // once, when the view is created.
    var tabBean: TabBean? =null
    private var viewModel: ShopCategoryViewModel? = null
    private var adapter: ShopCategoryAdapter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        setContentView(inflater.inflate(R.layout.fragment_main_shop_sub, container, false))
        return contentView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Scoped to this fragment, so the adapter and all callbacks share one view model instance.
        viewModel = ViewModelProvider(this).get(ShopCategoryViewModel::class.java)
        // The adapter and observers are built before initData asks for data, so the first
        // responses have a list to update.
        initView()
        initObserver()
        initData()
    }

    private fun initView() {
        recycler_view.layoutManager = GridLayoutManager(context, 2)
        // Throws if the fragment is not attached to a context.
        adapter = ShopCategoryAdapter(context!!, viewModel,childFragmentManager)
        recycler_view.adapter = adapter
        recycler_view.setBackgroundColor(ContextCompat.getColor(activity!!, R.color.greyF5F5F5))
        //脚布局
        adapter?.addLoaderView(AdapterLoader())
        adapter?.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore() {
                // Called without the true flag, unlike the first load and refresh, which both pass
                // true.
                viewModel?.getRecommendBottomGoodsList()
            }
        })
        //刷新
        refresh_layout.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                // Refresh repeats the same two requests as initData.
                viewModel?.getShopCategoryBean()
                viewModel?.getRecommendBottomGoodsList(true)
            }
        })
    }

    private fun initData(){
        viewModel?.tabBean=tabBean
        viewModel?.getShopCategoryBean()
        viewModel?.getRecommendBottomGoodsList(true)
    }

    private fun initObserver() {
        // Observed with the fragment view as lifecycle owner, so the observers go with the view.
        viewModel?.recyclerPageNotify?.observe(viewLifecycleOwner, object : Observer<Boolean> {
            override fun onChanged(changed: Boolean?) {
                adapter?.notifyDataSetChanged()
            }
        })
        viewModel?.recyclerLoadNotify?.observe(viewLifecycleOwner, object : Observer<Int> {
            override fun onChanged(loadState: Int?) {
                // Maps each load state to one adapter call. A null value or any other number is
                // ignored.
                if (loadState != null && loadState == LoadSuccess) {
                    adapter?.loadMoreSuccess()
                } else if (loadState != null && loadState == LoadFail) {
                    adapter?.loadMoreFail()
                } else if (loadState != null && loadState == LoadFinish) {
                    adapter?.isHasMore(false)
                } else if (loadState != null && loadState == LoadReset) {
                    adapter?.isHasMore(true)
                }
            }

        })
        viewModel?.recyclerRefreshNotify?.observe(viewLifecycleOwner, object : Observer<Boolean> {
            override fun onChanged(changed: Boolean?) {
                // Any value, true or false, stops the spinner.
                refresh_layout?.isRefreshing = false
            }
        })
    }
}
