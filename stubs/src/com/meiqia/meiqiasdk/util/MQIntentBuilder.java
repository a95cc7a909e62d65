/*
 * Stand-in for Meiqia's MQIntentBuilder (not served by Maven). There is no chat UI here: build()
 * gives a plain ACTION_VIEW intent for meiqia://chat?customizedId=<id>, with each client-info entry
 * as a string extra. Nothing in the app handles it: on a device, startActivity with it throws
 * ActivityNotFoundException (the caller, MainMeFragment, does not catch it); under Robolectric, whose
 * default does not check activities, the start is only recorded.
 */
package com.meiqia.meiqiasdk.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

public class MQIntentBuilder {
    private final Context context;
    private HashMap<String, String> clientInfo;
    private String customizedId;

    public MQIntentBuilder(Context context) {
        this.context = context;
    }

    public MQIntentBuilder setClientInfo(HashMap<String, String> clientInfo) {
        this.clientInfo = clientInfo;
        return this;
    }

    public MQIntentBuilder setCustomizedId(String customizedId) {
        this.customizedId = customizedId;
        return this;
    }

    public Intent build() {
        Uri.Builder uri = new Uri.Builder().scheme("meiqia").authority("chat");
        if (customizedId != null) uri.appendQueryParameter("customizedId", customizedId);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri.build());
        if (clientInfo != null) {
            for (Map.Entry<String, String> e : clientInfo.entrySet()) intent.putExtra(e.getKey(), e.getValue());
        }
        return intent;
    }
}
