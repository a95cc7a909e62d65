/*
 * Stand-in for JPush's JPushMessageReceiver (not served by Maven): the receiver the app subclasses
 * and declares in its manifest. No push message ever arrives here, so it ignores what it receives.
 */
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class JPushMessageReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
