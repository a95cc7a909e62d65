/*
 * Loads the sections of a shop page from several POST endpoints and keeps each result in a field
 * that the page reads back. Each success callback stores its data and then calls
 * recyclerPageNotify.notifyChanged(), so the page redraws every section from these fields. The
 * requests do not depend on each other, and their callbacks may arrive in any order. The bottom
 * goods list is paged 20 items at a time. It appends each page to shopBottomGoodsList and also
 * reports its load state through recyclerLoadNotify.
 */
package com.app.duolaimi.business.main.shop

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.app.duolaimi.base.bean.BaseBean
import com.app.duolaimi.base.net.JsonCallback
import com.app.duolaimi.base.net.NetworkManager
import com.app.duolaimi.business.MyApplication
import com.app.duolaimi.business.main.bean.GoodsBean
import com.app.duolaimi.business.main.bean.GoodsItemBean
import com.app.duolaimi.business.main.bean.RecommendSubCategoryList
import com.app.duolaimi.business.main.bean.ShopAnnounceListBean
import com.app.duolaimi.business.main.bean.ShopBannerBean
import com.app.duolaimi.business.main.bean.ShopBannerList
import com.app.duolaimi.business.main.bean.ShopTabListBean
import com.app.duolaimi.utils.NotifyLiveData
import com.lzy.okgo.model.Response
import com.app.duolaimi.view.LoadFail
import com.app.duolaimi.view.LoadFinish
import com.app.duolaimi.view.LoadSuccess

class ShopViewModel : ViewModel() {
    /**
     * Fired after any section's data changes, and also when the banner request fails. Observers
     * are expected to read the fields again rather than receive a value.
     */
    val recyclerPageNotify by lazy { NotifyLiveData() }
    // Load state of the bottom list: 0 = error, 1 = more pages, 2 = no more pages
    val recyclerLoadNotify by lazy { MutableLiveData<Int>() }
    val recyclerRefreshNotify by lazy { NotifyLiveData() }

    var shopAnnounceListBean: ShopAnnounceListBean? = null
    /**
     * Replaced as a whole on each successful response. It is cleared even when the response is
     * empty, so the banner section then has no items.
     */
    val bannerList: ArrayList<ShopBannerBean> by lazy {
        java.util.ArrayList<ShopBannerBean>()
    }
    /**
     * Grows by one appended page per load-more call. Its size decides which page number is
     * requested next.
     */
    val shopBottomGoodsList: ArrayList<GoodsItemBean> by lazy {
        java.util.ArrayList<GoodsItemBean>()
    }

    var recommendGoodsList: GoodsBean? = null
    var recommendSubCategoryList: RecommendSubCategoryList? = null
    var shopTabList: ShopTabListBean? = null

    fun getShopBanner() {
        NetworkManager.post("/DM_Good/GetTopicCatalogue",
            callback = object : JsonCallback<BaseBean<ShopBannerList>>() {
                override fun onSuccess(t: BaseBean<ShopBannerList>?) {
                    super.onSuccess(t)
                    // Clearing before the check means a response with no list leaves the banner
                    // empty rather than stale.
                    bannerList.clear()
                    if (t?.data?.list?.isNullOrEmpty() == false)
                        bannerList.addAll(t.data!!.list!!)
                    recyclerPageNotify.notifyChanged()
                }

                override fun onError(response: Response<BaseBean<ShopBannerList>>?) {
                    super.onError(response)
                    // The page is told so that a pull-to-refresh spinner stops.
                    recyclerPageNotify.notifyChanged()
                }
            })
    }

    fun getRecommendCategory() {
        NetworkManager.post("/DM_ExtendOperate/GetBannerList",
            callback = object : JsonCallback<BaseBean<ShopTabListBean>>() {
                override fun onSuccess(t: BaseBean<ShopTabListBean>?) {
                    super.onSuccess(t)
                    // Assigned without a null check, so a response with no data clears the tabs
                    // from an earlier call.
                    shopTabList = t?.data
                    recyclerPageNotify.notifyChanged()
                }

                override fun onError(response: Response<BaseBean<ShopTabListBean>>?) {
                    super.onError(response)
                }
            })

    }

