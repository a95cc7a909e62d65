/*
 * Backs the task center screen by posting user-center requests keyed by the current user's id.
 * getTaskList turns the response into one flat taskList: daily tasks first, then DM tasks, each
 * tagged with flags that mark section headers and footers. It then fires recyclerPageNotify so
 * observers can redraw. goSignin and receiveTask leave taskList untouched and pass the response to
 * an optional callback. The onError overrides here add nothing beyond the base JsonCallback
 * handling.
 */
package com.app.duolaimi.business.main.me.task

import androidx.lifecycle.ViewModel
import com.app.duolaimi.base.bean.BaseBean
import com.app.duolaimi.base.net.JsonCallback
import com.app.duolaimi.base.net.NetworkManager
import com.app.duolaimi.business.MyApplication
import com.app.duolaimi.business.main.bean.TaskCenterBean
import com.app.duolaimi.business.main.bean.TaskItem
import com.app.duolaimi.utils.NotifyLiveData
import com.lzy.okgo.model.Response

class TaskCenterViewModel: ViewModel() {
    /**
     * Rebuilt by each successful getTaskList response and read by observers after
     * recyclerPageNotify fires.
     */
    val taskList by lazy { mutableListOf<TaskItem>() }
    val recyclerPageNotify by lazy { NotifyLiveData() }

    fun goSignin(callback:((BaseBean<Any>?)->Unit)? = null){
        val params = HashMap<String,String>()
        // With no user info the id is an empty string, and the request is still sent.
        val id = MyApplication.getApplication().userInfo?.id ?: ""
        params["User_ID"] = id
        NetworkManager.post("/DM_UserCenter/SignIn",params,object :JsonCallback<BaseBean<Any>>(){
            override fun onSuccess(t: BaseBean<Any>?) {
                super.onSuccess(t)
                callback?.invoke(t)
            }
            override fun onError(response: Response<BaseBean<Any>>?) {
                super.onError(response)

            }
        })
    }

    fun getTaskList(){
        val params = HashMap<String,String>()
        val id = MyApplication.getApplication().userInfo?.id ?: ""
        params["user_id"] = id
        NetworkManager.post("/DM_UserCenter/GetPersonProcess",params,object :JsonCallback<BaseBean<TaskCenterBean>>(){
            override fun onSuccess(t: BaseBean<TaskCenterBean>?) {
                super.onSuccess(t)

                // Cleared before refilling so repeated loads don't duplicate entries; nothing
                // clears it when a request fails.
                taskList.clear()
                // Daily tasks: flag first item as header and last item as footer
                if(!(t?.data?.today_Task.isNullOrEmpty())){
                    val count = t!!.data!!.today_Task!!.size
                    for(index in 0 until count){
                        val task = t!!.data!!.today_Task!![index]
                        task.isDayTask = true
                        // Because of the else-if, a one-item daily list gets only the header flag.
                        // With three items, index 0 is the header, index 2 the footer and index 1
                        // neither.
                        if(index == 0){
                            task.isDayTaskHeader = true
                        }else if(index == t!!.data!!.today_Task!!.size-1){
                            task.isDayTaskFooter = true
                        }
                    }
                    taskList.addAll(t!!.data!!.today_Task!!)
                }
                if(!(t?.data?.dLM_Task.isNullOrEmpty())){
                    val count = t!!.data!!.dLM_Task!!.size
                    for(index in 0 until count){
                        val task = t!!.data!!.dLM_Task!![index]
                        task.isDMTask = true
                        // DM tasks are only ever given a header flag, never a footer.
                        if(index == 0){
                            task.isDMTaskHeader = true
                        }
                    }
                    taskList.addAll(t!!.data!!.dLM_Task!!)
                }
                // Fires once per successful response, even when both lists were empty and taskList
                // ends up empty.
                recyclerPageNotify.notifyChanged()

            }

            override fun onError(response: Response<BaseBean<TaskCenterBean>>?) {
                super.onError(response)

            }
        })
    }

    fun receiveTask(task_id: String?,callback:((BaseBean<Any>?)->Unit)? = null){
        val params = HashMap<String,String>()
        val id = MyApplication.getApplication().userInfo?.id ?: ""
        params["user_id"] = id
        // A null task_id is sent as an empty string rather than being left out.
        params["task_id"] = task_id ?: ""
        NetworkManager.post("/DM_UserCenter/ReceiveAwards",params,object :JsonCallback<BaseBean<Any>>(){
            override fun onSuccess(t: BaseBean<Any>?) {
                super.onSuccess(t)
                // The callback gets t exactly as received, and its type allows it to be null.
                callback?.invoke(t)
            }
            override fun onError(response: Response<BaseBean<Any>>?) {
                super.onError(response)

            }
        })
    }
}
