/*
 * Stand-in for RongCloud IMKit's ConversationFragment (not served by Maven). No messages can be had
 * here, so it shows, in a view built in code, whom the conversation of the host activity's
 * rong://.../conversation/<type>?targetId=..&title=.. intent is with: its title, else the name
 * RongIM knows for targetId (cache or provider), else the id.
 */
package io.rong.imkit.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

public class ConversationFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Uri data = requireActivity().getIntent().getData();
        String targetId = data == null ? null : data.getQueryParameter("targetId");
        String title = data == null ? null : data.getQueryParameter("title");
        String name = title;
        if (name == null) {
            UserInfo user = RongIM.getInstance().getUserInfo(targetId);
            name = user != null && user.getName() != null ? user.getName() : targetId;
        }
        TextView view = new TextView(inflater.getContext());
        int pad = (int) (16 * inflater.getContext().getResources().getDisplayMetrics().density);
        view.setPadding(pad, pad, pad, pad);
        view.setGravity(Gravity.CENTER_HORIZONTAL);
        view.setText(name == null ? "会话" : "与 " + name + " 的会话");
        return view;
    }
}
