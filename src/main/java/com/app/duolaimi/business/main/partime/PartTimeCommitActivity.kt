/*
 * Collects a text answer and up to two uploaded image URLs for a task and submits them as one JSON
 * string. A text watcher mirrors the EditText into content, while image URLs are read from the two
 * ImageUploadViews only at submit time. getContent packs both into a single-step TaskOperateBean,
 * and uploadInfo posts it with the task id. It then broadcasts "TaskDataSubmit" and finishes.
 * Activity results are passed on to an ActivityResultFragment found by tag.
 */
package com.app.duolaimi.business.main.partime

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText

import com.app.duolaimi.R
import com.app.duolaimi.base.bean.BaseBean
import com.app.duolaimi.base.bean.MessageEvent
import com.app.duolaimi.base.net.Convert
import com.app.duolaimi.base.net.JsonCallback
import com.app.duolaimi.base.net.NetworkManager
import com.app.duolaimi.business.BaseActivity
import com.app.duolaimi.business.main.bean.TaskOperateBean
import com.app.duolaimi.business.main.bean.TaskOperateContentBean
import com.app.duolaimi.utils.ACTIVITY_RESULT_TAG
import com.app.duolaimi.utils.ActivityResultFragment
import com.app.duolaimi.utils.TextWatcherImpl
import com.app.duolaimi.utils.ToastUtil
import com.app.duolaimi.view.ImageUploadView
import com.lzy.okgo.model.Response

import org.greenrobot.eventbus.EventBus

class PartTimeCommitActivity : BaseActivity() {

    private var taskId: String? = null
    /**
     * Replaced on every text change, so it holds the latest EditText text, or null before any
     * typing.
     */
    private var content: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_part_time_commit)
        taskId = intent.getStringExtra("TaskId")
        findViewById<EditText>(R.id.et_content).addTextChangedListener(object : TextWatcherImpl() {
            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
                super.onTextChanged(text, start, before, count)
                content = text?.toString()
            }
        })

        findViewById<Button>(R.id.btn_commit).setOnClickListener {
            uploadInfo()
        }
    }

    /**
     * Returns "" only when there is no text and no image, which uploadInfo treats as incomplete.
     * Otherwise text alone or an image alone is enough. For example, text "ok" with only the
     * second image set gives one step with textContent "ok" and images holding just that URL.
     */
    private fun getContent(): String? {
        if (content.isNullOrEmpty()
                && findViewById<ImageUploadView>(R.id.iv_upload1).uploadImageUrl.isNullOrEmpty()
                && findViewById<ImageUploadView>(R.id.iv_upload2).uploadImageUrl.isNullOrEmpty()) {
            return ""
        }
        val bean = TaskOperateBean()
        bean.step = ArrayList()

        val contentBean = TaskOperateContentBean()
        contentBean.images = ArrayList()
        // Image-only answers get an empty textContent instead of null.
        contentBean.textContent = content ?: ""
        val url1 = findViewById<ImageUploadView>(R.id.iv_upload1).uploadImageUrl
        if (!url1.isNullOrEmpty()) {
            // The URL is read again instead of reusing url1, and the !! depends on the view still
            // returning the same non-empty value.
            contentBean.images!!.add(findViewById<ImageUploadView>(R.id.iv_upload1).uploadImageUrl!!)
        }
        val url2 = findViewById<ImageUploadView>(R.id.iv_upload2).uploadImageUrl
        if (!url2.isNullOrEmpty()) {
            contentBean.images!!.add(findViewById<ImageUploadView>(R.id.iv_upload2).uploadImageUrl!!)
        }
        // The result always has exactly one step.
        bean.step!!.add(contentBean)

        return Convert.toJson(bean, TaskOperateBean::class.java)
    }

    private fun uploadInfo() {
        val content = getContent()
        // Only checks completeness; the JSON is built a second time for Submit_Data below.
        if (content.isNullOrEmpty()) {
            ToastUtil.showToast("请先填写完整资料! ")
            return
        }
        val params = HashMap<String, String>()
        // This endpoint takes the task id under "id", unlike the audit call's ReviceID.
        params["id"] = taskId ?: ""
        params["Submit_Data"] = getContent() ?: ""
        NetworkManager.post<BaseBean<Any>>("/DM_TaskCenter/SubmitMeans", params, object : JsonCallback<BaseBean<Any>>() {

            override fun onSuccess(bean: BaseBean<Any>?) {
                super.onSuccess(bean)
                // Lets subscribers refresh before this screen closes.
                EventBus.getDefault().post(MessageEvent.create("TaskDataSubmit"))
                ToastUtil.showToast(bean?.info)
                finish()
            }

            override fun onError(response: Response<BaseBean<Any>>?) {
                super.onError(response)

            }
        })
    }

    /**
     * 转发结果给 ActivityResultFragment
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // If the tagged fragment is missing or is another type, the result goes only to super.
        val fr = supportFragmentManager.findFragmentByTag(ACTIVITY_RESULT_TAG)
        if (fr is ActivityResultFragment) {
            fr.onActivityResult(requestCode, resultCode, data)
        }
    }
}
