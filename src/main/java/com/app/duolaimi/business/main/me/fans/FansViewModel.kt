/*
 * Loads the current user's fan data from three paged endpoints and one summary endpoint, and
 * publishes the results through LiveData for the UI to observe. getDirectFan, getSecondFan and
 * getGroupFan all write into the single fanList. Each derives the next page from the list's size,
 * replaces the list on refresh and appends otherwise, then posts a load state to loadStateNotify
 * and signals recyclerNotify. getFanInfo is independent and only posts a FanBaseInfoBean to
 * fanBaseInfoNotify. Because the list is shared, a non-refresh call after switching kinds appends
 * to whatever the previous kind left in it.
 */
package com.app.duolaimi.business.main.me.fans

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.app.duolaimi.base.bean.BaseBean
import com.app.duolaimi.base.net.JsonCallback
import com.app.duolaimi.base.net.NetworkManager
import com.app.duolaimi.business.MyApplication
import com.app.duolaimi.business.main.bean.DirectFanBean
import com.app.duolaimi.business.main.bean.FanBaseInfoBean
import com.app.duolaimi.business.main.bean.FanItem
import com.app.duolaimi.utils.NotifyLiveData
import com.lzy.okgo.model.Response
import com.app.duolaimi.view.LoadFail
import com.app.duolaimi.view.LoadFinish
import com.app.duolaimi.view.LoadSuccess

class FansViewModel : ViewModel() {

    /**
     * Holds the loaded items in response order. It changes only in the success callbacks, and its
     * size is the basis for the next page number.
     */
    val fanList by lazy { ArrayList<FanItem>() }
    // 0: load failed, 1: more pages available, 2: no more data
    val loadStateNotify by lazy { MutableLiveData<Int>() }
    /**
     * Fired after every successful page response, empty ones included, so the list view redraws
     * from fanList.
     */
    val recyclerNotify by lazy { NotifyLiveData() }
    val fanBaseInfoNotify by lazy { MutableLiveData<FanBaseInfoBean>() }


    /**
     * Sends the user id, or an empty string when no user info is held. The summary is posted only
     * when both the envelope and its data are non-null; errors go to the JsonCallback handling.
     */
    fun getFanInfo() {
        val params = HashMap<String, String>()
        params["User_ID"] = MyApplication.application.userInfo?.id ?: ""
        NetworkManager.post("/DM_UserCenter/GetFansStaticInfo", params, object : JsonCallback<BaseBean<FanBaseInfoBean>>() {
            override fun onSuccess(data: BaseBean<FanBaseInfoBean>?) {
                super.onSuccess(data)
                data?.data?.let {
                    fanBaseInfoNotify.value = it
                }
            }

            override fun onError(response: Response<BaseBean<FanBaseInfoBean>>?) {
                super.onError(response)
            }
        })
    }

    fun getDirectFan(refresh: Boolean = false) {
        // The next page follows from how many items are held, at 20 per page: 0 items gives page
        // 1, and 40 items gives 40 / 20 + 1 = 3.
        val pageNo: String = if (refresh) {
            "1"
        } else {
            (fanList.size / 20 + 1).toString()
        }
        val params = HashMap<String, String>()
        params["user_id"] = MyApplication.application.userInfo?.id ?: ""
        params["PageNo"] = pageNo
        // The page size must stay equal to the 20 used in the page calculation above and in the
        // short-page check in the callback.
        params["PageSize"] = "20"
        NetworkManager.post("/DM_UserCenter/GetChildDetail", params, object : JsonCallback<BaseBean<DirectFanBean>>() {
            override fun onSuccess(data: BaseBean<DirectFanBean>?) {
                super.onSuccess(data)
                // The list is cleared here, on response, not before the request, so old items stay
                // until the first page arrives. A refresh whose body has no list still leaves it
                // empty.
                if (refresh) {
                    fanList.clear()
                }
                data?.data?.list?.let {
                    if (it.isNotEmpty()) {
                        fanList.addAll(it)
                        // A page shorter than 20 is taken as the last one. A full page leaves
                        // loading open, so a total that is an exact multiple of 20 needs one more
                        // request returning nothing to reach LoadFinish.
                        if (it.size < 20) {
                            loadStateNotify.value = LoadFinish
                        } else {
                            loadStateNotify.value = LoadSuccess
                        }
                    } else {
                        loadStateNotify.value = LoadFinish
                    }
                } ?: let {
                    loadStateNotify.value = LoadFinish
                }
                recyclerNotify.notifyChanged()
            }

            // On a refresh, the failure goes to the JsonCallback handling and loadStateNotify is
            // left unchanged. On a load-more, it posts LoadFail instead.
            override fun onError(response: Response<BaseBean<DirectFanBean>>?) {
                if (refresh) {
                    super.onError(response)
                } else {
                    loadStateNotify.value = LoadFail
                }
            }
        })
    }

