/*
 * Holds the state behind one shop goods list and fills it from server calls, publishing changes
 * through three observable fields. getBanner and getPddCategory store their results in
 * shopTabListBean and pddCateBean and then ping recyclerPageNotify. A successful category load
 * with an empty goodsList picks the first category as cat_id and keyWords and starts
 * getPddGoodsList(true). The two goods loaders page through goodsList in blocks of 20, derive the
 * next page from its current size, and report progress through recyclerRefreshNotify and
 * recyclerLoadNotify.
 */
package com.app.duolaimi.business.main.sub_list

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.app.duolaimi.base.bean.BaseBean
import com.app.duolaimi.base.net.JsonCallback
import com.app.duolaimi.base.net.NetworkManager
import com.app.duolaimi.business.MyApplication
import com.app.duolaimi.business.main.bean.GoodsBean
import com.app.duolaimi.business.main.bean.GoodsItemBean
import com.app.duolaimi.business.main.bean.PddCateBean
import com.app.duolaimi.business.main.bean.ShopTabListBean
import com.app.duolaimi.utils.NotifyLiveData
import com.app.duolaimi.utils.getSafeItem
import com.lzy.okgo.model.Response
import com.app.duolaimi.view.LoadFail
import com.app.duolaimi.view.LoadFinish
import com.app.duolaimi.view.LoadSuccess

class ShopSubListViewModel: ViewModel() {
    /**
     * Read only by getBanner: "Platform_JD" selects banner type "1", and any other value, null
     * included, selects "2".
     */
    var platform: String? = null
    var keyWords: String? = null
    /**
     * Sent with keyWords by getPddGoodsList, as an empty string when null; getPddCategory
     * overwrites both from the first category while goodsList is empty.
     */
    var cat_id: String? = null
    var shopTabListBean: ShopTabListBean? = null
    var pddCateBean : PddCateBean? = null
    /**
     * Goods accumulated across pages; the next page index is computed from its size, so it only
     * lines up when pages of 20 are appended.
     */
    val goodsList by lazy {  ArrayList<GoodsItemBean>() }
    val recyclerPageNotify: NotifyLiveData by lazy { NotifyLiveData() }
    /**
     * Footer load state: the LoadSuccess, LoadFinish and LoadFail constants, or the literals 2 and
     * 3 posted by the success handlers.
     */
    val recyclerLoadNotify: MutableLiveData<Int> by lazy { MutableLiveData<Int>() }
    /**
     * Set true only by getPddGoodsList on refresh; every goods response or error sets it back to
     * false.
     */
    val recyclerRefreshNotify: MutableLiveData<Boolean> by lazy { MutableLiveData<Boolean>() }

    /**
     * 获取banner
     */
    fun getBanner(){
        val bodyParam = HashMap<String, String>()
        bodyParam["type"] = if("Platform_JD" == platform){"1"}else{"2"}
        NetworkManager.post("/DM_ExtendOperate/GetBannerList",bodyParam,object :
            JsonCallback<BaseBean<ShopTabListBean>>(){
            override fun onSuccess(t: BaseBean<ShopTabListBean>?) {
                super.onSuccess(t)
                shopTabListBean = t?.data
                recyclerPageNotify.notifyChanged()
            }

            override fun onError(response: Response<BaseBean<ShopTabListBean>>?) {
                super.onError(response)
            }
        })
    }

    /**
     * 获取拼多多分类
     */
    fun getPddCategory(){
        val params = HashMap<String, String>()
        MyApplication.application.userInfo?.apply {
            // The token is added only when it is non-null and non-empty, otherwise the request
            // goes out with no parameters.
            if (token != null && token!!.length > 0) {
                params["token"] = MyApplication.application.userInfo?.token ?: ""
            }
        }
        NetworkManager.post("/DM_Good/Get_PDD_CatList",params,object :
            JsonCallback<BaseBean<PddCateBean>>(){
            override fun onSuccess(t: BaseBean<PddCateBean>?) {
                super.onSuccess(t)
                this@ShopSubListViewModel.pddCateBean = t?.data
                recyclerPageNotify.notifyChanged()
                // The first category is auto-loaded only when nothing is shown yet, so reloading
                // categories leaves goods already on screen untouched.
                if(goodsList.isEmpty()){
                    pddCateBean?.apply {
                        if(list != null && list!!.isNotEmpty()){
                            cat_id = pddCateBean?.list?.getSafeItem(0)?.id
                            keyWords = pddCateBean?.list?.getSafeItem(0)?.name
                            getPddGoodsList(true)
                        }
                    }
                }
            }

            override fun onError(response: Response<BaseBean<PddCateBean>>?) {
                super.onError(response)
            }
        })

    }

