/*
 * Shows a two-column grid of goods loaded page by page from one of several server endpoints,
 * chosen by the "type" extra in the launching intent. onCreate reads the title, type and content
 * extras, wires the adapter and its load-more listener, puts the loading view into LOADING and
 * requests the first page. loadData sends each request to the loader for the current type. Every
 * loader posts a form map asking for 20 items, with the page number taken from how many items are
 * already held, then clears or appends to the shared list and updates the adapter's has-more flag.
 * The inner delegate binds cells straight from that same list, so the list is the only state
 * shared between the network callbacks and the adapter.
 */
package com.app.duolaimi.business.main.sub_list

import android.annotation.SuppressLint
import android.graphics.Paint
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.app.duolaimi.R
import com.app.duolaimi.base.bean.BaseBean
import com.app.duolaimi.base.net.JsonCallback
import com.app.duolaimi.base.net.NetworkManager
import com.app.duolaimi.business.BaseActivity
import com.app.duolaimi.business.MyApplication
import com.app.duolaimi.business.main.bean.GoodsBean
import com.app.duolaimi.business.main.bean.GoodsItemBean
import com.app.duolaimi.utils.DensityUtil
import com.app.duolaimi.utils.routeToGoodsDetail
import com.app.duolaimi.view.AdapterLoader
import com.app.duolaimi.view.LoadingState
import com.app.duolaimi.view.LoadingView
import com.app.duolaimi.view.ToolBarView
import com.bumptech.glide.Glide
import com.tallalin.baservadapter.BaseViewHolder
import com.tallalin.baservadapter.interfaces.ItemClassifyDelegate
import com.tallalin.baservadapter.listener.OnLoadMoreListener
import com.tallalin.baservadapter.multi.MultiItemClassifyAdapter
import com.lzy.okgo.model.Response
import jp.wasabeef.glide.transformations.RoundedCornersTransformation

class CategoryListActivity:BaseActivity() {
    companion object{
        /**
         * Accepted values of the "type" extra; loadData compares listType against them, and
         * Type_99zhuanqu and Type_chaojiquan share one loader.
         */
        const val Type_Category="Type_Category"
        const val Type_Banner="Type_Banner"
        const val Type_99zhuanqu="99zhuanqu"
        const val Type_chaojiquan="chaojiquan"
        const val Type_JD="Type_JD"
        const val Type_PDD="Type_PDD"
    }
    /**
     * Set once in onCreate and never changed, so every page of one screen comes from the same
     * endpoint.
     */
    private var listType:String?=null
    /**
     * Taken from the "content" extra and sent under a different key per endpoint; the category
     * search ignores it and uses the "keyword" extra instead.
     */
    private var cateId:String?=null
    /**
     * Holds every item loaded across all pages; its size also decides the next page number, so
     * items are only ever added in whole server pages.
     */
    private val list by lazy {
        ArrayList<GoodsItemBean>()
    }