    /**
     * Follows the same paging, clearing and state rules as getDirectFan, against
     * GetSonChildDetail, and shares fanList with it.
     */
    fun getSecondFan(refresh: Boolean = false) {
        val pageNo: String = if (refresh) {
            "1"
        } else {
            (fanList.size / 20 + 1).toString()
        }
        val params = HashMap<String, String>()
        params["user_id"] = MyApplication.application.userInfo?.id ?: ""
        params["PageNo"] = pageNo
        params["PageSize"] = "20"
        NetworkManager.post("/DM_UserCenter/GetSonChildDetail", params, object : JsonCallback<BaseBean<DirectFanBean>>() {
            override fun onSuccess(data: BaseBean<DirectFanBean>?) {
                super.onSuccess(data)
                if (refresh) {
                    fanList.clear()
                }
                data?.data?.list?.let {
                    if (it.isNotEmpty()) {
                        fanList.addAll(it)
                        if (it.size < 20) {
                            loadStateNotify.value = LoadFinish
                        } else {
                            loadStateNotify.value = LoadSuccess
                        }
                    } else {
                        loadStateNotify.value = LoadFinish
                    }
                } ?: let {
                    loadStateNotify.value = LoadFinish
                }
                recyclerNotify.notifyChanged()
            }

            override fun onError(response: Response<BaseBean<DirectFanBean>>?) {
                if (refresh) {
                    super.onError(response)
                } else {
                    loadStateNotify.value = LoadFail
                }
            }
        })
    }

    /**
     * Follows the same flow as getDirectFan, against GetPartnersChildDetail; pages are again
     * counted from the shared fanList.
     */
    fun getGroupFan(refresh: Boolean = false) {
        val pageNo: String = if (refresh) {
            "1"
        } else {
            (fanList.size / 20 + 1).toString()
        }
        val params = HashMap<String, String>()
        params["user_id"] = MyApplication.application.userInfo?.id ?: ""
        params["PageNo"] = pageNo
        params["PageSize"] = "20"
        NetworkManager.post("/DM_UserCenter/GetPartnersChildDetail", params, object : JsonCallback<BaseBean<DirectFanBean>>() {
            override fun onSuccess(data: BaseBean<DirectFanBean>?) {
                super.onSuccess(data)
                if (refresh) {
                    fanList.clear()
                }
                data?.data?.list?.let {
                    if (it.isNotEmpty()) {
                        fanList.addAll(it)
                        if (it.size < 20) {
                            loadStateNotify.value = LoadFinish
                        } else {
                            loadStateNotify.value = LoadSuccess
                        }
                    } else {
                        loadStateNotify.value = LoadFinish
                    }
                } ?: let {
                    loadStateNotify.value = LoadFinish
                }
                recyclerNotify.notifyChanged()
            }

            override fun onError(response: Response<BaseBean<DirectFanBean>>?) {
                if (refresh) {
                    super.onError(response)
                } else {
                    loadStateNotify.value = LoadFail
                }
            }
        })
    }
}
