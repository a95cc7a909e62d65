/*
 * Connects the current user to RongCloud IM and supplies user info for chat participants. loginIm
 * takes the RongCloud token from the application's stored user info, connects with it, and
 * registers a provider that fetches a person's info from the server through NetworkManager. The
 * connect callbacks only log. release logs the user out of RongIM, so the IM is let go at logout.
 */
package com.app.duolaimi.business.im

import android.net.Uri
import android.util.Log
import com.app.duolaimi.base.bean.BaseBean
import com.app.duolaimi.base.net.JsonCallback
import com.app.duolaimi.base.net.NetworkManager
import com.app.duolaimi.business.MyApplication
import com.app.duolaimi.business.login.bean.UserInfoBean
import com.lzy.okgo.model.Response
import io.rong.imkit.RongIM
import io.rong.imlib.RongIMClient
import io.rong.imlib.model.UserInfo

/** The log tag of the connect callbacks. */
const val RongTag = "RongCloudManager"

object RongCloudManager {
    fun loginIm() {
        // Nothing happens when there is no user info, no token or an empty token. loginIm
        // therefore has an effect only after userInfo holds a token.
        MyApplication.application.userInfo?.rongcloud_token?.let {
            if (it.isNotEmpty()) {
                RongIM.connect(it, object : RongIMClient.ConnectCallbackEx() {
                    override fun onSuccess(userId: String?) {
                        Log.d(RongTag, "onSuccess")
                    }

                    override fun OnDatabaseOpened(status: RongIMClient.DatabaseOpenStatus?) {
                        Log.d(RongTag, "OnDatabaseOpened")
                    }

                    override fun onError(errorCode: RongIMClient.ErrorCode?) {
                        Log.d(RongTag, "onError")
                    }

                    override fun onTokenIncorrect() {
                        Log.d(RongTag, "onTokenIncorrect")
                    }
                })
                RongIM.setUserInfoProvider(object : RongIM.UserInfoProvider {
                    // The provider returns null at once, and the profile arrives later through the
                    // network callback.
                    override fun getUserInfo(userId: String?): UserInfo? {
                        val map = HashMap<String, String>().apply {
                            put(
                                "User_ID", userId ?: ""
                            )
                        }
                        NetworkManager.post("/DM_UserCenter/GetPersonInfo", map,
                            object : JsonCallback<BaseBean<UserInfoBean>>() {
                                override fun onSuccess(data: BaseBean<UserInfoBean>?) {
                                    super.onSuccess(data)
                                    data?.data?.let {
                                        // On success, the fetched id, nickname and head picture
                                        // URI go into RongIM's cache for that id.
                                        RongIM.getInstance().refreshUserInfoCache(UserInfo(data.data?.id,data.data?.nickname,Uri.parse(data.data?.headpic)))
                                    }
                                }

                                // A failed request leaves the provider unchanged.
                                override fun onError(response: Response<BaseBean<UserInfoBean>>?) {

                                }

                            })
                        return null
                    }
                }, true)
            }
        }
    }

    fun release() {
        RongIM.getInstance().logout()
    }
}
