/*
 * Writes a log line at the start and end of each scan job and one for each infection found. Each
 * infection is also counted in the engine's shared scan statistics, either as PUA or as an
 * infection.
 */
package app.core;

import android.content.Context;

import com.telteno.ufo.Infection;

/**
 * Logs the infections of each scan job and counts them in the engine's statistics.
 */
public final class InfectionLogger {
    private final Context context;

    public InfectionLogger(Context context) {
        this.context = context;
    }

    public void beginJob(long jobId) {
        Log.info("Infections", "Job " + jobId + " started");
    }

    public void endJob(long jobId) {
        Log.info("Infections", "Job " + jobId + " ended");
    }

    public void logInfection(long jobId, Infection infection, ScanTarget target, ScanRequest request) {
        ScanStatistics statistics = EngineState.getInstance().scanStatistics;
        // The shared statistics object is locked so that concurrent jobs don't lose increments.
        // Type 2, which LocalScanner sets for PUA, counts as PUA, and any other type counts as an
        // infection.
        synchronized (statistics) {
            if (infection.type == 2) {
                statistics.puaCount++;
            } else {
                statistics.infectionCount++;
            }
        }
        Log.warning("Infections", "Job " + jobId + ": " + infection.detection + " in "
                + target.getPath() + " (" + request.source + ")");
    }
}
