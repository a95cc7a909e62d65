/*
 * Wraps the OkGo HTTP library: init configures the shared OkHttp client, common headers, caching
 * and retries once, and the helpers then build form POST requests on that global configuration.
 * post and uploadSingle prefix a base URL taken from a system property with a fallback host, while
 * cleanPost takes the URL as given. Requests rely on the global OkGo instance, so init has to run
 * before any helper is called. Every helper returns silently on missing input and passes results
 * to the optional JsonCallback.
 */
package com.app.duolaimi.base.net

import android.app.Application
import com.app.duolaimi.base.bean.BaseBean
import com.app.duolaimi.business.main.bean.ImageUploadSingle
import com.app.duolaimi.utils.AppUtil
import com.lzy.okgo.OkGo
import com.lzy.okgo.cache.CacheEntity
import com.lzy.okgo.cache.CacheMode
import com.lzy.okgo.model.HttpHeaders
import java.io.File
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient

object NetworkManager {

    /**
     * Read once when the object is first loaded; a duolaimi.baseUrl system property overrides the
     * default host.
     */
    private var BaseUrl = System.getProperty("duolaimi.baseUrl") ?: "http://203.0.113.10"


    fun init(application: Application) {
        val builder = OkHttpClient.Builder()

        builder.apply {
            // All three timeouts are 60 seconds, written as 60 * 1000 milliseconds.
            connectTimeout(60 * 1000, TimeUnit.MILLISECONDS)
            readTimeout(60 * 1000, TimeUnit.MILLISECONDS)
            writeTimeout(60 * 1000, TimeUnit.MILLISECONDS)
        }

        val headers = HttpHeaders()
        headers.put("appid", "YOUR_APP_ID")
        headers.put("token", "1")
        // The timestamp is captured once at init, so every later request sends that same value,
        // not its own send time.
        headers.put("timestamp", "${System.currentTimeMillis()}")
        headers.put("platform", "android")
        headers.put("version", AppUtil.getVerName(application))

        /**
         * 必须调用初始化
         */

        OkGo.getInstance().init(application)
            .setOkHttpClient(builder.build())
            //全局统一缓存模式，默认不使用缓存，可以不传
            .setCacheMode(CacheMode.NO_CACHE)
            //全局统一缓存时间，默认永不过期，可以不传
            .setCacheTime(CacheEntity.CACHE_NEVER_EXPIRE)
            //全局统一超时重连次数，默认为三次，那么最差的情况会请求 4 次(一次原始请求，三次重连请求)，不需要可以设置为0
            .setRetryCount(3)
            //全局的请求头信息
            .addCommonHeaders(headers)


    }

    fun uploadSingle(file: File?, callback: JsonCallback<BaseBean<ImageUploadSingle>>? = null) {
        file ?: return
        val map = HashMap<String, Any>()
        map["image"] = file
        // Reuses post, so the path gets the base URL prefix and the File is sent as the image form
        // part.
        post("/DM_ExtendOperate/UploadImageByAliSingle", map, callback)
    }

    fun <T> uploadMulti(files: List<File>?, callback: JsonCallback<T>? = null) {
        if (files.isNullOrEmpty()) return

        val request = OkGo.post<T>("$BaseUrl/DM_ExtendOperate/UploadImageByAliMutiple")

        files.forEach {
            // Each file's own path is used as its form field name.
            request.params(it.path, it)
        }
        request.execute(callback)
    }

    fun <T> post(
        url: String?,
        params: Map<String, Any>? = HashMap(),
        callback: JsonCallback<T>? = null
    ) {
        if (url.isNullOrEmpty()) return

        val request = OkGo.post<T>(BaseUrl + url)

        // Only String, Int, Boolean, Float, Double and File values are added; any other type, such
        // as Long, is dropped without error.
        if (!params.isNullOrEmpty()) {
            params.entries.forEach {
                val value = it.value
                if (value is String) {
                    request.params(it.key, value)
                }else if (value is Int) {
                    request.params(it.key, value)
                }else if (value is Boolean) {
                    request.params(it.key, value)
                }else if (value is Float) {
                    request.params(it.key, value)
                }else if (value is Double) {
                    request.params(it.key, value)
                }else if (value is File) {
                    request.params(it.key, value)
                }
            }
        }
        request.execute(callback)
    }


    fun <T> cleanPost(
        url: String?,
        params: Map<String, Any>? = HashMap(),
        callback: JsonCallback<T>? = null
    ) {
        if (url.isNullOrEmpty()) return

        // Unlike post, no base URL is prepended, so callers must pass a full address.
        val request = OkGo.post<T>(url)

        if (!params.isNullOrEmpty()) {
            params.entries.forEach {
                val value = it.value
                if (value is String) {
                    request.params(it.key, value)
                }else if (value is Int) {
                    request.params(it.key, value)
                }else if (value is Boolean) {
                    request.params(it.key, value)
                }else if (value is Float) {
                    request.params(it.key, value)
                }else if (value is Double) {
                    request.params(it.key, value)
                }else if (value is File) {
                    request.params(it.key, value)
                }
            }
        }
        request.execute(callback)
    }
}
