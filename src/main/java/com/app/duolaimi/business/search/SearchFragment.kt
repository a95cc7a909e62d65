/*
 * Shows the search start page as one vertical list whose rows come from SearchViewModel, which
 * SearchAdapter receives directly. onViewCreated creates the view model, wires the list, and then
 * requests hot words and history. The whole list is redrawn whenever the view model's
 * recyclerViewNotify LiveData emits.
 */
package com.app.duolaimi.business.search

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.app.duolaimi.R
import com.app.duolaimi.business.BaseFragment
import com.app.duolaimi.business.search.adapter.SearchAdapter

class SearchFragment:BaseFragment() {

    private var searchAdapter:SearchAdapter?=null
    private var viewModel: SearchViewModel?=null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        setContentView(inflater.inflate(R.layout.layout_recycler_view, container, false))
        return getContentView()
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel = ViewModelProvider(this).get(SearchViewModel::class.java)
        // Pull-to-refresh is switched off, so a swipe gesture on this page never starts a refresh.
        requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_layout).isEnabled = false
        requireView().findViewById<RecyclerView>(R.id.recycler_view).layoutManager =  LinearLayoutManager(context)
        // The adapter gets the same view model instance, so it reads its rows from there rather
        // than from a list held by this fragment.
        searchAdapter = SearchAdapter(context!!,viewModel)
        requireView().findViewById<RecyclerView>(R.id.recycler_view).adapter = searchAdapter
        // Any emission redraws every row, and the value carried by the LiveData is ignored.
        viewModel?.recyclerViewNotify?.observe(viewLifecycleOwner, Observer {
            searchAdapter?.notifyDataSetChanged()
        })
        initData()
    }

    /**
     * Starts both loads; their results come back through recyclerViewNotify, not as return values.
     */
    private fun initData(){
        viewModel?.getHotWords()
        viewModel?.getHistoryWord()
    }
}
