/*
 * Shows the current user's points-exchange records as a paged vertical list. onCreate attaches an
 * inner multi-type adapter to the RecyclerView; its single delegate renders every entry of the
 * shared list field. onCreate then shows the loading state and requests page 1. loadList posts the
 * page number, a page size of 20 and the user id, and its callback either replaces the list
 * (refresh) or appends to it, then tells the adapter whether more pages exist. Reaching the end of
 * the list calls loadList again through the load-more listener, so list is the state read by both
 * the paging arithmetic and the row binding.
 */
package com.app.duolaimi.business.sign

import android.graphics.Paint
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
import com.app.duolaimi.business.MyApplication
import com.app.duolaimi.business.main.bean.IntegralGood
import com.app.duolaimi.business.main.bean.IntegralGoodListBean
import com.app.duolaimi.utils.DensityUtil
import com.app.duolaimi.utils.getSafeItem
import com.app.duolaimi.view.AdapterLoader
import com.app.duolaimi.view.LoadingState
import com.app.duolaimi.view.LoadingView
import com.bumptech.glide.Glide
import com.tallalin.baservadapter.BaseViewHolder
import com.tallalin.baservadapter.interfaces.ItemClassifyDelegate
import com.tallalin.baservadapter.listener.OnLoadMoreListener
import com.tallalin.baservadapter.multi.MultiItemClassifyAdapter
import com.lzy.okgo.model.Response

/**
 * 兑换记录
 */
class ExchangeRecordActivity : BaseActivity() {

    /**
     * Created in onCreate before the RecyclerView receives it; the network callbacks reach it
     * through this nullable field.
     */
    private var adapter: ExchangeListAdapter? = null
    /**
     * Holds every record loaded so far across pages; its size drives both the next page number and
     * the delegate's item count.
     */
    private val list: ArrayList<IntegralGood> by lazy { ArrayList<IntegralGood>() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_exchange_record)

