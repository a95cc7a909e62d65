/*
 * Loads the signed-in user's profile and one article's details through NetworkManager POST calls.
 * getUserInfo sends the cached user's id, saves the returned profile back into MyApplication and
 * then pushes it to userInfoData for observers. getAboutUs only stores its result in aboutUsBean,
 * so readers get no notification and must check it later. Both error handlers are empty, so a
 * failed call leaves earlier values as they were.
 */
package com.app.duolaimi.business.main.me

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.app.duolaimi.base.bean.BaseBean
import com.app.duolaimi.base.net.JsonCallback
import com.app.duolaimi.base.net.NetworkManager
import com.app.duolaimi.business.MyApplication
import com.app.duolaimi.business.login.bean.UserInfoBean
import com.app.duolaimi.business.main.bean.ProtocolBean
import com.lzy.okgo.model.Response
import java.util.HashMap

class MainMeViewModel : ViewModel() {

    var aboutUsBean: ProtocolBean? = null

    val userInfoData: MutableLiveData<UserInfoBean> by lazy { MutableLiveData<UserInfoBean>() }

    fun getUserInfo() {
        val params = HashMap<String, String>()
        // With no cached user, an empty User_ID is sent.
        params["User_ID"] = MyApplication.application.userInfo?.id ?: ""
        NetworkManager.post(
            "/DM_UserCenter/GetPersonInfo",
            params,
            object : JsonCallback<BaseBean<UserInfoBean>>() {
                override fun onSuccess(response: BaseBean<UserInfoBean>?) {
                    super.onSuccess(response)
                    // The application cache is updated before observers fire, so they read the
                    // same profile; a response with null data clears both.
                    MyApplication.application.userInfo = response?.data
                    userInfoData.value = response?.data
                }
                override fun onError(response: Response<BaseBean<UserInfoBean>>?) {
                }
            })
    }

    fun getAboutUs() {
        val params = HashMap<String, String>()
        // Always asks for the same article id; aboutUsBean stays null until this response arrives.
        params["id"] = "10"
        NetworkManager.post(
            "/DM_ExtendOperate/GetArticleDetail",
            params,
            object : JsonCallback<BaseBean<ProtocolBean>>() {
                override fun onSuccess(response: BaseBean<ProtocolBean>?) {
                    super.onSuccess(response)
                    aboutUsBean = response?.data
                }
                override fun onError(response: Response<BaseBean<ProtocolBean>>?) {
                }
            })
    }

}
