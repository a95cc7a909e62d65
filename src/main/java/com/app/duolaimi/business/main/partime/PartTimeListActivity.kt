/*
 * Shows a paged list of part-time tasks filtered by the task type passed in the launching intent.
 * onCreate builds the adapter over the activity's list, sets the loading view and requests the
 * first page. The adapter's load-more callback requests later pages through the same method. Each
 * successful response either replaces or extends the list, tells the adapter whether more pages
 * exist and redraws it. The adapter binds rows by reading that same list.
 */
package com.app.duolaimi.business.main.partime

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.app.duolaimi.R
import com.app.duolaimi.base.bean.BaseBean
import com.app.duolaimi.base.net.JsonCallback
import com.app.duolaimi.base.net.NetworkManager
import com.app.duolaimi.business.BaseActivity
import com.app.duolaimi.business.main.bean.PartTimeBean
import com.app.duolaimi.business.main.bean.PartTimeItemBean
import com.app.duolaimi.utils.getSafeItem
import com.app.duolaimi.utils.routeToPartTimeDetail
import com.app.duolaimi.view.AdapterLoader
import com.app.duolaimi.view.LoadingState
import com.app.duolaimi.view.LoadingView
import com.app.duolaimi.view.ToolBarView
import com.bumptech.glide.Glide
import com.tallalin.baservadapter.BaseViewHolder
import com.tallalin.baservadapter.listener.OnLoadMoreListener
import com.tallalin.baservadapter.multi.CommonAdapter
import com.lzy.okgo.model.Response

class PartTimeListActivity : BaseActivity() {
    private var adapter: PartTimeListAdapter? = null
    /**
     * The same instance is handed to the adapter constructor and filled by getPartTimeList, and
     * convert reads items and size from it directly.
     */
    private val list: ArrayList<PartTimeItemBean> by lazy { ArrayList() }
    /**
     * Taken from the "content" extra and sent as TaskType, with an empty string when the extra is
     * absent.
     */
    private var taskType: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_part_time_list)

        val title = intent.getStringExtra("title")
        findViewById<ToolBarView>(R.id.tool_bar).setTitle(title)

        taskType = intent.getStringExtra("content")

        adapter = PartTimeListAdapter()
        findViewById<RecyclerView>(R.id.recycler_view).apply {
            layoutManager = LinearLayoutManager(this@PartTimeListActivity)
            adapter = this@PartTimeListActivity.adapter
        }
        adapter?.addLoaderView(AdapterLoader())
        // Load-more calls pass refresh as false, so they go on to the network only when the list
        // already holds at least one full page.
        adapter?.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore() {
                getPartTimeList()
            }

        })

        // Shown before the first request; onSuccess later switches it to SUCCESS or EMPTY, and
        // onError on a refresh switches it to EMPTY.
        findViewById<LoadingView>(R.id.loading_view).setLoadingState(LoadingState.LOADING)
        getPartTimeList(true)
    }


    fun getPartTimeList(refresh:Boolean = false){
        // Fewer items than one page means there is nothing more to load
        if (!refresh) {
            if (list.size < 20) return
        }
        // A refresh always asks for page 1; otherwise the next page follows from the item count,
        // e.g. 40 items gives 40 / 20 + 1 = page 3.
        val pageNumber = if (refresh) "1" else (list.size / 20).plus(1).toString()

        val params = hashMapOf<String, String>()
        params.put("PageNo", pageNumber)
        params.put("PageSize", "20")
        params.put("TaskType", taskType ?: "")
        params.put("sort", PartTimeViewModel.SORT_DEFAULT)
        NetworkManager.post("/DM_TaskCenter/GetTaskList", params, object : JsonCallback<BaseBean<PartTimeBean>>(){
            override fun onSuccess(t: BaseBean<PartTimeBean>?) {
                super.onSuccess(t)
                findViewById<LoadingView>(R.id.loading_view).setLoadingState(LoadingState.SUCCESS)
                adapter?.loadMoreSuccess()
                if (refresh) {
                    // Old items are dropped only once a refresh succeeds, so a failed refresh
                    // leaves the previous list on screen.
                    list.clear()
                }
                val model = t?.data
                val newList = model?.list
                if (t != null && newList != null && newList.isNotEmpty()) {
                    list.addAll(newList)
                    // A short page, e.g. 13 items, is taken as the last one; a full page of 20
                    // leaves load-more on for the following page.
                    if (newList.size < 20) {
                        adapter?.isHasMore(false)
                    } else {
                        adapter?.isHasMore(true)
                    }
                } else {
                    // A missing or empty page stops paging; only a refresh sets the loading view
                    // to EMPTY, so an empty load-more page keeps the rows already shown.
                    adapter?.isHasMore(false)
                    if (refresh) findViewById<LoadingView>(R.id.loading_view).setLoadingState(LoadingState.EMPTY)
                }
                adapter?.notifyDataSetChanged()
            }

            override fun onError(response: Response<BaseBean<PartTimeBean>>?) {
                super.onError(response)
                // A failed first load shows EMPTY, while a failed page load only tells the adapter
                // and keeps the current list.
                if (refresh) {
                    findViewById<LoadingView>(R.id.loading_view).setLoadingState(LoadingState.EMPTY)
                } else {
                    adapter?.loadMoreFail()
                }
            }

        })
    }

    inner class PartTimeListAdapter : CommonAdapter<PartTimeItemBean>(
        this@PartTimeListActivity,
        R.layout.item_delegate_partime_item,
        list
    ) {
        @SuppressLint("SetTextI18n")
        override fun convert(holder: BaseViewHolder, t: PartTimeItemBean, position: Int) {
            // Binds from the list by position rather than from t, and skips binding when
            // getSafeItem yields null.
            val item = list.getSafeItem(position) ?: return

            holder.getView<View>(R.id.divider)?.let {
                // Hides the divider only under the last row, e.g. position 19 of 20 items.
                it.visibility = if (position == list.size - 1) View.GONE else View.VISIBLE
            }

            holder.convertView.setOnClickListener {
                context.routeToPartTimeDetail(item.id)
            }

            holder.getView<ImageView>(R.id.iv_product)?.let {
                Glide.with(it).load(item.task_image)
                    .placeholder(R.drawable.shape_circle_avatar_holder)
                    .circleCrop()
                    .into(it)
            }

            holder.getView<TextView>(R.id.tv_title)?.let {
                it.text = item.task_title
            }

            holder.getView<TextView>(R.id.tv_finish)?.let {
                // Shows progress as finished over needed, e.g. "3/10".
                it.text = "${item.finishcount}/${item.needcount}"
            }

            holder.getView<TextView>(R.id.tv_fee)?.let {
                it.text = it.context.getString(R.string.string_keyPrice, item.seniorcommission)
                val fee = item.seniorcommission
                // Hidden by default and shown only when seniorcommission is non-empty and parses
                // above zero, e.g. "0" stays hidden and "1.5" is shown.
                it.visibility = View.GONE
                if (fee != null && fee.isNotEmpty()) {
                    if (fee.toFloat() > 0) {
                        it.visibility = View.VISIBLE
                    }
                }
            }

            holder.getView<TextView>(R.id.tv_desc)?.let {
                it.text = item.task_description
            }
        }

    }

}
