/*
 * Backs the search entry screen with two word lists: the saved search history read through SPUtils
 * and up to ten hot words fetched from the server. Both loaders refill their list in place and
 * then call notifyChanged on recyclerViewNotify, so one notifier covers both lists.
 */
package com.app.duolaimi.business.search

import androidx.lifecycle.ViewModel
import com.app.duolaimi.base.bean.BaseBean
import com.app.duolaimi.base.net.Convert
import com.app.duolaimi.base.net.JsonCallback
import com.app.duolaimi.base.net.NetworkManager
import com.app.duolaimi.business.main.bean.SearchHotBean
import com.app.duolaimi.utils.NotifyLiveData
import com.app.duolaimi.utils.SPUtils
import com.google.gson.reflect.TypeToken
import com.lzy.okgo.model.Response

class SearchViewModel : ViewModel() {
    val hotWordList: ArrayList<String> by lazy {
        ArrayList<String>()
    }
    val historyWords: ArrayList<String> by lazy {
        ArrayList<String>()
    }

    val recyclerViewNotify: NotifyLiveData by lazy {
        NotifyLiveData()
    }

    fun getHistoryWord() {
        val history = SPUtils.getHistoryWords()
        // History is stored as a JSON array of strings; a null or empty value yields an empty list
        // instead of being parsed.
        val list: List<String> =
            if (!history.isNullOrEmpty()) Convert.fromJson<List<String>>(history, object : TypeToken<List<String>>() {}.type)
            else ArrayList<String>()
        historyWords.clear()
        if (list.isNotEmpty()) historyWords.addAll(list)
        recyclerViewNotify.notifyChanged()
    }

    fun getHotWords() {
        NetworkManager.post("/DM_Good/GetTop100", callback = object : JsonCallback<BaseBean<SearchHotBean>>() {
            override fun onSuccess(t: BaseBean<SearchHotBean>?) {
                super.onSuccess(t)
                // Cleared before the check, so an empty or missing response also empties the hot
                // words shown.
                hotWordList.clear()
                val list = t?.data?.list
                if (!list.isNullOrEmpty()) {
                    val result = ArrayList<String>()
                    // Keeps only the first ten words; with 25 returned, subList(0, 10) takes
                    // indices 0 to 9.
                    if (list.size > 10) {
                        result.addAll(list.subList(0, 10))
                    } else {
                        result.addAll(list)
                    }
                    hotWordList.addAll(result)
                }
                recyclerViewNotify.notifyChanged()
            }

            override fun onError(response: Response<BaseBean<SearchHotBean>>?) {

            }
        })
    }
}