        adapter = ExchangeListAdapter()
        findViewById<RecyclerView>(R.id.recycler_view).apply {
            layoutManager = LinearLayoutManager(this@ExchangeRecordActivity)
            adapter = this@ExchangeRecordActivity.adapter
        }
        // The loader view fires onLoadMore when the user reaches the end, and that calls loadList
        // without refresh, so it appends the next page.
        adapter?.addLoaderView(AdapterLoader())
        adapter?.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore() {
                loadList()
            }

        })

        // The full-screen loading state covers only the first request; later pages report through
        // the adapter's loader instead.
        findViewById<LoadingView>(R.id.loading_view).setLoadingState(LoadingState.LOADING)
        loadList(true)
    }

    private fun loadList(refresh: Boolean = false) {
        // Fewer than 20 items means the previous page was already short, so no request is sent.
        if (refresh.not() && list.size < 20) {
            return
        }
        // The page number comes from the items held: with 40 records, 40 / 20 + 1 gives page 3.
        val pageNo = if (refresh) {
            "1"
        } else {
            (list.size / 20 + 1).toString()
        }
        val map: HashMap<String, String> = HashMap()
        map["PageNo"] = pageNo
        map["PageSize"] = "20"
        // With no logged-in user the id is sent as an empty string.
        map["User_ID"] = MyApplication.application.userInfo?.id ?: ""
        NetworkManager.post(
            "/DM_Good/GetMyIntegralGoodRecord",
            map,
            object : JsonCallback<BaseBean<IntegralGoodListBean>>() {
                override fun onSuccess(t: BaseBean<IntegralGoodListBean>?) {
                    super.onSuccess(t)
                    findViewById<LoadingView>(R.id.loading_view).setLoadingState(LoadingState.SUCCESS)
                    // Clearing happens on success rather than before the request, so the old rows
                    // stay visible until the new page arrives.
                    if (refresh) {
                        list.clear()
                    }
                    val integralGoodListBean = t?.data
                    // A missing or empty payload ends paging; on a first load it also switches the
                    // screen to the empty state.
                    if (t == null || integralGoodListBean == null || integralGoodListBean.list.isNullOrEmpty()){
                        adapter?.isHasMore(false)
                        if (refresh){
                            findViewById<LoadingView>(R.id.loading_view).setLoadingState(LoadingState.EMPTY)
                        }
                    }else{
                        adapter?.loadMoreSuccess()
                        list.addAll(integralGoodListBean.list!!)
                        // A page shorter than 20 is treated as the last: 13 rows turns load-more
                        // off, while exactly 20 keeps it on.
                        if ((integralGoodListBean.list?.size ?: 0) < 20){
                            adapter?.isHasMore(false)
                        }else{
                            adapter?.isHasMore(true)
                        }
                    }
                    // Refreshes the whole set in every branch, since the list may have been
                    // cleared, appended to or left unchanged.
                    adapter?.notifyDataSetChanged()
                }

                override fun onError(response: Response<BaseBean<IntegralGoodListBean>>?) {
                    super.onError(response)
                    // A failed first load shows the empty state; a failed later page lets the
                    // loader show its failure state.
                    if (refresh){
                        findViewById<LoadingView>(R.id.loading_view).setLoadingState(LoadingState.EMPTY)
                    }else{
                        adapter?.loadMoreFail()
                    }

                }
            }
        )

    }

    /**
     * Has a single delegate, so every row is an exchange record.
     */
    private inner class ExchangeListAdapter : MultiItemClassifyAdapter(this@ExchangeRecordActivity) {
        init {
            addItemClassifyDelegate(SignItemDelegate())
        }
    }

    private inner class SignItemDelegate : ItemClassifyDelegate() {
        override fun getItemViewLayoutId(): Int {
            return R.layout.item_sign_content_item
        }

        /**
         * Hides the delegate while no records are loaded.
         */
        override fun needShow(): Boolean {
            return list.isNotEmpty()
        }

        override fun getItemSize(): Int {
            return list.size
        }

        override fun convert(holder: BaseViewHolder, position: Int) {
            // Binds only when getSafeItem returns a record for this position.
            list.getSafeItem(position)?.let { exchangeItem ->
                val image = holder.getView<ImageView>(R.id.iv_icon)
                val name = holder.getView<TextView>(R.id.tv_title)
                val desc = holder.getView<TextView>(R.id.tv_desc)
                val realPrice = holder.getView<TextView>(R.id.tv_real_price)
                val integral = holder.getView<TextView>(R.id.tv_integral)
                val exchange = holder.getView<TextView>(R.id.tv_exchange)
                val exchangeSuccess = holder.getView<TextView>(R.id.tv_exchange_success)
                image?.let { Glide.with(it).load(exchangeItem.goodimage).into(it) }
                name?.text = exchangeItem.goodtitle
                desc?.text = exchangeItem.goodremark
                realPrice?.paint?.flags = Paint.STRIKE_THRU_TEXT_FLAG
                // The struck-through price line is hidden when the record has no price.
                realPrice?.visibility =
                    if (exchangeItem.goodprice.isNullOrEmpty()) View.GONE else View.VISIBLE
                realPrice?.text = getString(R.string.string_keyPrice, (exchangeItem.goodprice ?: ""))
                integral?.text = exchangeItem.needintergral
                // Every record here is already exchanged, so the exchange button is hidden and the
                // success label is shown in its place. The divider is hidden because spacing comes
                // from the margins set below.
                exchange?.visibility = View.GONE
                exchangeSuccess?.visibility = View.VISIBLE
                holder.getView<View>(R.id.divider)?.visibility = View.GONE
                //设置divider
                val params = holder.convertView.layoutParams as? RecyclerView.LayoutParams
                //伪缓存
                if (params == null || params.marginStart != DensityUtil.dp2px(15f) || params.marginEnd != DensityUtil.dp2px(15f)) {
                    params?.marginStart = DensityUtil.dp2px(15f)
                    params?.marginEnd = DensityUtil.dp2px(15f)
                    params?.topMargin = DensityUtil.dp2px(7.5f)
                    params?.bottomMargin = DensityUtil.dp2px(7.5f)
                    holder.convertView.layoutParams = params
                }
            }
        }
    }
}
