/*
 * Stand-in for Meiqia's MQIntentBuilder (not served by Maven): build() gives the intent for the
 * chat screen (the stand-in MQConversationActivity), with the customized id and each client-info
 * entry as string extras.
 */
package com.meiqia.meiqiasdk.util;

import android.content.Context;
import android.content.Intent;
import com.meiqia.meiqiasdk.activity.MQConversationActivity;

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
        Intent intent = new Intent(context, MQConversationActivity.class).putExtra("customizedId", customizedId);
        if (clientInfo != null) {
            for (Map.Entry<String, String> e : clientInfo.entrySet()) intent.putExtra(e.getKey(), e.getValue());
        }
        return intent;
    }
}
