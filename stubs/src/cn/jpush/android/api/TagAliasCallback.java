/*
 * Stand-in for JPush's TagAliasCallback (not served by Maven): the answer to
 * JPushInterface.setAliasAndTags; responseCode 0 means the alias and tags were set.
 */
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
    void gotResult(int responseCode, String alias, Set<String> tags);
}
