package com.minonix.iportal.service.net;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Started by MainActivity only in the build whose package is com.example.campus.iportal (the
 * campus Wi-Fi build). This build has no Wi-Fi work to do, so the service ends at once.
 */
public class WifiProcess extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
