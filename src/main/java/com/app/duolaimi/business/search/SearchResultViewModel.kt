/*
 * Loads keyword search results page by page and keeps them in one growing list that the screen
 * reads. getSearchResultByKeyWord posts keyWord, sortType and platformType as a query. It appends
 * the returned items to list, then signals through the LiveData fields: recyclerRefreshNotify for
 * the refresh spinner, recyclerLoadNotify for the load-more footer, loadStateNotify for the page
 * state, and recyclerPageNotify to redraw. Set the three query fields before calling with refresh
 * = true, since later calls without it fetch the next page of the same query.
 */
package com.app.duolaimi.business.search

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.app.duolaimi.base.bean.BaseBean
import com.app.duolaimi.base.net.JsonCallback
import com.app.duolaimi.base.net.NetworkManager
import com.app.duolaimi.business.MyApplication
import com.app.duolaimi.business.main.bean.GoodsBean
import com.app.duolaimi.business.main.bean.GoodsItemBean
import com.app.duolaimi.utils.NotifyLiveData
import com.app.duolaimi.view.LoadFail
import com.app.duolaimi.view.LoadFinish
import com.app.duolaimi.view.LoadReset
import com.app.duolaimi.view.LoadSuccess
import com.app.duolaimi.view.LoadingState
import com.lzy.okgo.model.Response

class SearchResultViewModel : ViewModel() {
    /**
     * Values sent as the sort parameter; sortType holds one of them.
     */
    companion object {
        const val SORT_DEFAULT = "0"
        const val SORT_PRICE_UP = "1"
        const val SORT_PRICE_DOWN = "2"
        const val SORT_SOLD = "3"
    }

    var keyWord: String? = null
    var sortType: String = SORT_DEFAULT
    var platformType: String? = null

    val list: ArrayList<GoodsItemBean> by lazy {
        ArrayList<GoodsItemBean>()
    }

    val recyclerPageNotify: NotifyLiveData by lazy {
        NotifyLiveData()
    }
    val recyclerLoadNotify: MutableLiveData<Int> by lazy {
        MutableLiveData<Int>()
    }
    val recyclerRefreshNotify: MutableLiveData<Boolean> by lazy {
        MutableLiveData<Boolean>()
    }
    val loadStateNotify: MutableLiveData<LoadingState> by lazy {
        MutableLiveData<LoadingState>()
    }


    fun getSearchResultByKeyWord(refresh: Boolean = false) {
        // A load-more call runs only when list holds at least one full page of 20; fewer means the
        // last page was short or nothing is loaded yet.
        if (!refresh && list.size < 20) return
        if (refresh)
            recyclerRefreshNotify.value = true

        // The next page is derived from how many items are held: with 40 items, 40 / 20 + 1 gives
        // page 3.
        val pageNumber = if (refresh) "1" else (list.size / 20 + 1).toString()
        // Shadows the property with the code the server takes; a null or unmatched platformType
        // falls back to "1", the same as Platform_TB.
        val platformType = if (platformType == "Platform_JD") "3" else if (platformType == "Platform_TB") "1" else if (platformType == "Platform_PDD") "4" else "1"

        val map = HashMap<String, String>()
        map["PageNo"] = pageNumber
        map["PageSize"] = "20"
        map["KeyWords"] = keyWord ?: ""
        map["sort"] = sortType
        // Without a logged-in user the id "0" is sent.
        val userId = MyApplication.application.userInfo?.id ?: "0"
        map["User_ID"] = userId
        map["PlaformType"] = platformType

        NetworkManager.post("/DM_Good/CommonSearchGood", map, object : JsonCallback<BaseBean<GoodsBean>>() {
            override fun onSuccess(t: BaseBean<GoodsBean>?) {
                super.onSuccess(t)
                recyclerRefreshNotify.value = false
                // Marks the load as finished before the result is read; the checks below then set
                // LoadFinish or LoadReset.
                recyclerLoadNotify.value = LoadSuccess
                loadStateNotify.value = LoadingState.SUCCESS

                // Old items are cleared only once a refresh succeeds, so a failed refresh leaves
                // the previous results in list.
                if (refresh) list.clear()
                val data = t?.data?.list
                if (data.isNullOrEmpty()) {
                    recyclerLoadNotify.value = LoadFinish
                    if (refresh)
                        loadStateNotify.value = LoadingState.EMPTY
                } else {
                    list.addAll(data)
                    // A page shorter than 20 means no more pages; a full page means more may
                    // follow.
                    if (data.size < 20) {
                        recyclerLoadNotify.value = LoadFinish
                    } else {
                        recyclerLoadNotify.value = LoadReset
                    }
                }
                // Signals a redraw after every successful response, including one that returned no
                // items.
                recyclerPageNotify.notifyChanged()
            }

            override fun onError(response: Response<BaseBean<GoodsBean>>?) {
                recyclerRefreshNotify.value = false
                // A failed refresh shows the empty state, while a failed page load reports the
                // error and sets LoadFail.
                if (refresh) loadStateNotify.value = LoadingState.EMPTY
                else {
                    super.onError(response)
                    recyclerLoadNotify.value = LoadFail
                }
            }
        })
    }


}
