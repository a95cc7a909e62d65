/*
 * Holds the state of a paged list of read-earn tasks and the requests that fill it, for a screen
 * that observes it. getEarnList posts a page request, writes the items into the shared earnList
 * and then signals through loadState and recyclerPageNotify. getEarnProtocol caches an article in
 * protocolBean so the screen can open it later. getTask reports a task click and hands the
 * returned click count to a caller-supplied callback.
 */
package com.app.duolaimi.business.main.earn

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.app.duolaimi.base.bean.BaseBean
import com.app.duolaimi.base.net.JsonCallback
import com.app.duolaimi.base.net.NetworkManager
import com.app.duolaimi.business.main.bean.EarnBean
import com.app.duolaimi.business.main.bean.EarnBeanItem
import com.app.duolaimi.business.main.bean.EarnTaskClickBean
import com.app.duolaimi.business.main.bean.ProtocolBean
import com.app.duolaimi.utils.NotifyLiveData
import com.lzy.okgo.model.Response
import com.app.duolaimi.view.LoadFail
import com.app.duolaimi.view.LoadFinish
import com.app.duolaimi.view.LoadReset
import com.app.duolaimi.view.LoadSuccess

class EarnViewModel : ViewModel() {
    /**
     * Mutated in place by getEarnList; observers are told to redraw only through
     * recyclerPageNotify, which fires after every response.
     */
    val earnList: ArrayList<EarnBeanItem> by lazy {  ArrayList<EarnBeanItem>() }
    val recyclerPageNotify: NotifyLiveData by lazy { NotifyLiveData() }
    // 0 = load more failed, 1 = load more succeeded, 2 = no more data, 3 = more data available
    val loadState: MutableLiveData<Int> by lazy { MutableLiveData<Int>() }

    /**
     * Stays null until getEarnProtocol succeeds; a failed request leaves it as it was.
     */
    var protocolBean: ProtocolBean?=null

    /**
     * Overwritten on every list response, so a response without header data sets it to null.
     */
    var imageHeader :String?=null
    /**
     * A null taskId is sent as an empty id; on error nothing is reported and the success callback
     * is not invoked.
     */
    fun getTask(taskId: String?,success:((String?)->Unit)?=null) {
        val parameter = HashMap<String, String>().apply {
            put("id", taskId ?: "")
        }
        NetworkManager.post("/DM_TaskCenter/AddClickReadEarnTask", parameter,
            object : JsonCallback<BaseBean<EarnTaskClickBean>>() {
                override fun onSuccess(response: BaseBean<EarnTaskClickBean>?) {
                    super.onSuccess(response)
                    success?.invoke(response?.data?.ClickCount)
                }
                override fun onError(response: Response<BaseBean<EarnTaskClickBean>>?) {
                    super.onError(response)
                }
            })
    }
    /**
     * The fixed id selects the article that is requested.
     */
    fun getEarnProtocol(){
        val parameter = HashMap<String, String>().apply {
            put("id","16")
        }
        NetworkManager.post("/DM_ExtendOperate/GetArticleDetail",parameter,
            object : JsonCallback<BaseBean<ProtocolBean>>(){
                override fun onSuccess(response: BaseBean<ProtocolBean>?) {
                    super.onSuccess(response)
                    protocolBean=response?.data
                }

                override fun onError(response: Response<BaseBean<ProtocolBean>>?) {
                    super.onError(response)
                }
            })
    }
    fun getEarnList(refresh: Boolean = false) {
        // A refresh always asks for page 1; otherwise the next page follows from the items held,
        // e.g. 40 items gives 40 / 20 + 1 = page 3.
        val pageNo = if (refresh) "1" else ((earnList.size / 20) + 1).toString()
        val parameter = HashMap<String, String>().apply {
            put("PageNo", pageNo)
            put("PageSize", "20")
        }
        NetworkManager.post("/DM_TaskCenter/GetReadEarnTaskList", parameter,
            object : JsonCallback<BaseBean<EarnBean>>() {
                override fun onSuccess(response: BaseBean<EarnBean>?) {
                    super.onSuccess(response)
                    // Cleared only once the response arrives, so a failed refresh keeps the old
                    // items.
                    if (refresh) {
                        earnList.clear()
                    }
                    // A null or empty page ends paging.
                    if (response == null || response.data == null || response.data?.list.isNullOrEmpty()) {
                        loadState.value = LoadFinish
                    } else {
                        earnList.addAll(response.data?.list as List<EarnBeanItem>)
                        // A page shorter than 20 items is taken as the last one.
                        if (response.data?.list?.size ?: 0 < 20){
                            loadState.value = LoadFinish
                        }else{
                            // Both values are set back to back, so an active observer on the main
                            // thread gets LoadSuccess and then LoadReset; an inactive one only
                            // sees LoadReset.
                            loadState.value = LoadSuccess
                            loadState.value = LoadReset
                        }
                    }
                    imageHeader=response?.data?.Extend?.HeadImage
                    recyclerPageNotify.notifyChanged()
                }

                override fun onError(response: Response<BaseBean<EarnBean>>?) {
                    super.onError(response)
                    // A failed refresh leaves the load-more state untouched; only paging failures
                    // are reported as 0. The page is told either way, so a pull-to-refresh spinner stops.
                    if (!refresh) {
                        loadState.value = LoadFail
                    }
                    recyclerPageNotify.notifyChanged()
                }
            })
    }
}
