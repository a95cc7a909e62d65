/*
 * Stand-in for Meiqia's customer-service chat screen (not served by Maven; the chat service can't be
 * had here). It shows who is asking, from the extras MQIntentBuilder puts in, and does nothing further.
 */
package com.meiqia.meiqiasdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class MQConversationActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        String id = getIntent().getStringExtra("customizedId");
        String name = getIntent().getStringExtra("name");
        text.setText("在线客服\n" + (name != null ? name : id != null ? id : ""));
        setContentView(text);
    }
}
