/*
 * Stand-in for JPush's JPushInterface (cn.jiguang.sdk:jpush, not served by Maven). No push service
 * can be reached here, so it answers setAliasAndTags as a service that is there: gotResult(0, alias,
 * tags) on the main thread.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Set;

public class JPushInterface {
    public static void setDebugMode(boolean debug) {
    }

    public static void init(Context ctx) {
    }

    public static void setAliasAndTags(Context ctx, String newAlias, Set<String> newTags,
                                       TagAliasCallback callback) {
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(() -> callback.gotResult(0, newAlias, newTags));
        }
    }
}
