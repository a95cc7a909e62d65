/*
 * Fetches the tutorial entries once when the screen is created and shows them as a vertical list.
 * The activity owns one mutable list and hands it to TutorialAdapter. The network callback appends
 * to that same list and notifies the adapter, so the adapter must exist before loadTutorial runs.
 */
package com.app.duolaimi.business.main.me.tutorial

import android.os.Bundle

import androidx.recyclerview.widget.LinearLayoutManager

import com.app.duolaimi.R
import com.app.duolaimi.base.bean.BaseBean
import com.app.duolaimi.base.net.JsonCallback
import com.app.duolaimi.base.net.NetworkManager
import com.app.duolaimi.business.BaseActivity
import com.app.duolaimi.business.MyApplication
import com.app.duolaimi.business.main.bean.TutorialBean
import com.app.duolaimi.business.main.bean.TutorialItemBean
import com.lzy.okgo.model.Response
import kotlinx.android.synthetic.main.activity_tutorial.*

class TutorialActivity : BaseActivity() {

	// Shared with the adapter by reference, so items added here appear after notifyDataSetChanged.
	private val list : MutableList<TutorialItemBean> by lazy { mutableListOf<TutorialItemBean>() }

	private var adapter: TutorialAdapter ? = null

	override fun onCreate(savedInstanceState: Bundle ?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_tutorial)

		recycler_view.layoutManager = LinearLayoutManager(this)
		adapter = TutorialAdapter(this, list)
		recycler_view.adapter = adapter

		loadTutorial()
	}

	private fun loadTutorial() {
		val params = HashMap<String, Any>()
		// When there is no user or token, the request is still sent, with an empty token.
		params["token"] = MyApplication.getApplication().userInfo?.token ?: ""
		NetworkManager.post("/DM_ExtendOperate/GetNewPersonHelp", params, object : JsonCallback < BaseBean<TutorialBean>>() {
			override fun onSuccess(t : BaseBean<TutorialBean> ?) {
				super.onSuccess(t)
				// A null or empty list leaves the screen as it is. Nothing is cleared first, so
				// every successful response appends.
				if (t?.data?.list != null && t.data?.list!!.isNotEmpty()) {
					list.addAll(t.data?.list!!)
					adapter?.notifyDataSetChanged()
				}
			}

			override fun onError(response : Response<BaseBean<TutorialBean>> ?) {
				super.onError(response)
			}
		})
	}

}
