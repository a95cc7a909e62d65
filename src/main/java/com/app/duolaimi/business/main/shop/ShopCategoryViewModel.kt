/*
 * Loads a shop tab's subcategories and its goods list over POST requests and reports the results
 * through LiveData notifiers that a screen observes. getShopCategoryBean groups the subcategories
 * into pages of up to eight in categoryEightBeanList and then fires recyclerPageNotify.
 * getRecommendBottomGoodsList fetches goods in pages of 50 and appends them to
 * shopBottomGoodsList. It then signals recyclerRefreshNotify, sets a footer state on
 * recyclerLoadNotify and fires recyclerPageNotify. tabBean and sort should be set before either
 * call, because they supply the cid, cname and sort parameters, and an unset tabBean sends empty
 * strings.
 */
package com.app.duolaimi.business.main.shop

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.app.duolaimi.base.bean.BaseBean
import com.app.duolaimi.base.net.JsonCallback
import com.app.duolaimi.base.net.NetworkManager
import com.app.duolaimi.business.MyApplication
import com.app.duolaimi.business.main.bean.CategoryBean
import com.app.duolaimi.business.main.bean.CategoryBeanList
import com.app.duolaimi.business.main.bean.CategoryEightBean
import com.app.duolaimi.business.main.bean.GoodsBean
import com.app.duolaimi.business.main.bean.GoodsItemBean
import com.app.duolaimi.business.main.bean.TabBean
import com.app.duolaimi.utils.NotifyLiveData
import com.lzy.okgo.model.Response
import com.app.duolaimi.view.LoadFail
import com.app.duolaimi.view.LoadFinish
import com.app.duolaimi.view.LoadReset
import com.app.duolaimi.view.LoadSuccess

class ShopCategoryViewModel : ViewModel() {
    var categoryEightBeanList: CategoryEightBean? = null
    var tabBean: TabBean? = null
    var sort: String? = SORT_DEFAULT
    private val limit: Int = 50

    val recyclerRefreshNotify: NotifyLiveData by lazy {
        NotifyLiveData()
    }

    val recyclerPageNotify: NotifyLiveData by lazy {
        NotifyLiveData()
    }

    val recyclerLoadNotify: MutableLiveData<Int> by lazy {
        MutableLiveData<Int>()
    }

    val shopBottomGoodsList: ArrayList<GoodsItemBean> by lazy {
        ArrayList<GoodsItemBean>()
    }

    fun getShopCategoryBean() {
        val params: HashMap<String, String> = HashMap()
        val cid = tabBean?.cid ?: ""
        params["cid"] = cid

        NetworkManager.post("/DM_Good/GetSubGoodType", params, object : JsonCallback<BaseBean<CategoryBeanList>>() {
            override fun onSuccess(t: BaseBean<CategoryBeanList>?) {
                super.onSuccess(t)
                // Cleared first so that an empty or null response leaves no pages from an earlier
                // tab, and observers then find null.
                categoryEightBeanList = null

                // Split the categories into pages of eight
                if (t?.data?.list.isNullOrEmpty().not()) {
                    var categoryList: ArrayList<CategoryBean>? = null
                    categoryEightBeanList = CategoryEightBean(ArrayList())
                    // Example: 19 categories give the lists for indices 0–7, 8–15 and 16–18, so
                    // three pages holding 8, 8 and 3 entries.
                    for (i in t?.data?.list?.indices!!) {
                        val categoryBean = t.data?.list!![i]
                        // Despite its name, this holds the position inside the current page, from
                        // 0 to 7.
                        val page = i % 8
                        if (page == 0) {
                            categoryList = ArrayList<CategoryBean>()
                        }

                        categoryList?.add(categoryBean)

                        // A page is stored when it is full or when the last category is reached,
                        // so a short final page is kept; with 19 items, i = 18 stores the
                        // three-item page.
                        if (page == 7 || i == t.data?.list?.size!!.minus(1)) {
                            categoryEightBeanList?.list?.add(categoryList ?: ArrayList<CategoryBean>())
                        }
                    }
                }

                // Fires even when nothing was stored, so observers redraw after an empty result
                // too.
                recyclerPageNotify.notifyChanged()
            }

        })
    }

    fun getRecommendBottomGoodsList(refresh: Boolean = false) {

        if (refresh.not()) {
            // Holding fewer than one full page means the last response was short or empty, so
            // load-more returns without sending a request.
            if (shopBottomGoodsList.size < limit) return
        }

        // Example: with 100 goods held, 100 / 50 + 1 requests page "3".
        val page: String = if (refresh) "1" else {
            (shopBottomGoodsList.size / limit + 1).toString()
        }

        val params: HashMap<String, String> = HashMap()
        params["PageID"] = page
        params["PageSize"] = limit.toString()
        params["cids"] = (tabBean?.cid ?: "")
        params["keyWords"] = (tabBean?.cname ?: "")
        params["sort"] = (sort ?: "")
        // "0" is sent when no user is logged in.
        params["User_ID"] = MyApplication.application.userInfo?.id ?: "0"

        NetworkManager.post("/DM_Good/GetDTKSearchGood", params, object : JsonCallback<BaseBean<GoodsBean>>() {
            override fun onSuccess(t: BaseBean<GoodsBean>?) {
                super.onSuccess(t)

                // Stops the pull-to-refresh spinner before the footer state changes.
                recyclerRefreshNotify.notifyChanged()
                // Set before the has-more state below, so observers first see the load end and
                // then get either LoadFinish or LoadReset.
                recyclerLoadNotify.value = LoadSuccess

                // The list is cleared only once the refresh succeeds, so a failed refresh keeps
                // the old goods on screen.
                if (refresh) shopBottomGoodsList.clear()

                if (t?.data?.list.isNullOrEmpty()) {
                    recyclerLoadNotify.value = LoadFinish  //加载更多，加载无更多数据，加载失败不能点击
                } else {
                    shopBottomGoodsList.addAll(t?.data?.list!!)
                    // A page shorter than the limit is taken as the last one; for example, 37
                    // items give LoadFinish.
                    if (t.data?.list!!.size < limit) {
                        recyclerLoadNotify.value = LoadFinish    //加载更多，加载无更多数据，加载失败不能点击
                    } else {
                        recyclerLoadNotify.value = LoadReset    //加载更多，上拉加载更多，加载失败置点击
                    }
                }

                recyclerPageNotify.notifyChanged()
            }

            override fun onError(response: Response<BaseBean<GoodsBean>>?) {
                super.onError(response)

                // A failed refresh leaves the load-more footer as it was (only a failed load-more
                // switches it to the tappable retry state), but stops the spinner.
                recyclerRefreshNotify.notifyChanged()
                if (refresh.not()) recyclerLoadNotify.value = LoadFail  //加载更多，点击加载，加载失败可点击
            }
        })
    }

    /**
     * Codes sent as the sort request parameter.
     */
    companion object {
        const val SORT_DEFAULT = "0" //默认排序
        const val SORT_SHOP_UP = "1" //销量降序
        const val SORT_SOLD = "2" //累计销量降序
        const val SORT_COUPON = "3" //优惠券金额降序
        const val SORT_COMMISSION = "4" //佣金比例降序
        const val SORT_PRICE_DOWN = "5" //价格降序
        const val SORT_PRICE_UP = "6" //价格升序
    }
}
