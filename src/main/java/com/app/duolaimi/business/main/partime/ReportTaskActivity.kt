/*
 * Lets the user write and submit a report about a task. The task name, title and id come from the
 * intent extras "name", "title" and "TaskId". The typed text is kept in content, and the commit
 * button is enabled only while that text is non-empty. Submitting posts the user id, task id and
 * text to the report endpoint. On success it shows the server's info message and closes the
 * screen.
 */
package com.app.duolaimi.business.main.partime

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import com.app.duolaimi.R
import com.app.duolaimi.base.bean.BaseBean
import com.app.duolaimi.base.net.JsonCallback
import com.app.duolaimi.base.net.NetworkManager
import com.app.duolaimi.business.BaseActivity
import com.app.duolaimi.business.MyApplication
import com.app.duolaimi.utils.TextWatcherImpl
import com.app.duolaimi.utils.ToastUtil

class ReportTaskActivity : BaseActivity() {

    /**
     * Latest text of the input field, refreshed on every change and read when the button is
     * clicked.
     */
    private var content: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_report_task)

        findViewById<TextView>(R.id.tv_name).text = intent.getStringExtra("name")
        findViewById<TextView>(R.id.tv_task_title).text = intent.getStringExtra("title")

        findViewById<EditText>(R.id.et_content).addTextChangedListener(object :
            TextWatcherImpl() {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                super.onTextChanged(s, start, before, count)
                content = s?.toString()
                // Null or empty text disables the button, so an empty report cannot be submitted
                // from this field.
                findViewById<Button>(R.id.btn_commit).isEnabled = content?.isNotEmpty() ?: false
            }
        })
        findViewById<Button>(R.id.btn_commit).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                // Read at click time; a missing extra is sent as an empty string.
                val taskId = intent.getStringExtra("TaskId")

                val hashMap = hashMapOf<String, String>()
                // Without loaded user info, the request still goes out with an empty user id.
                val userId = MyApplication.application.userInfo?.id ?: ""
                hashMap.put("User_ID", userId)
                hashMap.put("Task_ID", taskId ?: "")
                hashMap.put("Report_Content", content ?: "")
                NetworkManager.post(
                    "/DM_TaskCenter/SubmitTaskReport",
                    hashMap,
                    object : JsonCallback<BaseBean<Any>>() {
                        override fun onSuccess(t: BaseBean<Any>?) {
                            super.onSuccess(t)
                            ToastUtil.showToast(t?.info)
                            // finish is called only from onSuccess, so the screen closes only
                            // after a successful response.
                            finish()
                        }
                    })
            }
        })
    }
}
