package com.app.duolaimi.base.net

import com.app.duolaimi.base.bean.BaseBean
import com.app.duolaimi.utils.ToastUtil
import com.lzy.okgo.callback.Callback
import com.lzy.okgo.model.Response
import java.lang.reflect.ParameterizedType

/**
 * FileName：JsonCallback
 * Description：请求回调，用Gson把返回解析成子类声明的类型（BaseBean<X>）。
 * code 为 "100" 时回调 onSuccess(t)，其他 code 或网络失败时回调 onError(response)。
 */
abstract class JsonCallback<T> : Callback<T> {

    /** Runs on the OkHttp worker thread; the type is the subclass's type argument. */
    override fun convertResponse(response: okhttp3.Response): T {
        val type = (javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[0]
        return Convert.fromJson(response.body()!!.string(), type)
    }

    final override fun onSuccess(response: Response<T>) {
        val body = response.body()
        if ((body as? BaseBean<*>)?.code == "100") onSuccess(body) else onError(response)
    }

    open fun onSuccess(t: T?) {}

    /** Shows the server's info, or a network-failure text when there is no answer to read. */
    override fun onError(response: Response<T>?) {
        val body = response?.body()
        ToastUtil.showToast(if (body is BaseBean<*>) body.info else "网络连接失败，请稍后重试")
    }

    override fun onFinish() {}
}