    /**
     * 获取商品
     * 1:success
     * 2:noMoreData
     * 0:failure
     * 3：complete
     */
    fun getPddGoodsList(refresh: Boolean = false) {
        // Load-more is skipped below 20 items, since a first page shorter than 20 means there is
        // no next page.
        if(!refresh && (goodsList.size < 20)){return}

        // Example: 40 items gives 40 / 20 + 1 = 3, and 45 items also gives 3 through integer
        // division.
        val page = if (refresh) 1 else  goodsList.size / 20 + 1
        if(refresh){
            recyclerRefreshNotify.value = true
        }
        val param = HashMap<String, String>()
        val id = MyApplication.application.userInfo?.id ?: "0"
        param["user_id"] = id
        param["keyWord"] = keyWords ?: ""
        param["pageIndex"] = page.toString()
        param["pageSize"] = "20"
        param["cat_id"] = cat_id ?: ""

        NetworkManager.post("/DM_Good/Get_PDD_GoodList",param,object :
            JsonCallback<BaseBean<GoodsBean>>(){
            override fun onSuccess(t: BaseBean<GoodsBean>?) {
                super.onSuccess(t)
                recyclerRefreshNotify.value = false
                recyclerLoadNotify.value = LoadSuccess
                // The old list is cleared only once the response arrives, so it stays visible
                // while the refresh runs.
                if(refresh){
                    goodsList.clear()
                }
                // A null or empty page posts LoadFinish; otherwise the page is appended and 2 is
                // posted if it holds fewer than 20 items (e.g. 12), else 3.
                t?.data?.list?.takeUnless {  it.isNullOrEmpty() }?.apply {
                    this@ShopSubListViewModel.goodsList.addAll(t.data!!.list!!)
                    recyclerLoadNotify.value = if (t.data!!.list!!.size < 20) {
                        2
                    } else {
                        3
                    }
                }?: kotlin.run {
                    recyclerLoadNotify.value = LoadFinish
                }
                this@ShopSubListViewModel.recyclerPageNotify.notifyChanged()
            }

            override fun onError(response: Response<BaseBean<GoodsBean>>?) {
                super.onError(response)
                recyclerRefreshNotify.value = false
                // A failed load-more posts LoadFail, while a failed refresh posts LoadFinish.
                if(!refresh){
                    recyclerLoadNotify.value = LoadFail
                }else{
                    recyclerLoadNotify.value = LoadFinish
                }
            }
        })

    }

    /**
     * 获取商品
     * 1:success
     * 2:noMoreData
     * 0:failure
     * 3：complete
     */
    fun getJDGoodsList(refresh: Boolean = false) {
        if(!refresh && (goodsList.size < 20)){return}
        // Uses the same page arithmetic as getPddGoodsList but as a string, with eliteId fixed at
        // "1" and no keyword or category; this method never sets recyclerRefreshNotify to true.
        val page = if (refresh) "1" else  "${goodsList.size / 20 + 1}"
        val param = HashMap<String, String>()
        val id = MyApplication.application.userInfo?.id ?: "0"
        param["user_id"] = id
        param["eliteId"] = "1"
        param["pageIndex"] = page
        param["pageSize"] = "20"

        NetworkManager.post("/DM_Good/Get_JD_GoodList",param,object :
            JsonCallback<BaseBean<GoodsBean>>(){
            override fun onSuccess(t: BaseBean<GoodsBean>?) {
                super.onSuccess(t)
                recyclerRefreshNotify.value = false
                recyclerLoadNotify.value = LoadSuccess
                if(refresh){
                    goodsList.clear()
                }
                t?.data?.list?.takeUnless {  it.isNullOrEmpty() }?.apply {
                    this@ShopSubListViewModel.goodsList.addAll(t.data!!.list!!)
                    recyclerLoadNotify.value = if (t.data!!.list!!.size < 20) {
                        2
                    } else {
                        3
                    }
                }?: kotlin.run {
                    recyclerLoadNotify.value = LoadFinish
                }
                this@ShopSubListViewModel.recyclerPageNotify.notifyChanged()
            }

            override fun onError(response: Response<BaseBean<GoodsBean>>?) {
                super.onError(response)
                recyclerRefreshNotify.value = false
                // Only a failed load-more posts a load state; a failed refresh just clears the
                // refresh flag.
                if(!refresh){
                    recyclerLoadNotify.value = LoadFail
                }
            }
        })

    }

    companion object
}
