/*
 * Android service that owns the scan engine for its clients. onCreate installs the cloud client,
 * opens the threat database, and starts the scan worker and the removal handler; onDestroy stops
 * both. Bound clients get a LocalBinder and reach the parts through getters. Service state changes
 * go to ServiceStateManager, so listeners learn when the engine runs or stops.
 */
package app.core;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteCallbackList;

import com.telteno.ms.settings.ServiceState;

/**
 * Hosts the threat database, the scan worker and the removal handler, and hands them to its clients.
 */
public final class ScanHostService extends Service {

    /** What a bound client gets. */
    public final class LocalBinder extends Binder {
        public ScanHostService getService() {
            return ScanHostService.this;
        }
    }

    /**
     * Returns this service object directly, so only clients in the same process can use it.
     */
    private final LocalBinder binder = new LocalBinder();
    private final RemoteCallbackList<ScanCallback> scanCallbacks = new RemoteCallbackList<>();
    private ThreatDatabase database;
    private ScanWorker scanWorker;
    private final RemoteCallbackList<RemovalListener> removalCallbacks = new RemoteCallbackList<>();
    private RemovalHandler removalHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        // Installed before the worker starts, so every scanner gets this fresh client from
        // ServiceLocator.
        ServiceLocator.set(new RestClient());
        database = ThreatDatabase.getInstance(getApplicationContext());
        // The database fills both of the worker's storage roles.
        scanWorker = new ScanWorker(scanCallbacks, database, database);
        scanWorker.start();
        removalHandler = new RemovalHandler(database, database, removalCallbacks);
        removalHandler.start();
        // Announced only after both workers have started.
        ServiceStateManager.getInstance().setState(ServiceState.RUNNING, ServiceError.NONE);
    }

    @Override
    public void onDestroy() {
        // The workers are stopped before STOPPED is announced, the reverse of startup.
        scanWorker.stop();
        removalHandler.stop();
        ServiceStateManager.getInstance().setState(ServiceState.STOPPED, ServiceError.NONE);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * null until onCreate has run.
     */
    public ThreatDatabase getDatabase() {
        return database;
    }

    public ScanWorker getScanWorker() {
        return scanWorker;
    }

    public RemoteCallbackList<ScanCallback> getScanCallbacks() {
        return scanCallbacks;
    }

    public RemovalHandler getRemovalHandler() {
        return removalHandler;
    }

    public RemoteCallbackList<RemovalListener> getRemovalCallbacks() {
        return removalCallbacks;
    }
}
