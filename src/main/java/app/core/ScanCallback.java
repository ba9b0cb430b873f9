/*
 * Remote callback for scan progress. Every event carries the job id, so a listener can tell events
 * of concurrent jobs apart.
 */
package app.core;

import android.os.IInterface;
import android.os.RemoteException;

import com.telteno.ufo.Infection;

/**
 * Listener of scan progress and results.
 */
public interface ScanCallback extends IInterface {
    /**
     * Comes before the job's file events; onJobCompleted with the same id ends the job.
     */
    void onJobStarted(int type, long id) throws RemoteException;

    void onJobCompleted(int type, int result, long id) throws RemoteException;

    void onFileScanStarted(String path, long id) throws RemoteException;

    void onFileScanned(String path, int status, long id) throws RemoteException;

    void onScanError(String path, int code, long id) throws RemoteException;

    /**
     * Total number of files the job will scan, once it has listed them.
     */
    void onFilesEnumerated(int count, long id) throws RemoteException;

    void onInfection(Infection infection, long id) throws RemoteException;
}
