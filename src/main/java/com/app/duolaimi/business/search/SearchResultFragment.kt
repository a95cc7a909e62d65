/*
 * Shows search results for a keyword in a two-column grid, with sort controls, pull-to-refresh and
 * load-more paging. The host sets keyWord and platformType before the view exists. onViewCreated
 * copies them into a SearchResultViewModel, wires the views, starts the first load and then
 * observes the view model's LiveData. Sort taps, refresh, first load and scroll-to-end all call
 * getSearchResultByKeyWord; results come back only through the observers, which update the
 * adapter, loader footer, refresh spinner and loading view. soldType carries the price sort
 * direction between clicks.
 */
package com.app.duolaimi.business.search

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.app.duolaimi.R
import com.app.duolaimi.business.BaseFragment
import com.app.duolaimi.business.search.adaper_result.SearchResultAdapter
import com.app.duolaimi.view.AdapterLoader
import com.app.duolaimi.view.LoadFail
import com.app.duolaimi.view.LoadFinish
import com.app.duolaimi.view.LoadReset
import com.app.duolaimi.view.LoadSuccess
import com.app.duolaimi.view.LoadingState
import com.app.duolaimi.view.LoadingView
import com.tallalin.baservadapter.listener.OnLoadMoreListener

class SearchResultFragment : BaseFragment() {

    private var viewModel: SearchResultViewModel? = null
    var keyWord: String? = null
    private var adapter: SearchResultAdapter? = null
    var platformType: String? = null

