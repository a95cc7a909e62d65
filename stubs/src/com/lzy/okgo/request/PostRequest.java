// Stand-in for OkGo 3.x (com.lzy.okgo.request.PostRequest, not served by Maven): a form POST
// (multipart when a File param is present) sent with OkHttp, retried on network failure, with the
// result delivered on the Android main thread.
package com.lzy.okgo.request;

import android.os.Handler;
import android.os.Looper;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.Response;
import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.util.LinkedHashMap;
import java.util.Map;
import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Builds only a form or multipart body carrying the global common headers, with no per-request
 * headers, cache mode or onStart call, all of which OkGo's own request classes offer.
 */
public class PostRequest<T> {
    private final String url;
    private final Map<String, Object> params = new LinkedHashMap<>();

    public PostRequest(String url) { this.url = url; }

    public PostRequest<T> params(String key, String value) { params.put(key, value); return this; }

    public PostRequest<T> params(String key, int value) { params.put(key, String.valueOf(value)); return this; }

    public PostRequest<T> params(String key, boolean value) { params.put(key, String.valueOf(value)); return this; }

    public PostRequest<T> params(String key, float value) { params.put(key, String.valueOf(value)); return this; }

    public PostRequest<T> params(String key, double value) { params.put(key, String.valueOf(value)); return this; }

    public PostRequest<T> params(String key, File file) { params.put(key, file); return this; }

    public void execute(Callback<T> callback) {
        OkGo okGo = OkGo.getInstance();
        Request.Builder builder = new Request.Builder().url(url).post(body());
        for (Map.Entry<String, String> h : okGo.getCommonHeaders().getHeadersMap().entrySet()) {
            builder.header(h.getKey(), h.getValue());
        }
        send(okGo.getOkHttpClient(), builder.build(), okGo.getRetryCount(), callback);
    }

    private RequestBody body() {
        boolean hasFile = false;
        for (Object v : params.values()) hasFile |= v instanceof File;
        if (!hasFile) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, Object> p : params.entrySet()) form.add(p.getKey(), (String) p.getValue());
            return form.build();
        }
        MultipartBody.Builder multi = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, Object> p : params.entrySet()) {
            Object v = p.getValue();
            if (v instanceof File) {
                File f = (File) v;
                String type = URLConnection.guessContentTypeFromName(f.getName());
                multi.addFormDataPart(p.getKey(), f.getName(),
                        RequestBody.create(MediaType.parse(type != null ? type : "application/octet-stream"), f));
            } else {
                multi.addFormDataPart(p.getKey(), (String) v);
            }
        }
        return multi.build();
    }

    private void send(OkHttpClient client, Request request, int retriesLeft, Callback<T> callback) {
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override public void onFailure(Call call, IOException e) {
                if (retriesLeft > 0) send(client, request, retriesLeft - 1, callback);
                else deliver(callback, Response.<T>error(e));
            }

            @Override public void onResponse(Call call, okhttp3.Response response) {
                Response<T> result;
                try {
                    if (!response.isSuccessful()) throw new IOException("HTTP " + response.code() + " " + url);
                    result = Response.success(callback == null ? null : callback.convertResponse(response));
                } catch (Throwable t) {
                    result = Response.error(t);
                } finally {
                    response.close();
                }
                deliver(callback, result);
            }
        });
    }

    private void deliver(Callback<T> callback, Response<T> result) {
        if (callback == null) return;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (result.isSuccessful()) callback.onSuccess(result);
            else callback.onError(result);
            callback.onFinish();
        });
    }
}
