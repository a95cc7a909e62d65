/*
 * Stand-in for RongCloud IMKit's conversation list screen (no IM server here): lists the private
 * conversations opened on this device, by the name the user-info provider gives, and opens one on a tap.
 */
package io.rong.imkit.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class ConversationListActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("会话列表");
        final List<String> ids = new ArrayList<>(RongIM.getInstance().getConversationIds());
        List<String> names = new ArrayList<>();
        for (String id : ids) {
            UserInfo info = RongIM.getInstance().getUserInfo(id);
            names.add(info != null && info.getName() != null ? info.getName() : id);
        }
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener((parent, view, position, id) -> RongIM.getInstance()
                .startConversation(this, Conversation.ConversationType.PRIVATE, ids.get(position), names.get(position)));
        setContentView(list);
    }
}
