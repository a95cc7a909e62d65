/*
 * Lists the user's withdrawal records in pages of 20. onCreate binds the shared withdrawList to
 * the adapter, shows the loading view and requests page 1. After that, the adapter's load-more
 * listener calls getWithdrawRecord without refresh. Each response replaces the list on refresh or
 * appends to it otherwise, and tells the adapter whether more pages exist based on whether the
 * page came back full. The adapter reads withdrawList directly, so notifyDataSetChanged after each
 * change keeps the rows in step.
 */
package com.app.duolaimi.business.main.me.withdraw

import android.content.Context
import android.os.Bundle
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.app.duolaimi.R
import com.app.duolaimi.base.bean.BaseBean
import com.app.duolaimi.base.net.JsonCallback
import com.app.duolaimi.base.net.NetworkManager
import com.app.duolaimi.business.BaseActivity
import com.app.duolaimi.business.MyApplication
import com.app.duolaimi.business.main.bean.WithdrawRecordBean
import com.app.duolaimi.business.main.bean.WithdrawRecordItemBean
import com.app.duolaimi.view.AdapterLoader
import com.app.duolaimi.view.LoadingState
import com.app.duolaimi.view.LoadingView
import com.tallalin.baservadapter.BaseViewHolder
import com.tallalin.baservadapter.listener.OnLoadMoreListener
import com.tallalin.baservadapter.multi.CommonAdapter
import com.lzy.okgo.model.Response

class WithDrawRecordActivity : BaseActivity() {

    /**
     * This is the same instance handed to the adapter, so any change made here is what the adapter
     * shows.
     */
    private val withdrawList: ArrayList<WithdrawRecordItemBean> by lazy { ArrayList() }

    private var adapter: WidthDrawRecordAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_withdraw_record)
        adapter = WidthDrawRecordAdapter(this, withdrawList)
        findViewById<RecyclerView>(R.id.recycler_view).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter


        adapter?.addLoaderView(AdapterLoader())
        adapter?.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore() {
                getWithdrawRecord()
            }
        })

        findViewById<LoadingView>(R.id.loading_view).setLoadingState(LoadingState.LOADING)
        getWithdrawRecord(true)
    }

    private fun getWithdrawRecord(refresh: Boolean = false) {

        // Paging is inferred from the list size: fewer than 20 items means no full page has
        // arrived, so load-more does nothing.
        if (!refresh && withdrawList.size < 20) {
            return
        }
        // The page number comes from the count already held, so 40 items gives 40/20+1 = 3. This
        // holds only if every earlier page was full.
        val pageNo = if (refresh) {
            "1"
        } else {
            (withdrawList.size / 20 + 1).toString()
        }
        val params = HashMap<String, String>()
        params["User_ID"] = MyApplication.application.userInfo?.id ?: ""
        params["PageNo"] = pageNo
        params["PageSize"] = "20"
        NetworkManager.post("/DM_UserCenter/GetMyCashRecord", params,
            object : JsonCallback<BaseBean<WithdrawRecordBean>>() {
                override fun onSuccess(t: BaseBean<WithdrawRecordBean>?) {
                    super.onSuccess(t)
                    findViewById<LoadingView>(R.id.loading_view).setLoadingState(LoadingState.SUCCESS)
                    if (refresh) {
                        // Clearing waits for the response, so the old rows stay visible while a
                        // refresh is in flight.
                        withdrawList.clear()
                    }
                    val data = t?.data?.list
                    if (data != null && data.isNotEmpty()) {
                        withdrawList.addAll(data)
                        // A page shorter than 20 marks the end. Exactly 20 allows one more
                        // request, which may come back empty and then turn paging off.
                        if (data.size < 20) {
                            adapter?.isHasMore(false)
                        } else {
                            adapter?.isHasMore(true)
                        }
                    } else {
                        adapter?.isHasMore(false)
                        if (refresh) {
                            // The empty state is shown only for the first page; an empty later
                            // page just stops load-more.
                            findViewById<LoadingView>(R.id.loading_view).setLoadingState(LoadingState.EMPTY)
                        }
                    }
                    adapter?.notifyDataSetChanged()
                }

                override fun onError(response: Response<BaseBean<WithdrawRecordBean>>?) {
                    super.onError(response)
                    // A failed first load shows the empty state, while a failed later page lets
                    // the adapter report the load-more failure.
                    if (refresh) {
                        findViewById<LoadingView>(R.id.loading_view).setLoadingState(LoadingState.EMPTY)
                    } else {
                        adapter?.loadMoreFail()
                    }
                }
            })
    }

    /**
     * Binds each record to one row of item_widthdraw_record, reading from the list given at
     * construction.
     */
    private inner class WidthDrawRecordAdapter(context: Context, list: List<WithdrawRecordItemBean>) :
        CommonAdapter<WithdrawRecordItemBean>(context, R.layout.item_widthdraw_record, list) {
        override fun convert(holder: BaseViewHolder, t: WithdrawRecordItemBean, position: Int) {
            val tvMoney = holder.getView<TextView>(R.id.tv_money)
            val tvTime = holder.getView<TextView>(R.id.tv_time)
            val tvStatus = holder.getView<TextView>(R.id.tv_status)

            tvMoney?.text = context.getString(R.string.string_keyPrice, t.price)

            // Keeps only the text before the first space, so a value made of two space-separated
            // parts shows just the first. A value without a space shows unchanged, and a null
            // value shows blank.
            if (!t.createtime.isNullOrEmpty() && t.createtime!!.contains(" ")) {
                tvTime?.text = t.createtime!!.split(" ")[0]
            } else {
                tvTime?.text = t.createtime
            }

            // Status "0", "1" and "2" map to three strings. Any other value yields null, which
            // clears the text so a recycled row does not keep an earlier status.
            val statusMsg =
                when (t.status) {
                    "0" -> {
                        context.getString(R.string.string_key306)
                    }
                    "1" -> {
                        context.getString(R.string.string_key307)
                    }
                    "2" -> {
                        context.getString(R.string.string_key308)
                    }
                    else -> null
                }
            tvStatus?.text = statusMsg
        }
    }
}
