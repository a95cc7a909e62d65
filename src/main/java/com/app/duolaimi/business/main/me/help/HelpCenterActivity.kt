/*
 * Shows the help center as a vertical list of entries fetched from the server, each with an image,
 * a title and a divider. Tapping an entry opens its content in an H5 page. onCreate binds the
 * adapter to the shared list before it starts the request. The success callback then refills that
 * same list and tells the adapter to redraw. The adapter also reads the list to decide which row
 * is last.
 */
package com.app.duolaimi.business.main.me.help

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.app.duolaimi.R
import com.app.duolaimi.base.bean.BaseBean
import com.app.duolaimi.base.net.JsonCallback
import com.app.duolaimi.base.net.NetworkManager
import com.app.duolaimi.business.BaseActivity
import com.app.duolaimi.business.MyApplication
import com.app.duolaimi.business.main.bean.HelpCenterBean
import com.app.duolaimi.business.main.bean.HelpCenterItemBean
import com.app.duolaimi.utils.routeToH5
import com.bumptech.glide.Glide
import com.tallalin.baservadapter.BaseViewHolder
import com.tallalin.baservadapter.multi.CommonAdapter
import com.lzy.okgo.model.Response

class HelpCenterActivity : BaseActivity() {

    private var adapter: HelpCenterAdapter? = null
    /**
     * Backing list owned by the activity. The adapter is handed this same instance, so refilling
     * it and calling notifyDataSetChanged is how new data reaches the screen.
     */
    private val list by lazy { arrayListOf<HelpCenterItemBean>() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_help_center)
        adapter = HelpCenterAdapter(list)
        findViewById<RecyclerView>(R.id.recycler_view).run {
            layoutManager = LinearLayoutManager(this@HelpCenterActivity)
            adapter = this@HelpCenterActivity.adapter
        }
        getHelpCenter()
    }


    private fun getHelpCenter() {
        // Posts the user's token, or an empty string when no user info is held, plus the current
        // time in milliseconds as the timestamp.
        val map = hashMapOf<String, String>()
        map["token"] = MyApplication.application.userInfo?.token.orEmpty()
        map["timestamp"] = "${System.currentTimeMillis()}"
        NetworkManager.post("/DM_ExtendOperate/GetHelpCenter", map, object : JsonCallback<BaseBean<HelpCenterBean>>() {
            override fun onSuccess(t: BaseBean<HelpCenterBean>?) {
                super.onSuccess(t)
                // Clearing first means a successful response always replaces the rows, and a
                // response with a null or empty list leaves the screen empty.
                list.clear()
                if (t?.data?.list != null && t.data?.list.orEmpty().isNotEmpty()) {
                    list.addAll(t.data!!.list!!)
                }
                adapter?.notifyDataSetChanged()
            }

            override fun onError(response: Response<BaseBean<HelpCenterBean>>?) {
                super.onError(response)
            }
        })
    }

    private inner class HelpCenterAdapter(list: List<HelpCenterItemBean>) : CommonAdapter<HelpCenterItemBean>(
        this@HelpCenterActivity, R.layout.item_help_center, list
    ) {
        override fun convert(holder: BaseViewHolder, t: HelpCenterItemBean, position: Int) {
            holder.getView<ImageView>(R.id.iv_logo)?.run {
                Glide.with(context).load(t.a_image).into(this)
            }
            holder.getView<TextView>(R.id.tv_title)?.let {
                it.text = t.title
            }

            // The divider is hidden under the last item
            holder.getView<View>(R.id.divider)?.let {
                // Only the row at index size minus one hides its divider, so with three items rows
                // 0 and 1 show it and row 2 does not.
                it.visibility = if (position != list.size-1){
                    View.VISIBLE
                }else{
                    View.GONE
                }
            }

            holder.convertView.setOnClickListener {
                // Items whose content is null or empty do nothing when tapped.
                if (t.content?.isNotEmpty() == true){
                    routeToH5(htmlContent = t.content, title = t.title)
                }
            }
        }

    }
}
