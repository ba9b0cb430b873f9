/*
 * Remote callback that a removal run uses to report progress: counts, one status per path, then
 * the end of the batch.
 */
package app.core;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Listener of threat removal: the entry count, each entry's status and the end of a batch.
 */
public interface RemovalListener extends IInterface {
    void onFinished() throws RemoteException;

    // 1 removed, 2 uninstall requested, 3 still present, 4 still present and no document tree
    void onFileStatus(String path, int status) throws RemoteException;

    /**
     * Number of entries handled in this batch.
     */
    void onProgress(int count) throws RemoteException;
}