    fun getAnnouncement() {
        NetworkManager.post("/DM_ExtendOperate/GetAnnouncementList",
            callback = object : JsonCallback<BaseBean<ShopAnnounceListBean>>() {
                override fun onSuccess(t: BaseBean<ShopAnnounceListBean>?) {
                    super.onSuccess(t)
                    // Like the tabs, a response with no data sets this back to null.
                    shopAnnounceListBean = t?.data
                    recyclerPageNotify.notifyChanged()
                }

                override fun onError(response: Response<BaseBean<ShopAnnounceListBean>>?) {
                    super.onError(response)
                }
            })
    }

    fun getRecommendGoods() {
        NetworkManager.post("/DM_Good/GetTodayGood",
            callback = object : JsonCallback<BaseBean<GoodsBean>>() {
                override fun onSuccess(t: BaseBean<GoodsBean>?) {
                    super.onSuccess(t)
                    // The old value is cleared before the check, so an empty response removes the
                    // section. The page is notified either way.
                    recommendGoodsList = null
                    if (t?.data?.list?.isNullOrEmpty() == false) {
                        recommendGoodsList = t.data
                    }
                    recyclerPageNotify.notifyChanged()

                }

                override fun onError(response: Response<BaseBean<GoodsBean>>?) {
                    super.onError(response)
                }
            })
    }

    fun getRecommendListCategory() {
        NetworkManager.post("/DM_Good/GetGoodSmallCate",
            callback = object : JsonCallback<BaseBean<RecommendSubCategoryList>>() {
                override fun onSuccess(t: BaseBean<RecommendSubCategoryList>?) {
                    super.onSuccess(t)
                    // The same rule applies here: an empty response drops the old sub-categories,
                    // and the page is notified either way.
                    recommendSubCategoryList = null
                    if (t?.data?.list?.isNullOrEmpty() == false) {
                        recommendSubCategoryList = t.data
                    }
                    recyclerPageNotify.notifyChanged()

                }

                override fun onError(response: Response<BaseBean<RecommendSubCategoryList>>?) {
                    super.onError(response)
                }
            })
    }

    private
    /**
     * Kept across calls so a load-more call reuses the last non-empty type. Passing null or an
     * empty string keeps the previous value.
     */
    var randType: String? = null
    fun getRecommendBottomGoodsList(refresh: Boolean = true, randType: String? = null) {
        // Integer division turns the current count into the next page number. For example, 40
        // loaded items give 40 / 20 + 1 = 3, while a refresh always asks for page 1.
        val pageNo = if (refresh) "1" else "${(shopBottomGoodsList.size / 20) + 1}"
        if (!randType.isNullOrEmpty())
            this.randType = randType
        val params = HashMap<String, String>().also {
            // An empty string is sent if no non-empty type has ever been given.
            it["RandType"] = this.randType ?: ""
            it["PageNo"] = pageNo
            it["PageSize"] = "20"
            // "0" is sent when there is no userInfo or its id is null.
            it["User_ID"] = MyApplication.application.userInfo?.id ?: "0"
        }

        NetworkManager.post("/DM_Good/GetRankingList", params,
            object : JsonCallback<BaseBean<GoodsBean>>() {
                override fun onSuccess(t: BaseBean<GoodsBean>?) {
                    super.onSuccess(t)
                    // The list is only cleared once a response arrives. If a refresh fails, the
                    // items already shown stay in place.
                    if (refresh)
                        shopBottomGoodsList.clear()
                    // An empty or missing page means there is nothing more to load, so the list is
                    // marked finished.
                    if (t?.data?.list.isNullOrEmpty()) {
                        recyclerLoadNotify.value = LoadFinish
                    } else {
                        shopBottomGoodsList.addAll(t!!.data!!.list!!)
                        // A page shorter than PageSize must be the last one. A full page of 20
                        // sets LoadSuccess, so another call can ask for the next page. For
                        // example, 20 items give LoadSuccess and the next request is page 2. If
                        // page 2 returns 7 items, the state becomes LoadFinish.
                        if (t.data!!.list!!.size < 20) {
                            recyclerLoadNotify.value = LoadFinish
                        } else {
                            recyclerLoadNotify.value = LoadSuccess
                        }
                    }
                    // Sent after the load state so the list redraws with the new items.
                    recyclerPageNotify.notifyChanged()
                }

                override fun onError(response: Response<BaseBean<GoodsBean>>?) {
                    super.onError(response)
                    // Only the bottom list reports failure. The other requests leave their data
                    // unchanged on error.
                    recyclerLoadNotify.value = LoadFail
                }
            })
    }


}
