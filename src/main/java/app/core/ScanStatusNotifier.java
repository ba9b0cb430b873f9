/*
 * Turns scan-job events into callbacks on a RemoteCallbackList of ScanCallback listeners and keeps
 * the ResultSink informed. Each notifyStatus call first hands the job to the sink. For file-level
 * changes of certain job types it also updates the cache status, then it broadcasts the matching
 * callback under the list's lock. onFileScanned, onInfection and onScanError update job counters
 * or resultCode, map results to codes, and log. An infection that no listener accepts goes out as
 * a permission-protected broadcast instead.
 */
package app.core;

import android.content.Intent;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.telteno.ufo.Infection;

/**
 * Delivers scan status changes to the registered ScanCallback listeners.
 */
final class ScanStatusNotifier {
    /**
     * Every broadcast over this list runs inside synchronized (listeners), because
     * RemoteCallbackList permits only one beginBroadcast/finishBroadcast pass at a time.
     */
    private final RemoteCallbackList<ScanCallback> listeners;
    final ResultSink handler;

    protected ScanStatusNotifier(RemoteCallbackList<ScanCallback> listeners, ResultSink host) {
        // Listeners are required; the sink is stored without a check and is called on every
        // notification.
        if (listeners == null) {
            throw new IllegalArgumentException();
        }

        this.listeners = listeners;
        this.handler = host;
    }

    private void notifyStatusChange(StatusChange change, ScanJob job) {
        // Passes 0 as sstate, which only the FILE_SCANNED case reads.
        notifyStatus(change, job, 0);
    }

    enum StatusChange {
        STATUS_CHANGE_JOB_STARTED,
        STATUS_CHANGE_JOB_COMPLETED,
        STATUS_CHANGE_FILE_SCAN_STARTED,
        STATUS_CHANGE_FILE_SCANNED,
        STATUS_CHANGE_SCAN_ERROR,
        STATUS_CHANGE_FILES_ENUMERATED
    }

    final void notifyStatus(StatusChange change, ScanJob job, int sstate) {
        // The sink sees the job and the cache status is updated before any listener is called, so
        // both are current when callbacks run.
        handler.onJob(job);
        notifyFileState(change, job);

        synchronized (listeners) {
            int count = listeners.beginBroadcast();
            // Walks indices from count-1 down to 0. A RemoteException from one listener is
            // dropped, so the remaining listeners still receive the call.
            while (count > 0) {
                --count;
                ScanCallback listener = listeners.getBroadcastItem(count);
                try {
                    switch (change) {
                        case STATUS_CHANGE_JOB_STARTED:
                            listener.onJobStarted(job.getType(), job.id);
                            break;
                        case STATUS_CHANGE_JOB_COMPLETED:
                            listener.onJobCompleted(job.getType(), ItemTypes.resultOf(job), job.id);
                            break;
                        case STATUS_CHANGE_FILE_SCAN_STARTED:
                            listener.onFileScanStarted(job.resolvedPath,job.id);
                            break;
                        case STATUS_CHANGE_FILE_SCANNED:
                            listener.onFileScanned(job.resolvedPath, sstate, job.id);
                            break;
                        case STATUS_CHANGE_SCAN_ERROR:
                            listener.onScanError(job.resolvedPath, job.resultCode, job.id);
                            break;
                        case STATUS_CHANGE_FILES_ENUMERATED:
                            listener.onFilesEnumerated((int) job.size, job.id);
                            break;
                        default:
                            break;
                    }
                } catch (RemoteException e) {
                }
            }
            listeners.finishBroadcast();
        }
    }

    protected final void onFileScanned(AppContextHolder.ScanResult result,
                                   ScanJob job) {
        if (job != null) {
            // fileCount is bumped before the notification, so the sink's onJob already sees this
            // file counted.
            job.fileCount++;

            int status = 0;
            // Maps the result to the status sent to listeners, e.g. INFECTED_PUA gives 3 and
            // EXPIRED gives 5; a result not matched keeps 0.
            switch (result) {
                case INFECTED:
                    status = 2;
                    break;
                case INFECTED_PUA:
                    status = 3;
                    break;
                case CLEAN:
                    status = 1;
                    break;
                case CANCELLED:
                    status = 4;
                    break;
                case ERROR:
                case EXPIRED:
                case AUTHENTICATION_ERROR:
                    status = 5;
                    break;
                case UNKNOWN_SKIPPED:
                    status = 6;
            }

            notifyStatus(StatusChange.STATUS_CHANGE_FILE_SCANNED, job, status);
            // Only status 1 (CLEAN) is logged at info level; every other status, including 0, is
            // logged as a warning.
            if (status == 1) {
                Log.info("Ultralight", "File scan done: " + ItemTypes.nameOf(status) + " - Job ID: " + job.id);
            } else {
                Log.warning("Ultralight", "File scan done: " + ItemTypes.nameOf(status) + " - Job ID: " + job.id);
            }
        }
    }

