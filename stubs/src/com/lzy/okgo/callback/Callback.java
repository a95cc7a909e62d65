// Stand-in for OkGo 3.x (com.lzy.okgo.callback.Callback, not served by Maven).
// convertResponse runs on the OkHttp worker thread; the others on the Android main thread.
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Response;

public interface Callback<T> {
    T convertResponse(okhttp3.Response response) throws Throwable;

    void onSuccess(Response<T> response);

    void onError(Response<T> response);

    void onFinish();
}
