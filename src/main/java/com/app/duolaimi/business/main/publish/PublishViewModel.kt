/*
 * Holds the form state for publishing a part-time task and posts it to the server, either as a
 * released task or as a saved template. The screen writes the nullable string fields directly,
 * then calls uploadTask or saveTemplate. Both fire uploadOperateNotify, validate through
 * isUploadDataValid, and fire pageDataNotSetNotify and stop if a required field is missing.
 * getPartTimeType fills typeList from the server and fires recyclerPageNotify, while initTimeList
 * fills timeList with fixed hour options; a set selectTemplate turns a save into an update.
 */
package com.app.duolaimi.business.main.publish

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.app.duolaimi.base.bean.BaseBean
import com.app.duolaimi.base.net.JsonCallback
import com.app.duolaimi.base.net.NetworkManager
import com.app.duolaimi.business.MyApplication
import com.app.duolaimi.business.main.bean.PartTimeTaskBean
import com.app.duolaimi.business.main.bean.PartTimeTaskItemBean
import com.app.duolaimi.business.main.bean.TaskTemplateItemBean
import com.app.duolaimi.business.main.bean.TaskTimeBean
import com.app.duolaimi.utils.NotifyLiveData
import com.app.duolaimi.utils.ToastUtil
import com.lzy.okgo.model.Response

class PublishViewModel : ViewModel() {

    var taskTitle: String? = null
    var taskDescription: String? = null
    var commisstion: String? = null
    var taskCount: String? = null
    var taskOperateData: String? = null
    var taskType: String? = null
    var taskSubmitData: String? = null
    var taskTime: String? = null
    var taskInputTime: String? = null
    var selectTemplate: TaskTemplateItemBean? = null

    val recyclerPageNotify: NotifyLiveData by lazy { NotifyLiveData() }
    val recyclerLoadNotify: MutableLiveData<Int> by lazy { MutableLiveData<Int>() }

    val uploadOperateNotify: NotifyLiveData by lazy { NotifyLiveData() }
    val pageDataNotSetNotify: NotifyLiveData by lazy { NotifyLiveData() }
    val pageFinishNotify: NotifyLiveData by lazy { NotifyLiveData() }

    val typeList: ArrayList<PartTimeTaskItemBean> by lazy {
        ArrayList<PartTimeTaskItemBean>()
    }

    val timeList: ArrayList<TaskTimeBean> by lazy {
        ArrayList<TaskTimeBean>()
    }

    /**
     * Appends four fixed hour options, with timeInt holding the hours as text and timeContent the
     * label with an "h" suffix; the list is not cleared, so each call adds another four entries.
     */
    fun initTimeList() {
        timeList.add(TaskTimeBean().apply {
            timeInt = "12"
            timeContent = "12h"
        })
        timeList.add(TaskTimeBean().apply {
            timeInt = "24"
            timeContent = "24h"
        })
        timeList.add(TaskTimeBean().apply {
            timeInt = "36"
            timeContent = "36h"
        })
        timeList.add(TaskTimeBean().apply {
            timeInt = "48"
            timeContent = "48h"
        })
    }

    /**
     * Returns true only for a non-empty count below 50, so "30" gives true and "50" gives false;
     * null or empty counts as valid here, and text that is not an integer makes toInt throw
     * NumberFormatException.
     */
    fun isTaskCountNotValid(): Boolean {
        taskCount?.let {
            if (it.isNotEmpty()) {
                return it.toInt() < 50
            }
        }
        return false
    }

    // A manually entered time takes precedence over the selected one
    private fun getUploadTaskTime(): String {
        // An empty manual entry falls back to taskTime, and if that is null the result is empty,
        // which isUploadDataValid treats as missing.
        if (taskInputTime != null && taskInputTime!!.isNotEmpty()) {
            return taskInputTime!!
        }
        return taskTime ?: ""
    }

    private fun isUploadDataValid(): Boolean {
        // Description and submit data are optional here. The isNullOrEmpty check before the count
        // keeps the !! from failing; the count must then parse above zero, so "0" or "-3" fail,
        // and non-numeric text throws NumberFormatException from toFloat.
        if (taskTitle.isNullOrEmpty() ||
            commisstion.isNullOrEmpty() ||
            taskCount.isNullOrEmpty() ||
            !(taskCount!!.toFloat() > 0) ||
            taskType.isNullOrEmpty() ||
            getUploadTaskTime().isEmpty() ||
            taskOperateData.isNullOrEmpty()) {
            return false
        }

        return true
    }