    // infection notification
    final void onInfection(Infection infection, ScanJob job) {
        if (job != null) {
            job.infectionCount++;
            handler.onJob(job);
            // The sink's return value replaces the infection's classification before the ignore
            // check, so listeners and the broadcast get the sink's classification.
            infection.classification = handler.putInfection(infection, job.id);
            // report only if the handler does not ignore it
            long jid = job.id;
            // An ignored infection reaches no listener and no broadcast, but it is still counted
            // and logged below.
            if (handler.isIgnored(infection.classification) == false) {
                // report the infection and invoke shared broadcast if no
                // delivery to listeners was performed
                synchronized (listeners) {
                    // Cleared by the first listener that takes the call without a RemoteException;
                    // stays true when the list is empty or every call fails.
                    boolean broadcast = true;
                    int count = listeners.beginBroadcast();
                    while (count > 0) {
                        --count;
                        ScanCallback listener = listeners.getBroadcastItem(count);
                        try {
                            listener.onInfection(infection, jid);
                            broadcast = false;
                        } catch (RemoteException e) {
                        }
                    }
                    listeners.finishBroadcast();
                    // if clients are not listening, invoke a shared broadcast
                    // receivers need the infection broadcast permission of our app
                    if (broadcast) {
                        Intent intent = new Intent("com.telteno.action.infection");
                        intent.putExtra("com.telteno.extra_infection", infection);
                        // Receivers must hold a permission named after this app's package, e.g.
                        // package a.b needs a.b.permission.infectionbroadcast.
                        String permission = AppContextHolder.getContext().getPackageName() + ".permission.infectionbroadcast";
                        AppContextHolder.getContext().sendBroadcast(intent, permission);
                    }
                }
            }
            // generate log -- always
            String malwareName = infection.name;
            // Only the log text uses the placeholder; infection.name itself stays null.
            if (malwareName == null) {
                malwareName = "(no name available)";
            }
            // Type 1 is logged as malware and type 2 as potentially unwanted; any other value is
            // logged as an unknown type.
            if (infection.type == 1) {
                Log.warning("Ultralight", "Infection found - Malware: " + malwareName + " - Job ID: " + job.id);
            } else if (infection.type == 2) {
                Log.warning("Ultralight", "Infection found - Potentially Unwanted: " + malwareName + " - Job ID: " + job.id);
            } else {
                Log.warning("Ultralight", "Infection found - unknown type: " + malwareName + " - Job ID: " + job.id);
            }
        }
    }

    // scan error notification
    final void onScanError(ScanJob job, int error) {
        // A null job is neither logged nor recorded.
        if (job != null) {
            // log error
            String errorType;
            switch (error) {
                case 0:
                    errorType = "(no error)";
                    break;
                case 100:
                    errorType = "Generic error";
                    break;
                case 101:
                    errorType = "File not found";
                    break;
                case 102:
                    errorType = "Subscription expired";
                    break;
                case 103:
                    errorType = "Cancelled";
                    break;
                case 104:
                    errorType = "Network error";
                    break;
                default:
                    // Codes outside 0 and 100 to 104 are logged as (unknown) but are still stored
                    // in resultCode.
                    errorType = "(unknown)";
            }

            Log.error("Ultralight", "Scan error: " + errorType + " - Job ID: " + job.id);
            // resultCode is set before the notification, so onScanError listeners receive the new
            // code.
            job.resultCode = error;
            notifyStatusChange(StatusChange.STATUS_CHANGE_SCAN_ERROR, job);
        }
    }

    private void notifyFileState(StatusChange change, ScanJob job) {
        int type = job.getType();
        // Only job types 1, 3, 5, 6, 7 and 8 touch the cache, so InstalledAppJob (type 1) does and
        // DirectoryScanJob (type 2) does not.
        if (type == 1 || type == 3 || type == 6 || type == 5 || type == 7 || type == 8) {
            boolean CHANGE_OK = change == StatusChange.STATUS_CHANGE_FILE_SCAN_STARTED || change == StatusChange.STATUS_CHANGE_FILE_SCANNED || change == StatusChange.STATUS_CHANGE_SCAN_ERROR;

            if (CHANGE_OK) {
                // The cache entry is keyed by resolvedPath, the job's current target path.
                handler.setCacheStatus(job.resolvedPath, toFileState(change));
            }
        }
    }

    /**
     * Only the three file-level changes reach here: scan started gives 1, scanned gives 2, error
     * gives 3; any other change would give 0.
     */
    private static int toFileState(StatusChange change) {
        int state = 0;
        switch (change) {
            case STATUS_CHANGE_FILE_SCAN_STARTED:
                state = 1;
                break;
            case STATUS_CHANGE_FILE_SCANNED:
                state = 2;
                break;
            case STATUS_CHANGE_SCAN_ERROR:
                state = 3;
        }
        return state;
    }
}
