/*
 * Shows the task list in a vertical RecyclerView and refreshes it when the view model signals a
 * change. The view model is created first so that initView can hand its taskList and the view
 * model itself to the adapter. The observer is attached before getTaskList is called, so a refresh
 * signal from that request finds the adapter already set up.
 */
package com.app.duolaimi.business.main.me.task

import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.app.duolaimi.R
import com.app.duolaimi.business.BaseActivity
import com.app.duolaimi.view.ToolBarView
import com.jaeger.library.StatusBarUtil
import kotlinx.android.synthetic.main.activity_task_center.*

class TaskCenterActivity : BaseActivity() {
    private var viewModel: TaskCenterViewModel? = null
    private  var adapter: TaskCenterAdapter? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_task_center)
        StatusBarUtil.setTranslucentForImageView(this, findViewById<ToolBarView>(R.id.tool_bar));
        viewModel = ViewModelProvider(this)[TaskCenterViewModel::class.java]
        initView()
        initObserver()
        initData()
    }

    private fun initObserver() {
        viewModel?.let {
            it.recyclerPageNotify?.observe(this) {
                adapter?.notifyDataSetChanged()
            }
        }
    }

    private fun initView() {
        // Falls back to an empty list only when viewModel is null, so the adapter is always given
        // a non-null list.
        adapter = TaskCenterAdapter(this, viewModel?.taskList ?: ArrayList(), viewModel)
        recycler_view.layoutManager = LinearLayoutManager(this)
        recycler_view.adapter = adapter
    }

    private fun initData() {
        viewModel?.getTaskList()
    }


}
