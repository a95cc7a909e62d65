/*
 * Holds the state of a goods detail page and drives its network loading. The caller first passes
 * the launching Intent to setIntent, which stores the url, SkuId and cacheKey extras, and then
 * calls loadGoodsDetail. When that request succeeds, the detail is stored, a link conversion
 * chosen by platform type is started, recyclerPageNotify fires, and a search for other goods from
 * the same shop fills shopBottomGoodsList and fires recyclerPageNotify again. The conversion and
 * the shop search are separate requests, so convertLink and linkMessage may still be null when the
 * page first refreshes.
 */
package com.app.duolaimi.business.detail

import android.content.Intent

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.app.duolaimi.base.bean.BaseBean
import com.app.duolaimi.base.net.JsonCallback
import com.app.duolaimi.base.net.NetworkManager
import com.app.duolaimi.business.MyApplication
import com.app.duolaimi.business.main.bean.ConvertLinkBean
import com.app.duolaimi.business.main.bean.ConvertLinkJD
import com.app.duolaimi.business.main.bean.ConvertLinkPdd
import com.app.duolaimi.business.main.bean.GoodsBean
import com.app.duolaimi.business.main.bean.GoodsItemBean
import com.app.duolaimi.utils.NotifyLiveData
import com.lzy.okgo.model.Response

class GoodsDetailViewModel : ViewModel() {
    var transitionUrl:String? = null
    var skuId :String? = null
    var cacheKey:String? = null
    var goodsDetail: GoodsItemBean? = null
    /**
     * Filled by whichever converter matches the platform type. Together with linkMessage it stays
     * null until that request succeeds and keeps its earlier value if the request fails.
     */
    var convertLink:String? = null
    var linkMessage:String? = null
    /**
     * 商品详情加载完成后的页面刷新通知
     */

    val recyclerPageNotify:NotifyLiveData by lazy{ NotifyLiveData() }
    val recyclerLoadNotify:MutableLiveData<Int> by lazy{ MutableLiveData() }

    /**
     * 到店底部推荐商品
     */
    val shopBottomGoodsList:ArrayList<GoodsItemBean> by lazy{ ArrayList<GoodsItemBean>() }
    /**
     * Must run before loadGoodsDetail, because that request reads skuId and cacheKey. A missing
     * extra leaves the field null, and it is then sent as an empty string.
     */
    fun setIntent(intent: Intent) {
        intent.apply {
            transitionUrl = getStringExtra("url")
            skuId = getStringExtra("SkuId")
            cacheKey = getStringExtra("cacheKey")
        }
    }

    /**
     * 转链接
     */
    fun convertLinkTb(converted: (() -> Unit)? = null) {
        // The optional converted callback runs only after a successful response, never on error.
        // onConvertLink calls this without one, and user_id falls back to an empty string here
        // rather than "0".
        val param = HashMap<String, String>()
        val userId = MyApplication.application.userInfo?.id?:""
        param.put("user_id", userId)
        param.put("originid", skuId?:"")
        param.put("couponid", "")

        NetworkManager.post("/DM_Good/ConvertLinkByTB", param,object: JsonCallback<BaseBean<ConvertLinkBean>>() {
            override fun onSuccess(data:BaseBean<ConvertLinkBean>?) {
                super.onSuccess(data)

                convertLink = data?.data?.itemUrl
                linkMessage = data?.data?.tpwd
                converted?.invoke()


            }
            override fun onError(response: Response<BaseBean<ConvertLinkBean>>?) {
                super.onError(response)
            }
        })
    }

