/*
 * Started service that, for the wipe action, asks DevicePolicyManager to erase the device, then
 * stops itself for that start id.
 */
package com.telteno.ms.antitheft;

import android.app.Service;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * Carries out remote anti-theft commands: WIPE erases the device, then the service stops.
 */
public class RemoteATService extends Service {
    public static final String ACTION_WIPE = "com.telteno.ms.remote.at.WIPE";

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null refuses all binding.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or any other action skips the wipe but still stops the service.
        if (intent != null && ACTION_WIPE.equals(intent.getAction())) {
            DevicePolicyManager devicePolicy = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
            devicePolicy.wipeData(0);
        }
        // Stopping by start id keeps the service running if a newer start command has come in;
        // START_NOT_STICKY keeps the system from restarting it with a null intent after it is
        // killed.
        stopSelf(startId);
        return START_NOT_STICKY;
    }
}
