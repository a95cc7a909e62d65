/*
 * Shows a goods list for one shopping platform, picked by the "PlatformType" extra, with a toolbar
 * that opens search and a recycler view backed by ShopSubListViewModel. onCreate hands the
 * platform to the view model before the view, observers and first requests are set up, so all of
 * them act on the same platform. The view model's two LiveData streams drive the adapter: one
 * redraws the whole list, the other maps integer load states onto the adapter's load-more footer.
 */
package com.app.duolaimi.business.main.sub_list

import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager

import com.app.duolaimi.R
import com.app.duolaimi.business.BaseActivity
import com.app.duolaimi.business.main.sub_list.adapter.ShopSubListAdapter
import com.app.duolaimi.business.search.SearchActivity
import com.app.duolaimi.view.AdapterLoader
import com.app.duolaimi.view.LoadFail
import com.app.duolaimi.view.LoadFinish
import com.app.duolaimi.view.LoadReset
import com.app.duolaimi.view.LoadSuccess
import com.tallalin.baservadapter.listener.OnLoadMoreListener
import com.jaeger.library.StatusBarUtil
import kotlinx.android.synthetic.main.activity_sub_list.*

class ShopSubListActivity : BaseActivity() {

    private var platform: String? = null
    private var adapter: ShopSubListAdapter? = null

    private var viewModel: ShopSubListViewModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sub_list)
        StatusBarUtil.setColor(this, ContextCompat.getColor(this, R.color.redFF0404))
        // If the extra is missing or matches neither platform string, initData and load-more do
        // nothing, so the list stays empty.
        platform = intent.getStringExtra("PlatformType")

        viewModel = ViewModelProvider(this).get(ShopSubListViewModel::class.java)
        // Must run before initData, whose requests depend on the platform held by the view model.
        viewModel?.platform = platform

        initView()
        initObserver()
        initData()
    }

    private fun initView() {
        //初始化ToolBar
        val title = intent.getStringExtra("title")
        tool_bar.setTitle(title)
        tool_bar.setRightIconClickListener(View.OnClickListener {
            val intent = Intent(this@ShopSubListActivity, SearchActivity::class.java)
            startActivity(intent)
        })

        //初始化RecyclerView
        adapter = ShopSubListAdapter(this, viewModel)
        // The adapter gets the view model itself, so list contents are read from it rather than
        // passed in.
        recycler_view.layoutManager = LinearLayoutManager(this)
        recycler_view.adapter = adapter

        adapter?.addLoaderView(AdapterLoader())
        adapter?.setOnLoadMoreListener(object : OnLoadMoreListener {
            // Later pages call the same methods as initData but without the true argument.
            override fun onLoadMore() {
                //加载更多
                if ("Platform_JD" == platform) {
                    viewModel?.getJDGoodsList()
                } else if ("Platform_PDD" == platform) {
                    viewModel?.getPddGoodsList()
                }
            }

        })
    }

    private fun initData() {
        if ("Platform_JD" == platform) {
            viewModel?.getBanner()
            // For PDD only the category is fetched here; its goods list is requested only through
            // load-more.
            viewModel?.getJDGoodsList(true)
        } else if ("Platform_PDD" == platform) {
            viewModel?.getBanner()
            viewModel?.getPddCategory()
        }
    }

    private fun initObserver() {
        //刷新列表
        viewModel?.recyclerPageNotify?.observe(this, object : Observer<Boolean> {
            override fun onChanged(changed: Boolean?) {
                // The Boolean value is ignored; any emission refreshes every row.
                adapter?.notifyDataSetChanged()
            }
        })

        //加载状态：1 成功，0 失败，2 已全部加载，3 还有更多
        viewModel?.recyclerLoadNotify?.observe(this, object : Observer<Int> {
            override fun onChanged(loadState: Int?) {
                // Null or any other number leaves the footer unchanged.
                when (loadState) {
                    LoadSuccess -> adapter?.loadMoreSuccess()
                    LoadFail -> adapter?.loadMoreFail()
                    LoadFinish -> adapter?.isHasMore(false)
                    LoadReset -> adapter?.isHasMore(true)
                }
            }

        })
    }

}
