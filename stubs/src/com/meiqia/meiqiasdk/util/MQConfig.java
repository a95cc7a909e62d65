/*
 * Stand-in for Meiqia's MQConfig (not served by Maven). No customer-service server is reachable
 * here: init makes one client id for this process and answers onSuccess(clientId) on the main
 * thread.
 */
package com.meiqia.meiqiasdk.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.meiqia.core.callback.OnInitCallback;

import java.util.UUID;

public class MQConfig {
    private static String clientId;

    public static void init(Context context, String key, OnInitCallback callback) {
        if (clientId == null) clientId = UUID.randomUUID().toString().replace("-", "");
        String id = clientId;
        new Handler(Looper.getMainLooper()).post(() -> callback.onSuccess(id));
    }
}
