/*
 * Loads part-time task types and paged task lists from the task-center endpoints, and signals the
 * UI through LiveData. getPartTimeList fetches a page, stores every received item in sourceList
 * and reports the load state. It then calls filterTaskAndNotify, which rebuilds or extends
 * taskList by matching the keyword filter against each title and description. sourceList holds
 * everything fetched so far, while taskList holds only what is shown. Page numbers come from
 * sourceList's size in steps of 20.
 */
package com.app.duolaimi.business.main.partime

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.app.duolaimi.base.bean.BaseBean
import com.app.duolaimi.base.net.JsonCallback
import com.app.duolaimi.base.net.NetworkManager
import com.app.duolaimi.business.main.bean.PartTimeBean
import com.app.duolaimi.business.main.bean.PartTimeItemBean
import com.app.duolaimi.business.main.bean.PartTimeTaskBean
import com.app.duolaimi.utils.NotifyLiveData
import com.lzy.okgo.model.Response
import com.app.duolaimi.view.LoadFail
import com.app.duolaimi.view.LoadFinish
import com.app.duolaimi.view.LoadReset
import com.app.duolaimi.view.LoadSuccess

class PartTimeViewModel :ViewModel(){

    /**
     * Items to display: all of sourceList, or only the matching ones when filter is set.
     */
    val taskList by lazy { arrayListOf<PartTimeItemBean>() }
    /**
     * Every item fetched so far, unfiltered; its size decides the next page number.
     */
    val sourceList by lazy { arrayListOf<PartTimeItemBean>() }
    var partTimeTaskBean:PartTimeTaskBean? = null

    /**
     * Matched as a case-sensitive substring of the title or description; null or empty means no
     * filtering.
     */
    var filter: String? = null
    /**
     * Sent as the "sort" request parameter, with an empty string when null.
     */
    var sort: String? = SORT_DEFAULT
    val recyclerPageNotify by lazy { NotifyLiveData() }
    /**
     * Load state codes: 0 on error, 1 at the start of every success, 2 when no more pages are
     * expected, and 3 when a full page arrived.
     */
    val recyclerLoadNotify by lazy { MutableLiveData<Int>() }
    val recyclerRefreshNotify by lazy { MutableLiveData<Boolean>() }

    companion object {
        //默认
        const val SORT_DEFAULT: String = "0"

        //推荐
        const val SORT_RECOMMEND: String = "1"

        //最新
        const val SORT_NEWEST: String = "2"

        //高价
        const val SORT_HIGH: String = "3"
    }

    fun getPartTimeType() {
        NetworkManager.post(
            "/DM_TaskCenter/GetTaskType",
            callback = object : JsonCallback<BaseBean<PartTimeTaskBean>>() {
                override fun onSuccess(t: BaseBean<PartTimeTaskBean>?) {
                    super.onSuccess(t)
                    // Stays null when the response carries no data, yet observers are still
                    // notified.
                    partTimeTaskBean = t?.data
                    recyclerPageNotify.notifyChanged()
                }

                override fun onError(response: Response<BaseBean<PartTimeTaskBean>>?) {

                }
            }
        )
    }


    fun filterTaskAndNotify(
        refresh: Boolean = false,
        append : List<PartTimeItemBean>? = null
    ) {
        // A refresh rebuilds taskList from the whole sourceList, so calling with refresh = true
        // after changing filter re-filters loaded items without a network call.
        if (refresh) {
            taskList.clear()
            if (filter?.isNotEmpty() == true) {
                val filterList: ArrayList<PartTimeItemBean> = arrayListOf()
                if (sourceList.isNotEmpty()) {
                    sourceList.forEach {
                        val task_title = it.task_title
                        val task_description = it.task_description
                        if ((task_title?.contains(filter!!) == true || task_description?.contains(
                                filter!!
                            ) == true)
                        ) {
                            filterList.add(it)
                        }
                    }
                }
                taskList.addAll(filterList)
            } else {
                taskList.addAll(sourceList)
            }
        } else {
            // When appending, only the new page is filtered and added, so items already in
            // taskList stay.
            if (filter?.isNotEmpty() == true) {
                val filterList: ArrayList<PartTimeItemBean> = arrayListOf()
                if (!append.isNullOrEmpty()) {
                    append.forEach {
                        val task_title = it.task_title
                        val task_description = it.task_description
                        if ((task_title?.contains(filter!!) == true || task_description?.contains(
                                filter!!
                            ) == true)
                        ) {
                            filterList.add(it)
                        }
                    }
                }
                taskList.addAll(filterList)
            } else {
                append?.let { if (it.isNotEmpty()) taskList.addAll(it) }
            }
        }
        recyclerPageNotify.notifyChanged()
    }

    fun getPartTimeList(refresh : Boolean = false) {
        if (refresh) recyclerRefreshNotify.value = true

        // More pages are requested only when at least one full page is held; with 15 items nothing
        // is sent.
        if ((refresh || sourceList.size >= 20)) {
            // For example, 40 held items give 40 / 20 + 1 = page 3.
            val pageNo = if (refresh) "1" else "${(sourceList.size / 20) + 1}"

            val map = hashMapOf<String, String>()
            map["PageNo"] = pageNo//请求页码
            map["PageSize"] = "20"//每页数量
            map["TaskType"] = ""//任务类型
            map["sort"] = sort ?: ""//排序

            NetworkManager.post(
                "/DM_TaskCenter/GetTaskList",
                map,
                object : JsonCallback<BaseBean<PartTimeBean>>() {
                    override fun onSuccess(t: BaseBean<PartTimeBean>?) {
                        super.onSuccess(t)
                        recyclerRefreshNotify.value = false
                        recyclerLoadNotify.value = LoadSuccess
                        // Cleared only once the response arrives, so the old items stay in
                        // sourceList until the new ones replace them.
                        if (refresh) sourceList.clear()

                        if (t != null) {
                            if (t.data?.list?.isNotEmpty() == true) {
                                sourceList.addAll(t.data?.list!!)
                                // A page shorter than 20 items marks the end of the data.
                                if (t.data?.list!!.size < 20) {
                                    recyclerLoadNotify.value = LoadFinish
                                } else {
                                    recyclerLoadNotify.value = LoadReset
                                }
                            } else {
                                recyclerLoadNotify.value = LoadFinish
                            }
                        } else {
                            recyclerLoadNotify.value = LoadFinish
                        }

                        // Passes the raw page: on refresh it is ignored and sourceList is used,
                        // and on append only these new items are filtered in.
                        filterTaskAndNotify(refresh,t?.data?.list)

                    }

                    override fun onError(response: Response<BaseBean<PartTimeBean>>?) {
                        super.onError(response)
                        // Stops the refresh indicator; sourceList is unchanged, so a retry asks
                        // for the same page.
                        recyclerRefreshNotify.value = false
                        recyclerLoadNotify.value = LoadFail
                    }
                })
        }
    }
}
