/*
 * Shows a shop tab as a two-column grid with pull-to-refresh and a load-more footer, backed by a
 * ShopViewModel. onViewCreated first gets the view model, then builds the adapter and listeners,
 * registers observers and finally requests data. The view model has to exist before initView and
 * initObserver because both use it. Observers close the refresh spinner, redraw the grid and turn
 * load states into footer calls.
 */
package com.app.duolaimi.business.main.shop

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import com.app.duolaimi.R
import com.app.duolaimi.business.BaseFragment
import com.app.duolaimi.business.main.bean.TabBean
import com.app.duolaimi.business.main.shop.adapter.ShopTabAdapter
import com.app.duolaimi.view.AdapterLoader
import com.app.duolaimi.view.LoadFail
import com.app.duolaimi.view.LoadFinish
import com.app.duolaimi.view.LoadReset
import com.app.duolaimi.view.LoadSuccess
import com.tallalin.baservadapter.listener.OnLoadMoreListener
import kotlinx.android.synthetic.main.fragment_main_shop_sub.*
import kotlinx.android.synthetic.main.fragment_main_shop_sub.view.*

class ShopFragment : BaseFragment() {
    // Obtained through ViewModelProvider scoped to this fragment, so it outlives view recreation
    // while the fragment lives.
    private var viewModel: ShopViewModel? = null

    private var adapter: ShopTabAdapter? = null

    /**
     * 商品分类
     */
    var tabBean: TabBean? = null


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        contentView = layoutInflater.inflate(R.layout.fragment_main_shop_sub, container, false)
        return contentView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Must run before initView and initObserver, which pass or observe this instance.
        viewModel = ViewModelProvider(this).get(ShopViewModel::class.java)

        initView()

        initObserver()

        loadData()
    }

    /**
     * 初始化View
     */
    private fun initView() {
        // Needs viewModel to be set already, because the adapter is built around it.
        adapter = ShopTabAdapter(context!!, viewModel)
        recycler_view.layoutManager = GridLayoutManager(activity, 2)
        recycler_view.adapter = adapter
        recycler_view.setBackgroundColor(ContextCompat.getColor(activity!!, R.color.greyF5F5F5))
        adapter?.addLoaderView(AdapterLoader())
        adapter?.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore() {
                // With no view model or no goods yet, the footer is simply marked successful and
                // no request is sent.
                if (viewModel == null || viewModel?.shopBottomGoodsList.isNullOrEmpty()) {
                    adapter?.loadMoreSuccess()
                } else {
                    viewModel?.getRecommendBottomGoodsList(false)
                }
            }
        })

        requireView().refresh_layout.setOnRefreshListener {
            // Turns has-more back on so that the footer can load again after an earlier
            // LoadFinish.
            adapter?.isHasMore(true)
            loadData()
        }
    }

    /**
     * 初始化监听器
     */
    private fun initObserver() {
        // Observers are tied to the fragment view's lifecycle, so they stay active while the view
        // lives.
        viewModel?.recyclerPageNotify?.observe(viewLifecycleOwner, Observer {
            requireView().refresh_layout?.isRefreshing = false  //SwipeRefreshLayout 刷新时，点击加载更多，收起刷新页面
            adapter?.notifyDataSetChanged()
        })

        // Each load state maps to exactly one footer call on the adapter.
        viewModel?.recyclerLoadNotify?.observe(viewLifecycleOwner, Observer {
            when (it) {
                LoadFail -> adapter?.loadMoreFail()
                LoadSuccess -> adapter?.loadMoreSuccess()
                LoadFinish -> adapter?.isHasMore(false)
                LoadReset -> adapter?.isHasMore(true)
            }

        })
    }

    /**
     * 初始化数据
     */
    private fun loadData() {
        // The five requests are sent one after another without waiting, so their results can
        // arrive in any order.
        viewModel?.getShopBanner()
        viewModel?.getRecommendCategory()
        viewModel?.getAnnouncement()
        viewModel?.getRecommendGoods()
        viewModel?.getRecommendListCategory()
    }
}
