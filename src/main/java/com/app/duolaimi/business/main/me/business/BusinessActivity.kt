/*
 * A business cooperation form where each text watcher copies its field into a property and
 * re-checks whether the submit button may be enabled. Department is optional, so its watcher skips
 * that check. The content watcher also updates a remaining-character counter based on 300.
 * Submitting posts all fields, sending nulls as empty strings, and on success shows the server's
 * message and closes the screen.
 */
package com.app.duolaimi.business.main.me.business

import android.os.Bundle
import com.app.duolaimi.R
import com.app.duolaimi.base.bean.BaseBean
import com.app.duolaimi.base.net.JsonCallback
import com.app.duolaimi.base.net.NetworkManager
import com.app.duolaimi.business.BaseActivity
import com.app.duolaimi.business.MyApplication
import com.app.duolaimi.utils.TextWatcherImpl
import com.app.duolaimi.utils.ToastUtil
import com.lzy.okgo.model.Response
import kotlinx.android.synthetic.main.activity_business.*

/**
 * 商务合作界面
 */
class BusinessActivity : BaseActivity() {

    // Each field stays null until its first edit; checkCommit treats null and empty alike.
    private var company: String? = null     // 公司名称
    private var name: String? = null        // 姓名
    private var phone: String? = null       // 手机号
    private var departmentName: String? = null // 部门名称
    private var content: String? = null     // 商务咨询内容

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_business)

        et_company.addTextChangedListener(object : TextWatcherImpl() {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // 更新公司名称
                company = s?.toString()
                checkCommit()
            }
        })


        et_name.addTextChangedListener(object : TextWatcherImpl() {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // 更新名字
                name = s?.toString()
                checkCommit()
            }
        })

        et_phone.addTextChangedListener(object : TextWatcherImpl() {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // 更新电话
                phone = s?.toString()
                checkCommit()
            }
        })

        et_post.addTextChangedListener(object : TextWatcherImpl() {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Optional field, so checkCommit is not called here.
                departmentName = s?.toString()
            }
        })

        et_content.addTextChangedListener(object : TextWatcherImpl() {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // 更新咨询内容
                content = s?.toString()

                val length = content?.length
                if (length != null && length > 0)
                    // Remaining count is 300 minus the typed length; e.g. 120 characters show
                    // "180".
                    tv_left.text = getString(R.string.string_key374, (300 - length).toString())
                else
                    tv_left.text = getString(R.string.string_key374, "300")

                checkCommit()
            }
        })

        // Sets the counter before any typing, since the watcher runs only on change.
        tv_left.text = getString(R.string.string_key374, "300")

        // Only checkCommit enables the button; until the first edit its state comes from the
        // layout.
        btn_commit.setOnClickListener { businessCommit() }

    }

    /**
     * 发表商务咨询
     */
    private fun businessCommit() {
        val params = hashMapOf<String, String>()
        // Any field still null is sent as an empty string.
        params["User_ID"] = MyApplication.application.userInfo?.id ?: ""
        params["CompanyName"] = company ?: ""
        params["UserName"] = name ?: ""
        params["DepartmentName"] = departmentName ?: ""
        params["Link_Phone"] = phone ?: ""
        params["Remark"] = content ?: ""
        NetworkManager.post("/DM_UserCenter/BusinessCooperation", params, object : JsonCallback<BaseBean<Any>>() {
            override fun onSuccess(response: BaseBean<Any>?) {
                super.onSuccess(response)
                ToastUtil.showToast(response?.info)
                // Closes only on success; on error the form stays open with its input so it can be
                // sent again.
                finish()
            }

            override fun onError(response: Response<BaseBean<Any>>?) {
                super.onError(response)
            }
        })
    }

    /**
     * 检查当前界面内容是否允许提交
     */
    private fun checkCommit() {
        // Company, name, phone and content are all required; department is not.
        btn_commit.isEnabled = !company.isNullOrEmpty() && !name.isNullOrEmpty()
                && !phone.isNullOrEmpty() && !content.isNullOrEmpty()
    }

}
