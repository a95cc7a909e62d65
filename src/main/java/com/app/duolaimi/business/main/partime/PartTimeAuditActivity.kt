/*
 * Shows a submitted task's answer and lets a reviewer approve it. The answer arrives as JSON in
 * the "content" extra, and its first step's text and first two images fill the layout. When the
 * "type" extra equals Type_Audit, a commit button is shown that posts taskId to the audit
 * endpoint. On success it broadcasts "TaskDataAudit" over EventBus, toasts the server's info
 * message and closes. Failures are left to JsonCallback's own handling.
 */
package com.app.duolaimi.business.main.partime

import android.os.Bundle
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.app.duolaimi.R
import com.app.duolaimi.base.bean.BaseBean
import com.app.duolaimi.base.bean.MessageEvent
import com.app.duolaimi.base.net.Convert
import com.app.duolaimi.base.net.JsonCallback
import com.app.duolaimi.base.net.NetworkManager
import com.app.duolaimi.business.BaseActivity
import com.app.duolaimi.business.main.bean.TaskOperateBean
import com.app.duolaimi.utils.ToastUtil
import com.app.duolaimi.utils.getSafeItem
import com.app.duolaimi.view.ToolBarView
import com.bumptech.glide.Glide
import com.lzy.okgo.model.Response

import org.greenrobot.eventbus.EventBus

class PartTimeAuditActivity : BaseActivity() {

    /**
     * Callers put these in the "type" extra, and only Type_Audit shows the commit button.
     */
    companion object {
        const val Type_Data = "Type_Data"
        const val Type_Audit = "Type_Audit"
    }

    /**
     * Read once from the "TaskId" extra, and sent as ReviceID when auditing.
     */
    private var taskId: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_part_time_audit)
        taskId = intent.getStringExtra("TaskId")
        val text = intent.getStringExtra("content")
        val type = intent.getStringExtra("type")
        val titleText = intent.getStringExtra("title")


        findViewById<ToolBarView>(R.id.tool_bar).setTitle(titleText)

        findViewById<Button>(R.id.btn_commit).run {
            // Any other type, including a missing one, hides the button, but the click listener is
            // still attached.
            visibility = if (Type_Audit == type) {
                android.view.View.VISIBLE
            } else {
                android.view.View.GONE
            }
            setOnClickListener {
                auditTask()
            }
        }

        // A null extra skips the block and an empty one is skipped by isNotEmpty. Parse or view
        // errors are caught and printed, which leaves the views blank instead of crashing.
        text?.run {
            try {
                if (isNotEmpty()) {
                    val bean = Convert.fromJson(text, TaskOperateBean::class.java)
                    findViewById<TextView>(R.id.tv_content).setText(bean.step?.getSafeItem(0)?.textContent)
                    // Only step 0 is read, so later steps and any image beyond the second are
                    // never shown.
                    val image1 = bean.step?.getSafeItem(0)?.images?.getSafeItem(0)
                    val image2 = bean.step?.getSafeItem(0)?.images?.getSafeItem(1)
                    // A null or empty URL leaves that ImageView as the layout defines it.
                    if (!image1.isNullOrEmpty()) {
                        Glide.with(this@PartTimeAuditActivity).load(image1).into(findViewById<ImageView>(R.id.iv1))
                    }
                    if (!image2.isNullOrEmpty()) {
                        Glide.with(this@PartTimeAuditActivity).load(image2).into(findViewById<ImageView>(R.id.iv2))
                    }
                }
            } catch (exception: Exception) {
                exception.printStackTrace()
            }
        }
    }

    private fun auditTask() {
        val params = HashMap<String, String>()
        // A missing task id is sent as an empty string, so the key is always present.
        params["ReviceID"] = taskId ?: ""
        NetworkManager.post<BaseBean<Any>>("/DM_TaskCenter/AuditTask", params, object : JsonCallback<BaseBean<Any>>() {
            override fun onSuccess(bean: BaseBean<Any>?) {
                super.onSuccess(bean)
                // Subscribers can refresh on this key. It is posted before finish() so the list
                // updates while this screen closes.
                EventBus.getDefault().post(MessageEvent.create("TaskDataAudit"))
                ToastUtil.showToast(bean?.info)
                finish()
            }

            override fun onError(response: Response<BaseBean<Any>>?) {
                super.onError(response)

            }
        })
    }

}
