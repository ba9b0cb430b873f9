/*
 * Runs one file through the local engine. It resets the cancel flag and the engine's stop state,
 * checks that the file is readable, and asks the engine worker for a verdict on the file's SHA-1.
 * The verdict letter is then mapped to a ScanResult, and the infection and request are filled in.
 * A cancel from another thread shows up through the volatile flag or the engine's stopped flag.
 */
package app.core;

import app.core.AppContextHolder.ScanResult;
import app.core.ScanRequest.DetectionSource;
import app.core.ScanRequest.ScanVerdict;

import com.telteno.ufo.Infection;

/**
 * Scans a file with the local antivirus engine.
 */
public final class LocalScanner {
    public final EngineState engine;
    ScanSession session;
    private volatile boolean cancelled;

    public LocalScanner(EngineState engine) {
        this.engine = engine;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    public ScanResult scan(ScanTarget target, Infection infection, RetryPolicy retry, ScanRequest request) {
        // Both locks are held while the flags are cleared, so a cancel or stop left over from an
        // earlier scan doesn't abort this one.
        synchronized (this) {
            cancelled = false;
            synchronized (engine) {
                engine.stopped = false;
                engine.eventSink.restart();
            }
        }
        if (!target.isReadableFile()) {
            return ScanResult.ERROR;
        }
        AvEngine.Verdict verdict = engine.worker.scan(target.getSha1());
        // Checked after the worker returns, so a cancel made during the lookup throws away its
        // verdict.
        if (cancelled || engine.stopped) {
            return ScanResult.CANCELLED;
        }
        if (verdict == null) {
            return ScanResult.UNKNOWN;
        }
        // The source is set for every verdict the engine returns, including E and N, which fill in
        // nothing else.
        request.source = DetectionSource.LOCAL;
        switch (verdict.kind) {
            case 'M':
            case 'P':
                // M gives infection type 1 and verdict MALWARE; P gives type 2 and verdict PUA.
                boolean pua = verdict.kind == 'P';
                infection.detection = verdict.name;
                infection.type = pua ? 2 : 1;
                request.verdict = pua ? ScanVerdict.PUA : ScanVerdict.MALWARE;
                return pua ? ScanResult.INFECTED_PUA : ScanResult.INFECTED;
            case 'C':
                request.verdict = ScanVerdict.CLEAN;
                return ScanResult.CLEAN;
            case 'E':
                return ScanResult.EXPIRED;
            case 'N':
                return ScanResult.ERROR_NO_NETWORK;
            default:
                return ScanResult.UNKNOWN;
        }
    }
}