    private var adapter:CategoryListAdapter?=null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_category_list)


        val title=intent.getStringExtra("title")
        findViewById<ToolBarView>(R.id.tool_bar).setTitle(title)

        listType=intent.getStringExtra("type")
        cateId=intent.getStringExtra("content")


        adapter=CategoryListAdapter()
        // Two spans per row; the delegate's span size of spanCount/2 makes each item fill one
        // span, giving two cards per row.
        findViewById<RecyclerView>(R.id.recycler_view).layoutManager=GridLayoutManager(this,2)
        findViewById<RecyclerView>(R.id.recycler_view).adapter=adapter
        adapter?.addLoaderView(AdapterLoader())

        adapter?.setOnLoadMoreListener(object :OnLoadMoreListener{
            override fun onLoadMore() {
                loadData(false)
            }
        })

        // Stays LOADING until the first callback switches it to SUCCESS or EMPTY.
        findViewById<LoadingView>(R.id.loading_view).setLoadingState(LoadingState.LOADING)
        loadData(true)
    }

    /**
     * Picks the loader by comparing the constant with listType, so a null or unknown type sends no
     * request and the loading view stays LOADING.
     */
    private fun loadData(refresh:Boolean = false){
        if(Type_Banner==listType){
            loadBannerList(refresh)
        }else if(Type_Category==listType){
            loadCategoryList(refresh)
        }else if(Type_JD==listType){
            loadJDList(refresh)
        }else if(Type_PDD==listType){
            loadPDDList(refresh)
        }else if(Type_99zhuanqu==listType||Type_chaojiquan==listType){
            load99Zhuanqu(refresh)
        }
    }

    private fun load99Zhuanqu(refresh: Boolean=false){
        // Full pages of 20 are assumed, so with 40 items held the next request asks for page 40/20
        // + 1 = 3.
        val pageIndex:String=if(refresh){
            "1"
        }else{
            "${list.size/20 + 1}"
        }

        val map= hashMapOf<String, String>()
        // Falls back to "0" when no user info is loaded, so the request still carries a user id.
        map["User_ID"]=(MyApplication.application.userInfo?.id?:"0")
        map["ChannelType"]=cateId?:""
        map["PageNo"]=pageIndex
        map["pageSize"]="20"
        NetworkManager.post("/DM_Good/GetRecommendGoodByTB", map,
            object : JsonCallback<BaseBean<GoodsBean>>() {
                override fun onSuccess(t: BaseBean<GoodsBean>?) {
                    super.onSuccess(t)
                    findViewById<LoadingView>(R.id.loading_view).setLoadingState(LoadingState.SUCCESS)

                    // On refresh, the old items are only cleared once the response arrives, so
                    // they stay visible while the request is running.
                    if(refresh){
                        list.clear()
                    }else{
                        adapter?.loadMoreSuccess()
                    }
                    val goods = t?.data?.list

                    // A page of exactly 20 means more may follow; a shorter page marks the end.
                    // With 13 items returned, hasMore becomes false and later scrolls stop asking.
                    if (!goods.isNullOrEmpty()) {
                        list.addAll(goods)
                        if (goods.size<20) {
                            adapter?.isHasMore(false)
                        }else{
                            adapter?.isHasMore(true)
                        }
                    }else{
                        // An empty or missing list ends paging; only a first-page load also
                        // switches the screen to the EMPTY state.
                        adapter?.isHasMore(false)
                        if(refresh){
                            findViewById<LoadingView>(R.id.loading_view).setLoadingState(LoadingState.EMPTY)
                        }
                    }
                    // The whole data set is refreshed because a refresh can replace every item,
                    // not just add some at the end.
                    adapter?.notifyDataSetChanged()
                }

                override fun onError(response: Response<BaseBean<GoodsBean>>?) {
                    super.onError(response)
                    // A failed first page shows EMPTY; a failed later page is reported to the
                    // adapter, and the items already loaded stay in place.
                    if(refresh){
                        findViewById<LoadingView>(R.id.loading_view).setLoadingState(LoadingState.EMPTY)
                    }else{
                        adapter?.loadMoreFail()
                    }
                }
            })
    }

    private fun loadPDDList(refresh: Boolean=false){
        val pageIndex:String=if(refresh){
            "1"
        }else{
            "${list.size/20 + 1}"
        }

        val map= hashMapOf<String, String>()
        map["User_ID"]=(MyApplication.application.userInfo?.id?:"0")
        // Same flow as load99Zhuanqu, but this endpoint takes lower-case keys and an extra blank
        // cat_id.
        map["channel_type"]=cateId?:""
        map["pageIndex"]=pageIndex
        map["pageSize"]="20"
        map["cat_id"]=""

        NetworkManager.post("/DM_Good/GetRecommendGoodByPDD", map,
            object : JsonCallback<BaseBean<GoodsBean>>() {
                override fun onSuccess(t: BaseBean<GoodsBean>?) {
                    super.onSuccess(t)
                    findViewById<LoadingView>(R.id.loading_view).setLoadingState(LoadingState.SUCCESS)

                    if(refresh){
                        list.clear()
                    }else{
                        adapter?.loadMoreSuccess()
                    }
                    val goods = t?.data?.list

                    if (!goods.isNullOrEmpty()) {
                        list.addAll(goods)
                        if (goods.size<20) {
                            adapter?.isHasMore(false)
                        }else{
                            adapter?.isHasMore(true)
                        }
                    }else{
                        adapter?.isHasMore(false)

                        if(refresh){
                            findViewById<LoadingView>(R.id.loading_view).setLoadingState(LoadingState.EMPTY)
                        }
                    }

                    adapter?.notifyDataSetChanged()
                }

                override fun onError(response: Response<BaseBean<GoodsBean>>?) {
                    super.onError(response)
                    if(refresh){
                        findViewById<LoadingView>(R.id.loading_view).setLoadingState(LoadingState.EMPTY)
                    }else{
                        adapter?.loadMoreFail()
                    }
                }
            })
    }

    private fun loadJDList(refresh: Boolean=false){
        // When fewer than 20 items are held, the first page was already short, so no next page is
        // requested and the method returns with no adapter callback.
        if(!refresh && list.size<20){
            return
        }

        val pageIndex:String=if(refresh){
            "1"
        }else{
            "${list.size/20 + 1}"
        }

        val map= hashMapOf<String, String>()
        map["user_id"]=(MyApplication.application.userInfo?.id?:"0")
        // cateId is sent here as eliteId; sortname and sort go out blank.
        map["eliteId"]=cateId?:""
        map["pageIndex"]=pageIndex
        map["pageSize"]="20"
        map["sortname"]=""
        map["sort"]=""

        NetworkManager.post("/DM_Good/Get_JD_GoodList", map,
            object : JsonCallback<BaseBean<GoodsBean>>() {
                override fun onSuccess(t: BaseBean<GoodsBean>?) {
                    super.onSuccess(t)
                    findViewById<LoadingView>(R.id.loading_view).setLoadingState(LoadingState.SUCCESS)

                    if(refresh){
                        list.clear()
                    }else{
                        adapter?.loadMoreSuccess()
                    }
                    val goods = t?.data?.list

                    if (!goods.isNullOrEmpty()) {
                        list.addAll(goods)
                        if (goods.size<20) {
                            adapter?.isHasMore(false)
                        }else{
                            adapter?.isHasMore(true)
                        }
                    }else{
                        adapter?.isHasMore(false)

                        if(refresh){
                            findViewById<LoadingView>(R.id.loading_view).setLoadingState(LoadingState.EMPTY)
                        }
                    }

                    adapter?.notifyDataSetChanged()
                }

                override fun onError(response: Response<BaseBean<GoodsBean>>?) {
                    super.onError(response)
                    if(refresh){
                        findViewById<LoadingView>(R.id.loading_view).setLoadingState(LoadingState.EMPTY)
                    }else{
                        adapter?.loadMoreFail()
                    }
                }
            })
    }

    private fun loadCategoryList(refresh: Boolean=false){
        // Same short-first-page guard as loadJDList: load-more is skipped unless at least one full
        // page is held.
        if(!refresh && list.size<20){
            return
        }

        val pageIndex:String=if(refresh){
            "1"
        }else{
            "${list.size/20 + 1}"
        }

        val map= hashMapOf<String, String>()
        map["sort"]="0"
        map["PageNo"]=pageIndex
        map["PageSize"]="20"
        map["User_ID"]=(MyApplication.application.userInfo?.id?:"0")
        // Fixed values are sent for sort and PlaformType; only the page and the keyword change
        // between requests.
        map["PlaformType"]="1"
        // The search term comes from the "keyword" extra, read again on every page, and is empty
        // when that extra is missing.
        map["KeyWords"]=intent.getStringExtra("keyword")?:""
        NetworkManager.post("/DM_Good/CommonSearchGood", map,
            object : JsonCallback<BaseBean<GoodsBean>>() {
                override fun onSuccess(t: BaseBean<GoodsBean>?) {
                    super.onSuccess(t)
                    findViewById<LoadingView>(R.id.loading_view).setLoadingState(LoadingState.SUCCESS)

                    if(refresh){
                        list.clear()
                    }else{
                        adapter?.loadMoreSuccess()
                    }
                    val goods = t?.data?.list

                    if (!goods.isNullOrEmpty()) {
                        list.addAll(goods)
                        if (goods.size<20) {
                            adapter?.isHasMore(false)
                        }else{
                            adapter?.isHasMore(true)
                        }
                    }else{
                        adapter?.isHasMore(false)

                        if(refresh){
                            findViewById<LoadingView>(R.id.loading_view).setLoadingState(LoadingState.EMPTY)
                        }
                    }

                    adapter?.notifyDataSetChanged()
                }

                override fun onError(response: Response<BaseBean<GoodsBean>>?) {
                    super.onError(response)
                    if(refresh){
                        findViewById<LoadingView>(R.id.loading_view).setLoadingState(LoadingState.EMPTY)
                    }else{
                        adapter?.loadMoreFail()
                    }
                }
            })
    }


    private fun loadBannerList(refresh: Boolean=false){
        // Same guard as the other loaders: no load-more once fewer than 20 items are held.
        if(!refresh && list.size<20){
            return
        }

        // The page number is computed as an Int and then turned into a string, giving the same
        // values as the other loaders.
        val pageIndex="${if(refresh){
            1
        }else{
            list.size/20 + 1
        }}"
        val map= hashMapOf<String, String>()
        // cateId is sent as topicId and the page number as pageId.
        map["topicId"]=cateId?:""
        map["pageId"]=pageIndex
        map["pageSize"]="20"
        map["User_ID"]=(MyApplication.application.userInfo?.id?:"0")

        NetworkManager.post("/DM_Good/GetTopicGoodList", map,
            object : JsonCallback<BaseBean<GoodsBean>>() {
                override fun onSuccess(t: BaseBean<GoodsBean>?) {
                    super.onSuccess(t)
                    findViewById<LoadingView>(R.id.loading_view).setLoadingState(LoadingState.SUCCESS)

                    if(refresh){
                        list.clear()
                    }else{
                        adapter?.loadMoreSuccess()
                    }
                    val goods = t?.data?.list

                    if (!goods.isNullOrEmpty()) {
                        list.addAll(goods)
                        if (goods.size<20) {
                            adapter?.isHasMore(false)
                        }else{
                            adapter?.isHasMore(true)
                        }
                    } else{
                        adapter?.isHasMore(false)

                        if(refresh){
                            findViewById<LoadingView>(R.id.loading_view).setLoadingState(LoadingState.EMPTY)
                        }
                    }
                    adapter?.notifyDataSetChanged()
                }

                override fun onError(response: Response<BaseBean<GoodsBean>>?) {
                    super.onError(response)
                    if(refresh){
                        findViewById<LoadingView>(R.id.loading_view).setLoadingState(LoadingState.EMPTY)
                    }else{
                        adapter?.loadMoreFail()
                    }
                }
            })
    }

    /**
     * Binds one product card for each entry of the activity's list; being an inner class, it
     * always reads the current contents of the list rather than a copy.
     */
    inner class CategoryListDelegate  : ItemClassifyDelegate(){
        override fun getItemSpanSize(position: Int, spanCount: Int): Int {
            // With the grid's 2 spans this returns 1, so each card takes half a row.
            return spanCount/2
        }

        override fun getItemSize() =list.size

        /**
         * The delegate shows nothing until at least one item has been loaded.
         */
        override fun needShow()=list.isNotEmpty()

        @SuppressLint("SetTextI18n")
        override fun convert(holder: BaseViewHolder, position: Int) {
            val item=list[position]
            holder.getView<ConstraintLayout>(R.id.item_root_view)?.apply {
                // Even positions sit in the left column and odd ones in the right, so the outer
                // edge gets 8dp and the inner edge 4dp, which adds up to an 8dp gap between the
                // two cards.
                if(position%2==0){
                    val lp=layoutParams
                    // Margins are only adjusted when the root's parent uses
                    // FrameLayout.LayoutParams; any other params type is left as it is.
                    if(lp is FrameLayout.LayoutParams){
                        // Holders are recycled between columns, so each branch must reset both
                        // side margins; the check skips reassigning layoutParams when the margins
                        // already match, which avoids an extra layout request.
                        if(lp.marginStart!=DensityUtil.dp2px(8f)||lp.marginEnd!=DensityUtil.dp2px(4f)){
                            lp.marginStart= DensityUtil.dp2px(8f)
                            lp.marginEnd= DensityUtil.dp2px(4f)
                            lp.bottomMargin= DensityUtil.dp2px(5f)
                            lp.topMargin= DensityUtil.dp2px(5f)
                            layoutParams=lp
                        }
                    }
                }else{
                    val lp=layoutParams
                    if(lp is FrameLayout.LayoutParams){
                        if(lp.marginStart!=DensityUtil.dp2px(4f)||lp.marginEnd!=DensityUtil.dp2px(8f)){
                            lp.marginStart= DensityUtil.dp2px(4f)
                            lp.marginEnd= DensityUtil.dp2px(8f)
                            lp.bottomMargin= DensityUtil.dp2px(5f)
                            lp.topMargin= DensityUtil.dp2px(5f)
                            layoutParams=lp
                        }
                    }
                }
            }

            holder.getView<ImageView>(R.id.image_good)?.apply {
                // Only the top corners are rounded, with a 10dp radius and no margin, and the
                // placeholder shows until the image loads.
                Glide.with(context).load(item.image).transform(RoundedCornersTransformation(DensityUtil.dp2px(10f), 0, RoundedCornersTransformation.CornerType.TOP)).placeholder(R.mipmap.icon_image_holder).into(this)
                // Only the image opens the goods detail screen, passing the item's skuid and
                // cacheKey; a tap on the text does nothing.
                setOnClickListener {
                    context.routeToGoodsDetail(skuId = item.skuid,cacheKey = item.cacheKey)
                }
            }
            holder.getView<TextView>(R.id.tv_title)?.apply {
                text=item.title
            }
            holder.getView<TextView>(R.id.tv_coupon)?.apply {
                // The text is always set, but the view is hidden when coupon_price is null or
                // empty, so a "null" label is never shown.
                text="优惠券¥${item.coupon_price}"
                visibility=if(item.coupon_price.isNullOrEmpty()){
                    View.GONE
                }else{
                    View.VISIBLE
                }
            }
            holder.getView<TextView>(R.id.tv_commission)?.apply {
                text="预估佣金¥${item.commission}"
                // Hidden in the same way as the coupon label, when commission is null or empty.
                visibility=if(item.commission.isNullOrEmpty()){
                    View.GONE
                }else{
                    View.VISIBLE
                }
            }
            holder.getView<TextView>(R.id.tv_price)?.apply {
                text="¥${
                    item.coupon_after_price
                }"
            }
            holder.getView<TextView>(R.id.tv_origin_price)?.apply {
                // Assigning flags replaces every paint flag, including anti-aliasing, so
                // isAntiAlias must be set again after it; setting it in the other order would lose
                // it.
                paint?.flags=Paint.STRIKE_THRU_TEXT_FLAG
                paint?.isAntiAlias=true
                text="¥${
                    item.origin_price
                }"
            }

            holder.getView<TextView>(R.id.tv_month_sale)?.apply {
                // The month_sales value is shown with no null check, unlike the coupon and
                // commission labels.
                text="销量${item.month_sales}"
            }
        }

        override fun getItemViewLayoutId()=R.layout.item_delegate_shop_bottom_good
    }

    /**
     * Registers the delegate once at construction; the paging callbacks (loadMoreSuccess,
     * loadMoreFail, isHasMore) used by the loaders come from MultiItemClassifyAdapter.
     */
    private inner class CategoryListAdapter :MultiItemClassifyAdapter(this@CategoryListActivity){
        init {
            addItemClassifyDelegate(CategoryListDelegate())
        }
    }
}
