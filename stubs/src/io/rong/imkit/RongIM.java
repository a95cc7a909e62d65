/*
 * Stand-in for RongCloud IMKit's RongIM (not served by Maven). No IM server can be reached here:
 * connect answers as a server that is there (database open, then onSuccess with the user id taken
 * from the token: the text after its last ':', or the whole token) on the main thread; the user-info
 * provider and cache are kept; logout lets the connection go (no current user); startConversation
 * opens the app's conversation screen the way RongCloud does, with a
 * rong://<package>/conversation/<type>?targetId=..&title=.. VIEW intent.
 * As a real IM library does, getInstance() works before init, and calls that need init
 * (connect, refreshUserInfoCache) do nothing until then.
 */
package io.rong.imkit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.Locale;
import java.util.Map;

public class RongIM {
    public interface UserInfoProvider {
        UserInfo getUserInfo(String userId);
    }

    private static final RongIM INSTANCE = new RongIM();
    private static Context appContext;
    private static String currentUserId;
    private static UserInfoProvider userInfoProvider;
    private static boolean cacheUserInfo;
    private static final Map<String, UserInfo> userInfoCache = new HashMap<>();
    private static final Set<String> conversations = new LinkedHashSet<>();

    public static void init(Context context, String key) {
        appContext = context.getApplicationContext();
    }

    public static RongIM getInstance() {
        return INSTANCE;
    }

    public static void connect(String token, RongIMClient.ConnectCallback callback) {
        if (appContext == null || token == null) return;
        String userId = token.substring(token.lastIndexOf(':') + 1);
        new Handler(Looper.getMainLooper()).post(() -> {
            currentUserId = userId;
            if (callback instanceof RongIMClient.ConnectCallbackEx) {
                ((RongIMClient.ConnectCallbackEx) callback)
                        .OnDatabaseOpened(RongIMClient.DatabaseOpenStatus.DATABASE_OPEN_SUCCESS);
            }
            callback.onSuccess(userId);
        });
    }

    /** Disconnects and stops receiving this user's messages, as the app does at logout. */
    public void logout() {
        currentUserId = null;
    }

    public static void setUserInfoProvider(UserInfoProvider provider, boolean isCacheUserInfo) {
        userInfoProvider = provider;
        cacheUserInfo = isCacheUserInfo;
    }

    public void refreshUserInfoCache(UserInfo userInfo) {
        if (appContext == null || userInfo == null || userInfo.getUserId() == null) return;
        userInfoCache.put(userInfo.getUserId(), userInfo);
    }

    /** The cached info of userId, else the provider's answer (cached when asked to); may be null. */
    public UserInfo getUserInfo(String userId) {
        if (userId == null) return null;
        UserInfo info = userInfoCache.get(userId);
        if (info == null && userInfoProvider != null) {
            info = userInfoProvider.getUserInfo(userId);
            if (info != null && cacheUserInfo) userInfoCache.put(userId, info);
        }
        return info;
    }

    public void startConversation(Context context, Conversation.ConversationType type, String targetId, String title) {
        if (context == null || type == null) return;
        Uri.Builder uri = new Uri.Builder().scheme("rong").authority(context.getPackageName())
                .appendPath("conversation").appendPath(type.name().toLowerCase(Locale.ROOT));
        if (targetId != null) uri.appendQueryParameter("targetId", targetId);
        if (targetId != null) conversations.add(targetId);
        if (title != null) uri.appendQueryParameter("title", title);
        start(context, new Intent(Intent.ACTION_VIEW, uri.build()));
    }

    /** The targets of the conversations opened so far, for the conversation list. */
    public Set<String> getConversationIds() { return conversations; }

    /** Opens rong://<package>/conversationlist if the app has a screen for it. */
    public void startConversationList(Context context, Map<String, Boolean> supportedConversation) {
        if (context == null) return;
        Uri.Builder uri = new Uri.Builder().scheme("rong").authority(context.getPackageName())
                .appendPath("conversationlist");
        if (supportedConversation != null) {
            for (Map.Entry<String, Boolean> e : supportedConversation.entrySet()) {
                uri.appendQueryParameter(e.getKey(), String.valueOf(e.getValue()));
            }
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, uri.build()).setPackage(context.getPackageName());
        if (context.getPackageManager().resolveActivity(intent, 0) != null) start(context, intent);
    }

    private static void start(Context context, Intent intent) {
        intent.setPackage(context.getPackageName());
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
