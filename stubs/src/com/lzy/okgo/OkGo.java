// Stand-in for OkGo 3.x (com.lzy.okgo.OkGo, not served by Maven): global settings and post(url).
package com.lzy.okgo;

import android.app.Application;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.request.PostRequest;
import okhttp3.OkHttpClient;

/**
 * Keeps the client, retry count and common headers that PostRequest reads; init and both cache
 * setters ignore their arguments here, while OkGo stores them.
 */
public class OkGo {
    private static final OkGo INSTANCE = new OkGo();
    private OkHttpClient client;
    private int retryCount = 3;
    private final HttpHeaders commonHeaders = new HttpHeaders();

    public static OkGo getInstance() { return INSTANCE; }

    public static <T> PostRequest<T> post(String url) { return new PostRequest<>(url); }

    public OkGo init(Application app) { return this; }

    public OkGo setOkHttpClient(OkHttpClient client) { this.client = client; return this; }

    /** Only NO_CACHE is used: nothing is cached. */
    public OkGo setCacheMode(CacheMode mode) { return this; }

    public OkGo setCacheTime(long time) { return this; }

    public OkGo setRetryCount(int count) { retryCount = Math.max(0, count); return this; }

    public OkGo addCommonHeaders(HttpHeaders headers) { commonHeaders.putAll(headers); return this; }

    public synchronized OkHttpClient getOkHttpClient() {
        if (client == null) client = new OkHttpClient();
        return client;
    }

    public int getRetryCount() { return retryCount; }

    public HttpHeaders getCommonHeaders() { return commonHeaders; }
}