    fun uploadTask() {
        // Fired before validation, so observers hear it even when no request is sent.
        uploadOperateNotify.notifyChanged()
        if (!isUploadDataValid()) {
            pageDataNotSetNotify.notifyChanged()
            return
        }

        // The empty-string defaults only take effect for optional fields, since validation already
        // rejected empty required ones; with no logged-in user, User_ID is sent empty.
        val map = HashMap<String, String>()
        map["Task_Title"] = taskTitle ?: ""
        map["Task_Type"] = taskType ?: ""
        map["Task_Description"] = taskDescription ?: ""//为空也无所谓
        map["SingleCommission"] = commisstion ?: ""
        map["NeedCount"] = taskCount ?: ""
        map["Task_Operate"] = taskOperateData ?: ""
        val userInfoBean = MyApplication.application.userInfo
        val userId = userInfoBean?.id ?: ""
        map["User_ID"] = userId
        map["Submit_Data"] = taskSubmitData ?: ""
        map["Task_Time_Limit"] = getUploadTaskTime()

        // Success shows the server's info message and fires pageFinishNotify; errors only reach
        // the base callback, so the page stays open.
        NetworkManager.post("/DM_TaskCenter/ReleaseTask", map, object : JsonCallback<BaseBean<Any>>() {
            override fun onSuccess(t: BaseBean<Any>?) {
                super.onSuccess(t)
                ToastUtil.showToast(t?.info)
                pageFinishNotify.notifyChanged()
            }

            override fun onError(response: Response<BaseBean<Any>>?) {
                super.onError(response)
            }
        })
    }

    fun getPartTimeType() {
        NetworkManager.post("/DM_TaskCenter/GetTaskType", callback = object : JsonCallback<BaseBean<PartTimeTaskBean>>() {
            override fun onSuccess(t: BaseBean<PartTimeTaskBean>?) {
                super.onSuccess(t)
                // Cleared first so a repeated fetch replaces the list; recyclerPageNotify fires
                // even when the response has no list, leaving typeList empty.
                typeList.clear()
                val list = t?.data?.list
                if (!list.isNullOrEmpty()) {
                    typeList.addAll(list)
                }

                recyclerPageNotify.notifyChanged()
            }

            // Failures are dropped without calling super, so typeList keeps its earlier contents
            // and no notification fires.
            override fun onError(response: Response<BaseBean<PartTimeTaskBean>>?) {
            }
        })
    }

    /**
     * Runs only from saveTemplate after validation passed. The commission goes under the
     * totalcommission key instead of SingleCommission, the selected template's id is added, and
     * Submit_Data is not sent.
     */
    private fun editTemplate() {
        val map = HashMap<String, String>()
        val userInfoBean = MyApplication.application.userInfo
        val userId = userInfoBean?.id ?: ""
        map["User_ID"] = userId
        map["Task_Title"] = taskTitle ?: ""
        map["Task_Type"] = taskType ?: ""
        map["Task_Description"] = taskDescription ?: ""
        map["Task_Operate"] = taskOperateData ?: ""
        map["NeedCount"] = taskCount ?: ""
        map["totalcommission"] = commisstion ?: ""
        map["TemplateID"] = selectTemplate?.id ?: ""
        map["Task_Time_Limit"] = getUploadTaskTime()

        NetworkManager.post("/DM_TaskCenter/UpdateTaskTemplate", map, object : JsonCallback<BaseBean<Any>>() {
            override fun onSuccess(t: BaseBean<Any>?) {
                super.onSuccess(t)
                ToastUtil.showToast("保存成功!")
            }

            override fun onError(response: Response<BaseBean<Any>>?) {
                super.onError(response)
            }
        })
    }

    fun saveTemplate() {
        uploadOperateNotify.notifyChanged()
        if (!isUploadDataValid()) {
            pageDataNotSetNotify.notifyChanged()
            return
        }
        // With a template selected, an update is posted instead of creating a new template.
        if (selectTemplate != null) {
            editTemplate()
            return
        }

        val map = HashMap<String, String>()
        val userInfoBean = MyApplication.application.userInfo
        val userId = userInfoBean?.id ?: ""
        map["User_ID"] = userId
        map["Task_Title"] = taskTitle ?: ""
        map["Task_Type"] = taskType ?: ""
        map["Task_Description"] = taskDescription ?: ""
        map["Task_Operate"] = taskOperateData ?: ""
        map["NeedCount"] = taskCount ?: ""
        map["SingleCommission"] = commisstion ?: ""
        map["Task_Time_Limit"] = getUploadTaskTime()

        // Neither template request fires pageFinishNotify, so the page stays open after saving.
        NetworkManager.post("/DM_TaskCenter/CreateTaskTemplate", map, object : JsonCallback<BaseBean<Any>>() {
            override fun onSuccess(t: BaseBean<Any>?) {
                super.onSuccess(t)
                ToastUtil.showToast("保存成功!")
            }

            override fun onError(response: Response<BaseBean<Any>>?) {
                super.onError(response)
            }
        })
    }
}
