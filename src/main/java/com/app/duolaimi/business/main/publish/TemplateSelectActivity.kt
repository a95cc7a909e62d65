/*
 * Lists the user's saved task templates fetched from the server and lets the user pick one, which
 * goes back to the caller as the "content" result extra. onCreate binds the adapter to the shared
 * templates list, shows the loading state and starts the request. The callback fills templates and
 * refreshes the adapter. Tapping a row's icon toggles selectIndex, which both the check icons and
 * the accept button read, so accept finishes the screen only when selectIndex points at a real
 * item.
 */
package com.app.duolaimi.business.main.publish

import android.app.Activity
import android.content.Intent
import android.os.Bundle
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
import com.app.duolaimi.business.main.bean.TaskTemplateBean
import com.app.duolaimi.business.main.bean.TaskTemplateItemBean
import com.app.duolaimi.utils.getSafeItem
import com.app.duolaimi.view.LoadingState
import com.app.duolaimi.view.LoadingView
import com.tallalin.baservadapter.BaseViewHolder
import com.tallalin.baservadapter.multi.CommonAdapter
import com.lzy.okgo.model.Response
import java.util.HashMap

/**
 * 模板选择 页面
 * 结束时  intent.extra("content", 模板内容)
 */
class TemplateSelectActivity: BaseActivity() {

    private var adapter: TemplateSelectAdapter? = null
    /**
     * Index into templates of the chosen row, or -1 for none; the adapter's icons and the accept
     * button both read it.
     */
    var selectIndex = -1
    private var deleteIndex = -1
    /**
     * Chooses which index drives the check icons: selectIndex when true, deleteIndex when false.
     */
    private var isSelectMode = true
    val templates by lazy { arrayListOf<TaskTemplateItemBean>() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_template_select)
        adapter = TemplateSelectAdapter(templates)
        val rvList = findViewById<RecyclerView>(R.id.recycler_view)
        rvList.layoutManager = LinearLayoutManager(this)
        rvList.adapter = adapter
        val tvAccept = findViewById<TextView>(R.id.tv_accept)
        tvAccept.setOnClickListener {
            // With no valid selection nothing happens and the screen stays open.
            val item = templates.getSafeItem(selectIndex)
            item?.let {
                val intent = Intent()
                // The chosen template bean itself is the result, stored under the "content" key.
                intent.putExtra("content", it)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        }
        findViewById<LoadingView>(R.id.loading_view).setLoadingState(LoadingState.LOADING)
        getTemplate()
    }


    private fun getTemplate() {
        HashMap<String, String>().apply {
            // When there is no user info, an empty User_ID is sent.
            put("User_ID", MyApplication.application.userInfo?.id ?: "")
            NetworkManager.post(
                "/DM_TaskCenter/GetTaskTemplate",
                this,
                object : JsonCallback<BaseBean<TaskTemplateBean>>() {
                    override fun onSuccess(t: BaseBean<TaskTemplateBean>?) {
                        super.onSuccess(t)
                        // The state is set to SUCCESS first, then changed to EMPTY below when the
                        // list is null or empty.
                        findViewById<LoadingView>(R.id.loading_view).setLoadingState(LoadingState.SUCCESS)
                        val datas = t?.data?.list
                        if (datas.isNullOrEmpty()) {
                            findViewById<LoadingView>(R.id.loading_view).setLoadingState(LoadingState.EMPTY)
                        } else {
                            // Appends to the same list the adapter holds, so notifyDataSetChanged
                            // below shows the new rows.
                            templates.addAll(datas)
                        }
                        adapter?.notifyDataSetChanged()
                    }

                    override fun onError(response: Response<BaseBean<TaskTemplateBean>>?) {
                        // A failed request shows the same empty state as an empty list.
                        findViewById<LoadingView>(R.id.loading_view).setLoadingState(LoadingState.EMPTY)
                    }
                })
        }
    }

    inner class TemplateSelectAdapter(list: List<TaskTemplateItemBean>): CommonAdapter<TaskTemplateItemBean>(this@TemplateSelectActivity, R.layout.item_template_select, list) {
        override fun convert(holder: BaseViewHolder, t: TaskTemplateItemBean, position: Int) {
            val tvCommission = holder.getView<TextView>(R.id.tv_commission)
            val tvCount = holder.getView<TextView>(R.id.tv_count)
            val tvTitle = holder.getView<TextView>(R.id.tv_title)
            val ivSelect = holder.getView<ImageView>(R.id.iv_select)
            tvTitle?.text = t.task_title
            tvCount?.text = t.needcount
            tvCommission?.text = t.singlecommission
            if (isSelectMode) {
                if (selectIndex == position) {
                    ivSelect?.setImageResource(R.mipmap.icon_template_check)
                } else {
                    ivSelect?.setImageResource(R.mipmap.icon_template_uncheck)
                }
                ivSelect?.setOnClickListener {
                    // Tapping the checked row clears it: with selectIndex 2, tapping row 2 gives
                    // -1 and disables accept, while tapping row 0 gives 0 and enables it.
                    selectIndex = if (selectIndex == position) -1 else position
                    findViewById<TextView>(R.id.tv_accept).isEnabled = templates.getSafeItem(selectIndex) != null
                    // A full refresh is needed so the previously checked row redraws unchecked.
                    notifyDataSetChanged()
                }
            } else {
                if (deleteIndex == position) {
                    ivSelect?.setImageResource(R.mipmap.icon_template_check)
                } else {
                    ivSelect?.setImageResource(R.mipmap.icon_template_uncheck)
                }
            }
        }
    }
}