    /**
     * 京东转链接
     */
    private fun convertLinkJD() {
        val param = HashMap<String, String>()
        val userId = MyApplication.application.userInfo?.id?:"0"
        param.put("user_id", userId)
        param.put("skuid", skuId?:"")
        param.put("couponlink", "")

        NetworkManager.post("/DM_Good/ConvertLinkByJD", param,object: JsonCallback<BaseBean<ConvertLinkJD>>() {
            override fun onSuccess(data:BaseBean<ConvertLinkJD>?) {
                super.onSuccess(data)

                convertLink = data?.data?.clickURL
                linkMessage = data?.data?.tpwd
            }
            override fun onError(response: Response<BaseBean<ConvertLinkJD>>?) {
                super.onError(response)
            }
        })
    }
    /**
     * 拼多多转链接
     */
    private fun convertPdd() {
        val param = HashMap<String, String>()
        val userId = MyApplication.application.userInfo?.id?:"0"
        param.put("user_id", userId)
        param.put("skuid", skuId?:"")

        NetworkManager.post("/DM_Good/ConvertLinkByPDD", param,object: JsonCallback<BaseBean<ConvertLinkPdd>>() {
            override fun onSuccess(data:BaseBean<ConvertLinkPdd>?) {
                super.onSuccess(data)

                convertLink = data?.data?.short_url
                linkMessage = data?.data?.tpwd

            }
            override fun onError(response: Response<BaseBean<ConvertLinkPdd>>?) {
                super.onError(response)
            }
        })
    }

    /**
     * 按商品平台类型转链接
     */
    private fun onConvertLink() {
        // Any PlaformType other than "1", "3" or "4" starts no conversion, and convertLink stays
        // null. For example, "3" routes to convertLinkJD and "4" routes to convertPdd.
        if(goodsDetail!=null){
            if("1" == goodsDetail?.PlaformType){
                convertLinkTb()
            }else if("3" == goodsDetail?.PlaformType){
                convertLinkJD()
            }else if("4" == goodsDetail?.PlaformType){
                convertPdd()
            }

        }
    }

    /**
     * 获取商品详情
     */
    fun loadGoodsDetail() {
        val param = HashMap<String, String>()
        param.put("CacheKey", cacheKey?:"")
        param.put("SkuID", skuId?:"")

        NetworkManager.post("/DM_Good/GetCommonGoodDetail", param,object: JsonCallback<BaseBean<GoodsItemBean>>() {
            override fun onSuccess(data:BaseBean<GoodsItemBean>?) {
                super.onSuccess(data)

                // If the response has no data, goodsDetail becomes null. onConvertLink then does
                // nothing and getShopBottomGoods returns early, but recyclerPageNotify still
                // fires.
                goodsDetail  = data?.data

                onConvertLink()
                recyclerPageNotify.notifyChanged()
                getShopBottomGoods()


            }
            // On failure nothing is stored and no notification is sent, so the page is not
            // refreshed.
            override fun onError(response: Response<BaseBean<GoodsItemBean>>?) {
                super.onError(response)

            }
        })
    }

    /**
     * 同一家店的推荐商品：按店铺名搜索同平台商品，去掉当前商品
     */
    private fun getShopBottomGoods() {
        val shopName = goodsDetail?.shopName
        // Without a shop name no search is made, and shopBottomGoodsList keeps whatever it held
        // before.
        if (shopName.isNullOrEmpty()) return
        val param = HashMap<String, String>()
        param["PageNo"] = "1"
        param["PageSize"] = "20"
        param["KeyWords"] = shopName
        param["sort"] = "0"
        param["User_ID"] = MyApplication.application.userInfo?.id ?: "0"
        // Restricts the search to the current item's platform and falls back to "1" when the type
        // is null.
        param["PlaformType"] = goodsDetail?.PlaformType ?: "1"
        NetworkManager.post("/DM_Good/CommonSearchGood", param, object : JsonCallback<BaseBean<GoodsBean>>() {
            override fun onSuccess(t: BaseBean<GoodsBean>?) {
                super.onSuccess(t)
                // Clearing before adding keeps repeated loads from piling up entries. The filter
                // drops the current item by skuid, so 20 results that include it leave 19.
                shopBottomGoodsList.clear()
                t?.data?.list?.filter { it.skuid != goodsDetail?.skuid }?.let { shopBottomGoodsList.addAll(it) }
                recyclerPageNotify.notifyChanged()
            }
        })
    }
}
