/*
 * Stand-in for JPush's JCommonService (not served by Maven): the service the app subclasses and
 * declares in its manifest. With no push connection it does no work and cannot be bound.
 */
package cn.jpush.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class JCommonService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
