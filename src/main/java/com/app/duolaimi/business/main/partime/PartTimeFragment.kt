/*
 * Shows the part-time task list with a text filter, pull-to-refresh and load-more paging, all
 * driven by PartTimeViewModel. onViewCreated registers with EventBus, gets the view model, then
 * wires the views, the observers and the first load in that order. The adapter takes the view
 * model in its constructor, so the view model must exist before initView runs. User input goes to
 * the view model, which reports back through three notify LiveData values that this fragment maps
 * onto the adapter and the refresh spinner. From onViewCreated to onDestroyView, task publish and
 * cancel events reload the list.
 */
package com.app.duolaimi.business.main.partime

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.app.duolaimi.R
import com.app.duolaimi.base.bean.MessageEvent
import com.app.duolaimi.business.BaseFragment
import com.app.duolaimi.business.main.partime.adapter.PartimeAdapter
import com.app.duolaimi.utils.TextWatcherImpl
import com.app.duolaimi.view.AdapterLoader
import com.app.duolaimi.view.LoadFail
import com.app.duolaimi.view.LoadFinish
import com.app.duolaimi.view.LoadReset
import com.app.duolaimi.view.LoadSuccess
import com.tallalin.baservadapter.listener.OnLoadMoreListener

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class PartTimeFragment : BaseFragment() {

  /**
   * Nullable because it is only created in onViewCreated; every use goes through a safe call.
   */
  private var viewModel: PartTimeViewModel? = null

  private var adapter: PartimeAdapter? = null

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    contentView = inflater.inflate(R.layout.fragment_parttime, container, false)
    return contentView
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    EventBus.getDefault().register(this)
    viewModel = ViewModelProvider(this).get(PartTimeViewModel::class.java)
    initView()
    initObserver()
    initData()
  }

  override fun onDestroyView() {
    super.onDestroyView()
    EventBus.getDefault().unregister(this)
  }

  private fun initView() {
    requireView().findViewById<EditText>(R.id.et_filter).addTextChangedListener(object : TextWatcherImpl() {
      override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // Each keystroke stores the current text and then re-filters at once, so the filter must
        // be set before filterTaskAndNotify reads it.
        viewModel?.filter = s?.toString()
        viewModel?.filterTaskAndNotify(true)
      }
    })

    requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_layout).setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
      override fun onRefresh() {
        // A pull reloads both the type list and the task list, the same as the first load.
        initData()
      }
    })

    adapter = PartimeAdapter(requireContext(), viewModel)

    requireView().findViewById<RecyclerView>(R.id.recycler_view).layoutManager = LinearLayoutManager(requireContext())
    requireView().findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter


    // The loader view and listener let the adapter ask for the next page; getPartTimeList is
    // called with no argument here, unlike the refresh paths that pass true.
    adapter?.addLoaderView(AdapterLoader())
    adapter?.setOnLoadMoreListener(object : OnLoadMoreListener {
      override fun onLoadMore() {
        viewModel?.getPartTimeList()
      }
    })
  }

  private fun initData() {
    viewModel?.getPartTimeType()
    viewModel?.getPartTimeList(true)
  }

  private fun initObserver() {
    // Observers are bound to the view's lifecycle, so they go with the view.
    viewModel?.recyclerPageNotify?.observe(viewLifecycleOwner, Observer {
      // Any page change redraws the whole list.
      adapter?.notifyDataSetChanged()
    })
    viewModel?.recyclerLoadNotify?.observe(viewLifecycleOwner, Observer<Int> {
      // Maps the load state codes onto the adapter footer: LoadFinish reports no more data,
      // LoadReset allows loading more again, and any other value is ignored.
      when (it) {
        LoadFail -> adapter?.loadMoreFail()
        LoadSuccess -> adapter?.loadMoreSuccess()
        LoadFinish -> adapter?.isHasMore(false)
        LoadReset -> adapter?.isHasMore(true)
      }
    })
    viewModel?.recyclerRefreshNotify?.observe(viewLifecycleOwner, Observer<Boolean> {
      // The spinner follows the view model's flag, so it stops when the view model reports that
      // loading has ended.
      requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_layout).isRefreshing = it
    })
  }

  /**
   * MAIN thread mode lets the handler call the view model directly; it reloads the list after a
   * publish, or after the TaskCancelPublish event that PartTimeDetailViewModel posts.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  fun onMessageReceive(event: MessageEvent?) {
    if ("TaskCancelPublish" == event?.type || "TaskPublishSuccess" ==  event?.type) {
      viewModel?.getPartTimeList(true)
    }
  }
}