    /**
     * Price sort direction: 0 means price is not the active sort, set by the default and sold
     * buttons. Price clicks then alternate 1 (SORT_PRICE_DOWN) and 2 (SORT_PRICE_UP).
     */
    private var soldType = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        setContentView(inflater.inflate(R.layout.fragment_search_result, container, false))
        return contentView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Scoped to this fragment, so the same instance comes back on each onViewCreated while the
        // fragment lives. keyWord and platformType are copied over it each time. It must be
        // assigned before initView, because the adapter is built with it.
        viewModel = ViewModelProvider(this).get(SearchResultViewModel::class.java)
        viewModel?.keyWord = keyWord
        viewModel?.platformType = platformType
        initView()
        initData()
        initObserver()
    }

    /**
     * Highlights the chosen label with textMainColor and dims the other two: 0 is default, 1 is
     * sold and 2 is price. Any other value leaves the colors as they are. It needs an attached
     * activity, since activity!! throws when there is none.
     */
    private fun changeSortStyle(type: Int) {
        when (type) {
            0 -> {   
                requireView().findViewById<TextView>(R.id.tv_default)?.setTextColor(ContextCompat.getColor(activity!!, R.color.textMainColor))
                requireView().findViewById<TextView>(R.id.tv_sold)?.setTextColor(ContextCompat.getColor(activity!!, R.color.textSecondColor))
                requireView().findViewById<TextView>(R.id.tv_price)?.setTextColor(ContextCompat.getColor(activity!!, R.color.textSecondColor))
                }
            1 -> {   
                requireView().findViewById<TextView>(R.id.tv_sold)?.setTextColor(ContextCompat.getColor(activity!!, R.color.textMainColor))
                requireView().findViewById<TextView>(R.id.tv_default)?.setTextColor(ContextCompat.getColor(activity!!, R.color.textSecondColor))
                requireView().findViewById<TextView>(R.id.tv_price)?.setTextColor(ContextCompat.getColor(activity!!, R.color.textSecondColor))
                }
            2 -> {   
                requireView().findViewById<TextView>(R.id.tv_price)?.setTextColor(ContextCompat.getColor(activity!!, R.color.textMainColor))
                requireView().findViewById<TextView>(R.id.tv_sold)?.setTextColor(ContextCompat.getColor(activity!!, R.color.textSecondColor))
                requireView().findViewById<TextView>(R.id.tv_default)?.setTextColor(ContextCompat.getColor(activity!!, R.color.textSecondColor))
                }
        }
    }

    private fun initView() {
        requireView().findViewById<LinearLayout>(R.id.ll_switch).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.ll_container).setBackgroundResource(R.color.white)
        requireView().findViewById<LinearLayout>(R.id.ll_default).setOnClickListener { 
            soldType = 0
            viewModel?.sortType = SearchResultViewModel.SORT_DEFAULT
            viewModel?.getSearchResultByKeyWord(true)
            changeSortStyle(0)
        }
        requireView().findViewById<TextView>(R.id.tv_sold).setOnClickListener { 
            // Resetting to 0 makes the next price click start again at price-down.
            soldType = 0
            viewModel?.sortType = SearchResultViewModel.SORT_SOLD
            viewModel?.getSearchResultByKeyWord(true)
            changeSortStyle(1)
        }
        requireView().findViewById<LinearLayout>(R.id.ll_price).setOnClickListener { 
            // Each click flips the price sort direction
            when (soldType) {
                0 -> soldType = 1
                1 -> soldType = 2
                2 -> soldType = 1
            }
            // Example: coming from default, soldType is 0. The first price click gives 1 and
            // SORT_PRICE_DOWN, the second gives 2 and SORT_PRICE_UP, and the third gives 1 and
            // SORT_PRICE_DOWN again.
            viewModel?.sortType = if (soldType == 1) SearchResultViewModel.SORT_PRICE_DOWN else SearchResultViewModel.SORT_PRICE_UP
            viewModel?.getSearchResultByKeyWord(true)
            changeSortStyle(2)
        }
        requireView().findViewById<LinearLayout>(R.id.ll_switch).setOnClickListener { 
            when (soldType) {
                0 -> soldType = 1
                1 -> soldType = 2
                2 -> soldType = 1
            }
        }
        // Built from the activity and the view model, so it depends on both being present when the
        // view is created.
        adapter = SearchResultAdapter(activity!!, viewModel)
        requireView().findViewById<RecyclerView>(R.id.recycler_view).layoutManager = GridLayoutManager(activity!!, 2)
        requireView().findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter
        requireView().findViewById<RecyclerView>(R.id.recycler_view).setBackgroundColor(ContextCompat.getColor(activity!!, R.color.greyF5F5F5))
        // The loader footer's load-more callback asks for the next page with the no-argument call,
        // unlike the true passed by sort, refresh and initData.
        adapter?.addLoaderView(AdapterLoader())
        adapter?.setOnLoadMoreListener(object: OnLoadMoreListener{
            override fun onLoadMore() {
                viewModel?.getSearchResultByKeyWord()
            }

        })
        requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_layout).setOnRefreshListener{
            viewModel?.getSearchResultByKeyWord(true)
        }
    }

    /**
     * Only stores the keyword and makes no request; initData is what fetches results for it.
     * Before the view exists viewModel is still null, and onViewCreated later copies this field
     * over.
     */
    fun refreshKeyWord(keyWord: String?) {
        this.keyWord = keyWord
        viewModel?.keyWord = keyWord
    }

    /**
     * Puts the loading view into LOADING first. loadStateNotify then replaces that state when the
     * request reports back. Before onViewCreated both calls do nothing, because the view and the
     * view model are null.
     */
    fun initData() {
        view?.findViewById<LoadingView>(R.id.loading_view)?.setLoadingState(LoadingState.LOADING)
        viewModel?.getSearchResultByKeyWord(true)
    }

    private fun initObserver() {
        // The observers are tied to this fragment's view, so they go with it and each new
        // onViewCreated adds the only set.
        viewModel?.recyclerPageNotify?.observe(viewLifecycleOwner, Observer {
            // Any page change redraws the whole list, not only the changed items.
            adapter?.notifyDataSetChanged()
        })
        viewModel?.recyclerLoadNotify?.observe(viewLifecycleOwner, Observer { 
            // Values other than these four load codes are ignored.
            when (it) {
                LoadSuccess -> adapter?.loadMoreSuccess()
                LoadFail -> adapter?.loadMoreFail()
                LoadFinish -> adapter?.isHasMore(false)
                LoadReset -> adapter?.isHasMore(true)
            }

        })
        viewModel?.recyclerRefreshNotify?.observe(viewLifecycleOwner, Observer { 
            // The Boolean from the view model drives the swipe spinner directly. view?. skips the
            // update when the view is gone.
            view?.findViewById<SwipeRefreshLayout>(R.id.refresh_layout)?.isRefreshing = it
        })
        viewModel?.loadStateNotify?.observe(viewLifecycleOwner, Observer { 
            // Each state the view model posts goes straight to the loading view, which replaces
            // the LOADING set in initData.
            view?.findViewById<LoadingView>(R.id.loading_view)?.setLoadingState(it)
        })
    }

}
