/*
 * Holds the state of a part-time task detail screen and sends the task actions to the server.
 * getPartTimeTaskDetail must run first with taskId set, because acceptTask and cancelTaskPublish
 * read the task id, and cancelTaskAccept reads the revice id, from the loaded partTimeDetail
 * value. If no detail is loaded yet, those ids go out as empty strings. Accepting a task or
 * cancelling an acceptance reloads the detail so observers see the new state. Cancelling a
 * publication instead posts a TaskCancelPublish event and fires pageFinishNotify.
 */
package com.app.duolaimi.business.main.partime

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.app.duolaimi.base.bean.BaseBean
import com.app.duolaimi.base.bean.MessageEvent
import com.app.duolaimi.base.net.Convert
import com.app.duolaimi.base.net.JsonCallback
import com.app.duolaimi.base.net.NetworkManager
import com.app.duolaimi.business.MyApplication
import com.app.duolaimi.business.main.bean.PartTimeDetailBean
import com.app.duolaimi.business.main.bean.TaskOperateBean
import com.app.duolaimi.utils.NotifyLiveData
import com.app.duolaimi.utils.ToastUtil
import com.lzy.okgo.model.Response

import java.util.HashMap

import org.greenrobot.eventbus.EventBus

class PartTimeDetailViewModel : ViewModel() {

  /**
   * Must be set before getPartTimeTaskDetail runs; a null id is sent as an empty Task_ID.
   */
  var taskId: String? = null

  /**
   * Fired only after a publication is cancelled, so the screen can close itself.
   */
  val pageFinishNotify: NotifyLiveData by lazy { NotifyLiveData() }
  val partTimeDetail: MutableLiveData<PartTimeDetailBean> by lazy { MutableLiveData<PartTimeDetailBean>() }

  //App任务标志
  var isAppPartTimeTask: Boolean = false

  //平台任务的操作
  var taskOperateBean: TaskOperateBean? = null

  /**
   * Sends the current user and the loaded task id; on success it shows the server's info text and
   * reloads the detail to show the accepted state.
   */
  fun acceptTask() {
    val paramsMap: HashMap<String, String> = HashMap<String, String>()
    paramsMap["User_ID"] = MyApplication.getApplication().userInfo?.id ?: ""
    paramsMap["Task_ID"] = partTimeDetail.value?.taskInfo?.id ?: ""
    NetworkManager.post("/DM_TaskCenter/ReviceTask", paramsMap, object : JsonCallback<BaseBean<Any?>?>() {
      override fun onSuccess(data: BaseBean<Any?>?) {
        super.onSuccess(data)
        ToastUtil.showToast(data?.info)
        getPartTimeTaskDetail()
      }

      override fun onError(response: Response<BaseBean<Any?>?>?) {
        super.onError(response)
      }
    })
  }

  /**
   * Reads the user from the application each time, so a logged-out user is sent as an empty
   * User_ID.
   */
  fun getPartTimeTaskDetail() {
    val paramsMap: HashMap<String, String> = HashMap<String, String>()
    paramsMap["Task_ID"] = taskId ?: ""
    paramsMap["User_ID"] = MyApplication.getApplication().userInfo?.id ?: ""
    NetworkManager.post("/DM_TaskCenter/GetTaskDetail", paramsMap, object : JsonCallback<BaseBean<PartTimeDetailBean?>?>() {
      override fun onSuccess(data: BaseBean<PartTimeDetailBean?>?) {
        super.onSuccess(data)
        //是否为App任务
        isAppPartTimeTask = "1" == data?.data?.taskInfo?.plaform
        //任务的操作按钮
        val taskOperateStr = data?.data?.taskInfo?.task_operate
        // The task_operate JSON string is parsed into taskOperateBean only for app tasks (plaform
        // equal to "1") and only when the string is non-empty.
        if (taskOperateStr != null && taskOperateStr.isNotEmpty() && isAppPartTimeTask) {
          taskOperateBean = Convert.fromJson(taskOperateStr, TaskOperateBean::class.java)
        }
        // Assigned last, so observers woken by this assignment already read the updated
        // isAppPartTimeTask and taskOperateBean.
        partTimeDetail.value = data?.data
      }

      override fun onError(error: Response<BaseBean<PartTimeDetailBean?>?>?) {
        super.onError(error)
      }
    })
  }

  fun cancelTaskPublish() {
    val paramsMap: HashMap<String, String> = HashMap<String, String>()
    paramsMap["Task_ID"] = partTimeDetail.value?.taskInfo?.id ?: ""
    NetworkManager.post("/DM_TaskCenter/CancelByReleasePerson", paramsMap, object : JsonCallback<BaseBean<Any?>?>() {
      override fun onSuccess(data: BaseBean<Any?>?) {
        super.onSuccess(data)
        // PartTimeFragment subscribes to this event type and reloads its list, so the list is
        // updated before this page finishes.
        EventBus.getDefault().post(MessageEvent.create("TaskCancelPublish"))
        ToastUtil.showToast(data?.info)
        pageFinishNotify.notifyChanged()
      }

      override fun onError(response: Response<BaseBean<Any?>?>?) {
        super.onError(response)
      }
    })
  }

  fun cancelTaskAccept() {
    val paramsMap: HashMap<String, String> = HashMap<String, String>()
    // Cancels by the acceptance record id from reviceInfo, not by the task id, so a detail without
    // reviceInfo sends an empty ReviceID.
    paramsMap["ReviceID"] = partTimeDetail.value?.reviceInfo?.id ?: ""
    NetworkManager.post("/DM_TaskCenter/CancelByRevicePerson", paramsMap, object : JsonCallback<BaseBean<Any?>?>() {
      override fun onSuccess(data: BaseBean<Any?>?) {
        super.onSuccess(data)
        ToastUtil.showToast(data?.info)
        getPartTimeTaskDetail()
      }

      override fun onError(response: Response<BaseBean<Any?>?>?) {
        super.onError(response)
      }
    })
  }
}
