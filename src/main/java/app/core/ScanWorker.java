/*
 * Runs scan jobs file by file and reports the outcome of each. runJob resets the per-job cloud
 * state, enumerates the job and passes each target to scanFile. scanFile builds a ScanTarget and
 * ScanRequest, runs the local scanner, and sends inconclusive results to the cloud: the REST
 * CloudScanner when isRestScanAvailable succeeds, otherwise the OnlineScanner. Each file's result
 * goes to the ScanStatusNotifier and ScanHistory, and infections also go to the InfectionLogger. A
 * USE_SKELETON result makes runJob rescan the file as an extracted skeleton and then delete it.
 * submitJob creates and queues jobs, and the lifecycle hooks set job state and stop every scanner
 * on cancel.
 */
package app.core;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.RemoteCallbackList;
import android.text.TextUtils;

import app.core.AppContextHolder.ScanResult;
import app.core.CloudScanner.CloudStatus;
import app.core.Job.JobState;
import app.core.ScanRequest.DetectionSource;
import app.core.ScanRequest.ScanTrigger;
import app.core.ScanRequest.ScanVerdict;
import app.core.ScanStatusNotifier.StatusChange;
import app.core.ScanTarget.TargetType;

import com.telteno.ufo.Infection;
import com.telteno.ufo.doorman.UltralightAuthenticationException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Scanning handler. Runs scan jobs file by file through the
 * {@link LocalScanner} and, where allowed, through the {@link CloudScanner}
 * (REST) or the {@link OnlineScanner}, and reports progress and results
 * through the {@link ScanStatusNotifier}.
 */
public final class ScanWorker extends BaseHandler {

    // -- Injected dependencies -------------------------------------------------
    private final ScanStatusNotifier reporter;
    /**
     * Used for cloud escalation whenever isRestScanAvailable returns false. In that case it also
     * supplies the skeleton config, and onJobCancel closes its connection.
     */
    private final OnlineScanner onlineScanner;
    /**
     * First stage for every non-EICAR file, except precognized targets not marked clean.
     * onJobCancel stops its engine and resets its session buffer.
     */
    private final LocalScanner localScanner;
    /**
     * Every use is guarded by a null check. It brackets each non-empty job with beginJob and
     * endJob and logs each infected file in between.
     */
    private final InfectionLogger infectionLogger;
    /**
     * Its status after each cloud lookup drives serverErrorStreak. It also builds the skeleton
     * config when REST scanning is available.
     */
    private final CloudScanner cloudScanner;
    /**
     * Used only to probe authorization in isRestScanAvailable.
     */
    private final RestClient restClient;

    // -- Cloud error tracking --------------------------------------------------
    /** When true, the idle scan size limit was exceeded and no more
     *  cloud lookups are attempted in the remainder of this job. */
    private boolean sizeLimitHit = false;
    /** Consecutive cloud server errors. From 5 on, cloud lookups are skipped. */
    private int serverErrorStreak;
    /** Accumulated idle scan time, or -1 for jobs that are not idle scans. */
    private long idleScanMillis;
    /** Skeleton extraction config; rebuilt when a scan asks for a skeleton. */
    private String skeletonConfig = null;
    /** The skeleton file of the current re-scan pass; deleted when the pass ends. */
    private File skeletonFile;


    // -- Constructors ----------------------------------------------------------

    private ScanWorker(ScanStatusNotifier rep, HandlerHost host,
                       OnlineScanner os, LocalScanner ls, ResultSink sink,
                       InfectionLogger il, CloudScanner cloud, RestClient rest) {
        // Registers with the base handler under the name "Scanner". The given sink is what
        // submitJob later reaches through the inherited sink field.
        super(host, "Scanner", sink);
        this.reporter = rep;
        this.onlineScanner = os;
        this.localScanner = ls;
        this.infectionLogger = il;
        this.cloudScanner = cloud;
        this.restClient = rest;
    }

    /**
     * Builds every collaborator itself from ServiceLocator.get() and the application context in
     * AppContextHolder. The same sink goes to both the notifier and the base handler.
     */
    public ScanWorker(RemoteCallbackList<ScanCallback> callbacks,
                      HandlerHost host, ResultSink sink) {
        this(new ScanStatusNotifier(callbacks, sink), host,
                new OnlineScanner(ServiceLocator.get()),
                new LocalScanner(new EngineState(ServiceLocator.get())),
                sink,
                new InfectionLogger(AppContextHolder.getContext()),
                new CloudScanner(ServiceLocator.get()),
                ServiceLocator.get());
    }


    // -- Core scanning logic ---------------------------------------------------

    /**
     * Scans a single file target through the local scanner and, when the
     * local result is not conclusive, optionally through the cloud.
     *
     * <p>Files under /system/ and /data/app-private/ are skipped unless
     * {@code ULSETT_a12} is enabled.
     *
     * @param t        the file entry to scan
     * @param job      the enclosing scan job
     * @param cleanup  true for the skeleton re-scan pass after USE_SKELETON
     * @return the final scan result code
     */
    private ScanResult scanFile(ScanJob.ScanTarget t, ScanJob job, boolean cleanup) {
        // A null path yields ERROR with error code 101, and the file is neither scanned nor
        // recorded in history.
        final String filePath = t.path;
        ScanResult result;

        if (filePath == null) {
            reporter.onScanError(job, 101);
            result = ScanResult.ERROR;

        } else {
            // Stays UNKNOWN when a precognized target that is not marked clean skips the local
            // scan.
            result = ScanResult.UNKNOWN;

            // The skeleton pass rescans a file whose start was already announced in the first
            // pass, so it sends no second start notification.
            if (!cleanup) {
                if (job != null) {
                    // Records the current file on the job before listeners hear that a file scan
                    // started.
                    job.resolvedPath = filePath;
                    reporter.notifyStatus(StatusChange.STATUS_CHANGE_FILE_SCAN_STARTED, job, 0);
                }
            }

            // The factory receives the negation of t.isApp. A null target is reported and returned
            // as CLEAN without any scan or ScanHistory record.
            ScanTarget target = ScanTargetFactory.create(
                    new File(filePath), !t.isApp, job.filters);
            if (target == null) {
                reporter.onFileScanned(ScanResult.CLEAN, job);
                result = ScanResult.CLEAN;

            } else {

                // -- Scan request ------------------------------------------------

                ScanTrigger trigger = ScanTrigger.API_CALL;
                // Only dry-run jobs map their type to a trigger. For example, a dry-run job of
                // type 6 gets IDLE, while a type-8 job or any non-dry-run job keeps API_CALL.
                if (job.dryRun) {
                    final int jtype = job.getType();
                    if (jtype == 6)            trigger = ScanTrigger.IDLE;
                    else if (jtype == 2)       trigger = ScanTrigger.MEMCARD_INSERTED;
                    else if (jtype == 1)       trigger = ScanTrigger.ON_INSTALL;
                    else if (jtype == 7)       trigger = ScanTrigger.BOOT_SCAN;
                }
                // The scanners fill this request with verdict, source and cloudId, and it is
                // recorded in ScanHistory once the file is done.
                ScanRequest request = new ScanRequest(trigger);

                final TargetType type = target.getType();
                Infection infection;

                // EICAR targets bypass hashing, the system path guard, both cancellation checks
                // and all scanners. The result is fixed at INFECTED.
                if (type == TargetType.EICAR) {

                    // -- EICAR test file -------------------------------------

                    infection = new Infection(filePath, "EICAR", t.isApp);
                    infection.detection = "EICAR-AV-Test";
                    infection.type = 1;
                    result = ScanResult.INFECTED;
                    request.verdict = ScanVerdict.MALWARE;
                    request.source = DetectionSource.CACHE_DETECTION;

                } else {

                    // -- Normal file scan ------------------------------------

                    String sha1 = target.getSha1();
                    // The placeholder is used only in the log line below. The target's own cache
                    // stays null, so a later getSha1 call hashes the file again.
                    if (sha1 == null) {
                        sha1 = "sha unknown";
                    }

                    String packageName = null;
                    final Settings settings = Settings.getInstance();

                    // -- Skeleton extraction (USE_SKELETON re-scan pass) ------

                    if (cleanup) {
                        // Reached only when runJob left skeletonConfig null, which means the
                        // scanner's buildSkeleton returned null. Once built here, the string is
                        // kept for later files.
                        if (skeletonConfig == null) {
                            skeletonConfig = "{\"APK\": {"
                                    + "\"include\": ["
                                    + "{\"file\": \"classes.dex\"},"
                                    + "{\"file\": \"AndroidManifest.xml\"}, "
                                    + "{\"file\": \"resources.arsc\"}, "
                                    + "{\"dir\": \"META-INF/\"}, "
                                    + "{\"preview\": 150000, \"dir\": \"lib/\"}, "
                                    + "{\"dir\": \"res/\", \"preview\": 512}, "
                                    + "{\"dir\": \"assets/\", \"preview\": 512}"
                                    + "],"
                                    + "\"add\": [{\"file\": \"_FS_SKELETON_FILE_\"}]}}";
                        }

                        // The field keeps the file so runJob can delete it after this pass. A
                        // failed extraction sets the field to null and returns ERROR before any
                        // report or history record.
                        skeletonFile = ApkExtractor.extract(target, skeletonConfig);
                        if (skeletonFile == null) {
                            return ScanResult.ERROR;
                        }
                        // The original file's hashes and size are read before target is replaced,
                        // so the ExtractedTarget carries them into the skeleton scan.
                        String originalSha1 = target.getSha1();
                        String originalSha256 = target.getSha256();
                        long originalSize = target.getSize();
                        target = new ExtractedTarget(skeletonFile, originalSha1, originalSha256, originalSize);
                    }

                    Log.log("Ultralight", "Scanning file: " + filePath + " (" + sha1
                            + ") - Job ID: " + job.id);

                    // The package name goes into the Infection record below. For precognized
                    // targets, the request carries the target's cloudId instead.
                    if (type == TargetType.APK) {
                        packageName = ((ApkTarget) target).getPackageName();

                    } else if (type == TargetType.ONLINE_PRECOGNIZED) {
                        request.cloudId = ((OnlineTarget) target).cloudId;
                    }

                    // -- System path guard -------------------------------

                    final boolean isSystemPath = filePath.startsWith("/system/")
                            || filePath.startsWith("/data/app-private/");

                    // ULSETT_a12 allows scanning of files in the system directories.

                    if (!settings.isEnabled("ULSETT_a12") && isSystemPath) {
                        // Skipped system files are reported, but the early return means they are
                        // not recorded in ScanHistory.
                        reporter.onFileScanned(ScanResult.UNKNOWN_SKIPPED, job);
                        return ScanResult.UNKNOWN_SKIPPED;
                    }

                    // -- Build infection tracking record -----------------

                    infection = new Infection(filePath, packageName, t.isApp);

                    // -- Cancellation check ------------------------------

                    synchronized (this) {
                        // Checks both the handler's flag and the job's own state under the handler
                        // lock before any scanner work begins.
                        if (isCancelled() || job.state == JobState.CANCELLED) {
                            return ScanResult.CANCELLED;
                        }
                    }

                    // -- Local scan --------------------------------------

                    final RetryPolicy retry = job.retryPolicy;
                    // A precognized target runs the local scan only when it is marked
                    // precognizedClean. Every other target type always runs it.
                    boolean tc;

                    final boolean isPrecog = (type == TargetType.ONLINE_PRECOGNIZED);
                    if (isPrecog) {
                        tc = ((OnlineTarget) target).precognizedClean;
                    } else {
                        tc = true;
                    }

                    // The local scanner fills in result, infection and request. The request is
                    // then forwarded to the engine's event sink when that sink is a ScanEventSink.
                    if (tc) {
                        result = localScanner.scan(target, infection, retry, request);
                        final EngineState es = localScanner.engine;
                        if (es.eventSink instanceof ScanEventSink) {
                            ((ScanEventSink) es.eventSink).onRequest(request);
                        }
                    }

                    // -- Early exit checks (before cloud) ----------------

                    if (result == ScanResult.EXPIRED) {
                        // A local EXPIRED result reports error 102, is recorded in history and
                        // ends this file. runJob then stops the job with result code 102.
                        reporter.onScanError(job, 102);
                        ScanHistory.getInstance(
                                AppContextHolder.getContext()).record(request);
                        return ScanResult.EXPIRED;
                    }

                    // Returns without a history record; runJob turns this result into job result
                    // code 104.
                    if (result == ScanResult.ERROR_NO_NETWORK) {
                        reporter.onScanError(job, 104);
                        return result;
                    }

                    // -- Precognized lookup flag -------------------------

                    boolean lookupAllowed;
                    // For a precognized target that needs no cloud lookup, an UNKNOWN result is
                    // promoted to CLEAN. This includes the case where the local scan was skipped.
                    if (isPrecog) {
                        lookupAllowed = ((OnlineTarget) target).cloudLookupNeeded;
                        if (!lookupAllowed && result == ScanResult.UNKNOWN) {
                            result = ScanResult.CLEAN;
                        }
                    } else {
                        lookupAllowed = true;
                    }

                    // -- Cloud escalation --------------------------------

                    if (lookupAllowed
                            && (result == ScanResult.UNKNOWN
                            || result == ScanResult.ERROR
                            || result == ScanResult.UNKNOWN_PARTIAL
                            || result == ScanResult.AUTHENTICATION_ERROR)) {

                        /*
                         * Cloud scan allowed when ALL of:
                         * 1. Online lookups enabled (ULSETT_z1)
                         * 2. Size limit not reached (sizeLimitHit)
                         * 3. Fewer than 5 consecutive server errors
                         */
                        final boolean sb =
                                settings.isEnabled("ULSETT_z1")
                                        && !sizeLimitHit
                                        && serverErrorStreak < 5;

                        // After five SERVER_ERROR statuses in a row, serverErrorStreak is 5, so
                        // every later file in the job skips the cloud until runJob resets the
                        // count.
                        if (sb) {

                            // Check cancellation again before network call

                            synchronized (this) {
                                // Repeats the cancellation check because the local scan may have
                                // taken time since the first check.
                                if (isCancelled() || job.state == JobState.CANCELLED) {
                                    return ScanResult.CANCELLED;
                                }
                            }

                            // REST scan when authorized, otherwise the online scanner

                            if (isRestScanAvailable()) {
                                // Passes the ULSETT_a4 setting and the accumulated idleScanMillis.
                                // For idle jobs each call's lastDurationMs is added, e.g. 0 + 1200
                                // + 800 gives 2000 after two lookups; other jobs keep -1.
                                result = cloudScanner.scan(target, infection, retry,
                                        settings.isEnabled("ULSETT_a4"),
                                        request, idleScanMillis);
                                if (job.getType() == 6) {
                                    idleScanMillis += cloudScanner.lastDurationMs;
                                }
                                if (cloudScanner.eventSink instanceof ScanEventSink) {
                                    ((ScanEventSink) cloudScanner.eventSink).onRequest(request);
                                }
                            } else {
                                // Same contract as the REST path: identical arguments, idle-time
                                // accumulation and event-sink forwarding, using the online
                                // scanner.
                                result = onlineScanner.scan(target, infection, retry,
                                        settings.isEnabled("ULSETT_a4"),
                                        request, idleScanMillis);
                                if (job.getType() == 6) {
                                    idleScanMillis += onlineScanner.lastDurationMs;
                                }
                                if (onlineScanner.eventSink instanceof ScanEventSink) {
                                    ((ScanEventSink) onlineScanner.eventSink).onRequest(request);
                                }
                            }

                            // Post-cloud error handling

                            if (result == ScanResult.EXPIRED) {
                                // EXPIRED, ERROR and AUTHENTICATION_ERROR are reported as 102, 100
                                // and 104. A size-limit result is not reported; it only disables
                                // cloud lookups for the remaining files of this job.
                                reporter.onScanError(job, 102);
                            } else if (result == ScanResult.ERROR) {
                                reporter.onScanError(job, 100);
                            } else if (result == ScanResult.AUTHENTICATION_ERROR) {
                                reporter.onScanError(job, 104);
                            } else if (result == ScanResult.IDLE_SCAN_SIZE_LIMIT_EXCEEDED) {
                                sizeLimitHit = true;
                            }

                            // Track consecutive errors

                            if (cloudScanner.status == CloudStatus.SERVER_ERROR) {
                                // The streak reads cloudScanner.status whichever scanner ran. Any
                                // other status resets it to 0, so only consecutive errors count
                                // toward the limit of five.
                                serverErrorStreak++;
                            } else {
                                serverErrorStreak = 0;
                            }

                        } else {
                            // Cloud scan not allowed

                            Log.log("Ultralight", "sb: false - Job ID: " + job.id);
                            // With the cloud disabled, a local ERROR is still reported as 100, and
                            // the inconclusive result is kept as the file's result.
                            if (result == ScanResult.ERROR) {
                                reporter.onScanError(job, 100);
                            } else if (result == ScanResult.ERROR_NO_NETWORK) {
                                reporter.onScanError(job, 104);
                            }
                        }
                    }
                }

                // -- Record scan in history ----------------------------------

                ScanHistory.getInstance(
                        AppContextHolder.getContext()).record(request);

                // -- Report results ------------------------------------------

                if (result == ScanResult.INFECTED
                        || result == ScanResult.INFECTED_PUA) {
                    // INFECTED and INFECTED_PUA, including EICAR files, are sent to listeners.
                    // When a logger exists, they are also logged with the job id, target and
                    // filled request.
                    reporter.onInfection(infection, job);
                    if (infectionLogger != null) {
                        infectionLogger.logInfection(
                                job.id, infection, target, request);
                    }
                }

                // USE_SKELETON is not reported as a file result, because runJob follows it with a
                // skeleton pass for the same file.
                if (result != ScanResult.USE_SKELETON) {
                    reporter.onFileScanned(result, job);
                }

                // Final cancellation check

                if (isCancelled() || job.state == JobState.CANCELLED) {
                    // A cancellation during the scan replaces the already-reported result, so
                    // runJob ends the job with code 103.
                    result = ScanResult.CANCELLED;
                }
            }
        }
        return result;
    }


    // -- Job lifecycle hooks ---------------------------------------------------

    /** Transitions job to IN_PROGRESS and notifies the listeners. */
    @Override
    protected final void onJobStart(Job job) {
        // A null job passes the cast and skips all updates.
        final ScanJob scanJob = (ScanJob) job;
        if (scanJob != null) {
            scanJob.state = JobState.IN_PROGRESS;
            // Together with endTime from onJobFinish, this brackets the job in wall-clock
            // milliseconds.
            scanJob.startTime = System.currentTimeMillis();
            reporter.notifyStatus(StatusChange.STATUS_CHANGE_JOB_STARTED, scanJob, 0);
        }
    }

    /** Transitions job to COMPLETED and notifies the listeners. Jobs that
     *  ended with result code 0 or 101 are handed to the result sink. */
    @Override
    protected final void onJobFinish(Job job) {
        final ScanJob scanJob = (ScanJob) job;
        if (scanJob != null) {
            scanJob.state = JobState.COMPLETED;
            scanJob.endTime = System.currentTimeMillis();
            // Result codes 0 and 101 first remove the job from the notifier's handler via
            // removeByIds. Listeners then receive the completed status for every job.
            final int code = scanJob.resultCode;
            if (code == 0 || code == 101) {
                reporter.handler.removeByIds(scanJob);
            }
            reporter.notifyStatus(StatusChange.STATUS_CHANGE_JOB_COMPLETED, scanJob, 0);
        }

        // For job types 6 and 8 that were not cancelled, store the scan time

        final int t = job.getType();
        // Per submitJob, type 6 is an IdleScanJob and type 8 a MemcardJob. A job ended by
        // cancellation, code 103, leaves the stored ULSETT_z17 time unchanged.
        final boolean bs = t == 6 || t == 8;
        if (bs && job.resultCode != 103) {
            Settings.getInstance().put("ULSETT_z17", System.currentTimeMillis());
        }
    }

    /**
     * Main scan execution. Enumerates files from the job and scans each one
     * via {@link #scanFile}.
     *
     * <p>On a USE_SKELETON result the skeleton config is rebuilt and the
     * file is scanned again as a skeleton.
     *
     * <p>Error policy: if {@code stopOnError} is true, the job stops on
     * the first error.
     */
    @Override
    protected final void runJob(Job j) {
        final ScanJob job = (ScanJob) j;

        // Reset per-job state
        idleScanMillis = job.getType() == 6 ? 0 : -1;
        // Cloud error state is per job, so a size-limit hit or error streak from the previous job
        // does not carry over. skeletonConfig and skeletonFile are not reset here.
        sizeLimitHit = false;
        serverErrorStreak = 0;

        // Enumerate files

        if (!job.execute()) {
            // When enumeration fails, the job's own code is reported, or 100 if the job left it at
            // 0. No file is scanned.
            int error = job.resultCode;
            if (error == 0) {
                error = 100;
            }
            reporter.onScanError(job, error);
        } else {
            if (job != null) {
                reporter.notifyStatus(StatusChange.STATUS_CHANGE_FILES_ENUMERATED, job, 0);
            }

            // An empty job has already reported FILES_ENUMERATED, but it skips the logger
            // bracketing and the file loop.
            if (job.size != 0) {
                if (infectionLogger != null) {
                    infectionLogger.beginJob(job.id);
                }

                // Iterate all enumerated files

                ScanJob.ScanTarget t = null;
                // Each target is handed out once, and null ends the loop normally.
                while ((t = job.nextTarget()) != null) {

                    // First pass for every file; only USE_SKELETON leads to a second, skeleton
                    // pass below.
                    final ScanResult result = scanFile(t, job, false);

                    // Abort conditions

                    if (result == ScanResult.CANCELLED) {
                        // Cancellation ends the loop with result code 103, which onJobFinish
                        // checks before storing ULSETT_z17.
                        job.resultCode = 103;
                        break;
                    }

                    // With stopOnError false, a failed file is passed over and the loop moves on.
                    // In both cases resultCode is left unchanged here.
                    if (result == ScanResult.ERROR && job.stopOnError) {
                        break;
                    }

                    if (result == ScanResult.EXPIRED) {
                        job.resultCode = 102;
                        break;
                    }

                    // Both results end the job with code 104, the same code scanFile reported for
                    // the file.
                    if (result == ScanResult.AUTHENTICATION_ERROR
                            || result == ScanResult.ERROR_NO_NETWORK) {
                        job.resultCode = 104;
                        break;
                    }

                    // USE_SKELETON: rebuild the skeleton config and scan again

                    if (result == ScanResult.USE_SKELETON) {
                        // The config comes from the same scanner kind that scanFile will pick for
                        // the skeleton pass. Whatever that pass returns, the loop continues with
                        // the next file.
                        if (isRestScanAvailable()) {
                            skeletonConfig = cloudScanner.buildSkeleton();
                        } else {
                            skeletonConfig = onlineScanner
                                    .buildSkeleton(Settings.getInstance());
                        }
                        scanFile(t, job, true);
                        // A failed extraction leaves the field null, so only a skeleton file
                        // created in this pass is deleted.
                        if (skeletonFile != null) {
                            skeletonFile.delete();
                        }
                    }

                    // Reset retry budget for next file

                    job.retryPolicy = new RetryPolicy();
                }

                // Runs after the loop ends normally or through any break, so each beginJob gets a
                // matching endJob.
                if (infectionLogger != null) {
                    infectionLogger.endJob(job.id);
                }
            }
        }
    }

    /**
     * Cancellation handler. Stops the local scanner and its engine, closes
     * the online scanner's connection and stops the cloud scanner.
     */
    @Override
    protected final void onJobCancel() {
        // The local scanner's cancel flag is set first. Its engine is then stopped while the
        // scanner and engine locks are held, and its session buffer is reset.
        final LocalScanner ls = localScanner;
        ls.setCancelled(true);
        synchronized (ls) {
            final EngineState engine = ls.engine;
            synchronized (engine) {
                // stopped is set under the engine lock before the engine's worker and event sink
                // are stopped.
                engine.stopped = true;
                synchronized (engine) {
                    if (engine.worker != null) {
                        engine.worker.stop();
                    }
                }
                if (engine.eventSink != null) {
                    engine.eventSink.stop();
                }
            }
            if (ls.session != null) {
                ls.session.buffer.reset();
            }
        }

        final OnlineScanner os = onlineScanner;
        final OnlineConnection connection = os.connection;
        // The closed flag is set and the connection is closed while its lock is held, so no other
        // holder of that lock sees the connection half-closed.
        synchronized (connection) {
            connection.closed = true;
            connection.close();
        }
        if (os.session != null) {
            os.session.buffer.reset();
        }
        if (os.eventSink != null) {
            os.eventSink.stop();
        }
        // The online scanner is marked cancelled after its connection, session buffer and event
        // sink are dealt with. The cloud scanner is stopped last.
        os.cancelled = true;

        cloudScanner.stop();
    }


    // -- Job submission --------------------------------------------------------

    /**
     * Creates and enqueues a new scan job of the given type.
     *
     * <p>When {@code ULSETT_a13} is enabled, job types 1, 3, 5, 6, 7 and 8
     * start a background thread that reports the packages of the job to
     * the sink.
     *
     * @return the job id, or 0 if no job was created
     */
    public final long submitJob(int type, String source, boolean full,
                                boolean cnp, boolean pathPrepend,
                                List<ScanFilter> filters) {
        long result;
        // Types 1 and 2 require a source. Without one, 0 is returned before the sink is touched.
        if ((type == 2 || type == 1) && source == null) {
            result = 0;
        } else {
            // The sink assigns the job id, and an id of zero or below makes the method return 0.
            final long jid = sink.addItem(type, source, full, pathPrepend);
            if (jid <= 0) {
                result = 0;
            } else {
                Job created = null;
                // The job type picks the job class. Any type outside 1 to 8 leaves created null,
                // so the method returns 0.
                switch (type) {
                    case 1:
                        created = new InstalledAppJob(jid, source, cnp);
                        break;
                    case 2:
                        created = new DirectoryScanJob(jid, source, full, cnp, filters);
                        break;
                    case 3:
                        created = new InstalledPackagesJob(jid, cnp);
                        break;
                    case 4:
                        created = new DirectoryJob(jid, full, filters);
                        break;
                    case 5:
                        created = new PackageSetJob(jid, full, filters);
                        break;
                    case 6:
                        created = new IdleScanJob(jid);
                        break;
                    case 7:
                        created = new BootScanJob(jid, full, filters);
                        break;
                    case 8:
                        created = new MemcardJob(jid, full, filters);
                        break;
                    default:
                        break;
                }
                if (created == null) {
                    result = 0;
                } else {
                    ((ScanJob) created).pathList = sink.getActiveIds();

                    // Pre-scan: for package-based jobs, look up the packages
                    // in a background thread and report them to the sink.

                    if (Settings.getInstance().isEnabled("ULSETT_a13")) {
                        final int ftype = created.getType();
                        // Types 2 and 4 are left out, so those jobs never start the package
                        // thread.
                        final boolean isPackageType = ftype == 1
                                || ftype == 3
                                || ftype == 6
                                || ftype == 5
                                || ftype == 7
                                || ftype == 8;
                        if (isPackageType) {
                            final Job finalCreated = created;
                            // The thread runs alongside the queued scan, and submitJob does not
                            // wait for it.
                            new Thread() {
                                @Override
                                public final void run() {
                                    // Captured before any cache entry is written, and passed to
                                    // sink.deleteOlderThan after the loop.
                                    final long startTime = System.currentTimeMillis();

                                    // Collect package names from the job

                                    final Job j = finalCreated;
                                    final int tp = j.getType();
                                    List<String> packageNames = new ArrayList<String>();

                                    // Type 1 yields one package. Types 3 and 6 are read as
                                    // InstalledPackagesJob, and types 5, 7 and 8 as PackageSetJob
                                    // through packageSource.
                                    if (tp == 1) {
                                        packageNames.add(((InstalledAppJob) j).packageName);
                                    } else if (tp == 3 || tp == 6) {
                                        packageNames = ((InstalledPackagesJob) j).getPackageNames();
                                    } else if (tp == 5 || tp == 7 || tp == 8) {
                                        packageNames = ((PackageSetJob) j).packageSource.list();
                                    }

                                    if (packageNames != null && !packageNames.isEmpty()) {
                                        final PackageManager pm = AppContextHolder.getContext().getPackageManager();
                                        if (pm != null) {
                                            for (String pkg : packageNames) {
                                                PackageInfo pi = null;
                                                try {
                                                    // Packages the PackageManager no longer knows are
                                                    // skipped and get no cache entry.
                                                    pi = pm.getPackageInfo(pkg, 0);
                                                } catch (PackageManager.NameNotFoundException nnfe) {
                                                    continue;
                                                }

                                                final String apkPath = pi.applicationInfo.publicSourceDir;
                                                final String packageLabel = PackageInfoUtil.getAppLabel(
                                                        AppContextHolder.getContext().getPackageManager(), pi);
                                                // An empty label falls back to the last path
                                                // segment, e.g. "/data/app/example/base.apk" gives
                                                // "base.apk".
                                                final String displayLabel = TextUtils.isEmpty(packageLabel)
                                                        ? apkPath.split("/")[apkPath.split("/").length - 1]
                                                        : packageLabel;

                                                // Takes the later of the two times. firstInstallTime
                                                // 1000 and lastUpdateTime 5000 give 5000, while
                                                // equal times give firstInstallTime.
                                                final long lastModified =
                                                        pi.lastUpdateTime > pi.firstInstallTime
                                                                ? pi.lastUpdateTime : pi.firstInstallTime;

                                                boolean isInstalled = pi.firstInstallTime > 0L;

                                                boolean isSystem = PackageInfoUtil.isSystemApp(pi);

                                                // Initially removable only when the application's
                                                // flags include FLAG_EXTERNAL_STORAGE.
                                                boolean isRemovable = (pi.applicationInfo.flags
                                                        & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0;

                                                // Otherwise an APK under the external storage root counts as removable

                                                if (!isInstalled && !isRemovable && !isSystem) {
                                                    String cardRoot = Environment.getExternalStorageDirectory()
                                                            .getAbsolutePath();
                                                    // Both strings must be non-empty for the prefix
                                                    // test; otherwise isRemovable stays false.
                                                    if (!TextUtils.isEmpty(cardRoot) && !TextUtils.isEmpty(apkPath)) {
                                                        isRemovable = apkPath.startsWith(cardRoot);
                                                    }
                                                }

                                                boolean isLaunchable = PackageInfoUtil.isLaunchable(AppContextHolder.getContext().getPackageManager(), pi.packageName);

                                                // Writes one entry per package found, keyed by
                                                // package name.
                                                sink.putCacheEntry(pkg, apkPath, displayLabel,
                                                        lastModified, isRemovable, isInstalled, isSystem, isLaunchable);
                                            }

                                            // Report the enumeration start time for job types 3, 6 and 8
                                            if (ftype == 3
                                                    || ftype == 6
                                                    || ftype == 8) {
                                                // Reached only with a non-null PackageManager and a
                                                // non-empty package list, after every entry has been
                                                // put.
                                                sink.deleteOlderThan(startTime);
                                            }
                                        }
                                    }
                                }
                            }.start();
                        }
                    }
                    // The job is queued after the package thread, if any, has started. idle is
                    // then cleared under the handler lock.
                    jobs.add(created);
                    synchronized (this) {
                        idle = false;
                    }
                    // The sink is told about the job only after it has been queued.
                    sink.onJob((ScanJob) created);
                    result = jid;
                }
            }
        }
        return result;
    }


    // -- Helpers ---------------------------------------------------------------

    /**
     * Checks whether the REST scan API can be used by authorizing the
     * "scan" action for "fso_rest".
     */

    private boolean isRestScanAvailable() {
        // Authorizes afresh on every call, once per cloud escalation and once per skeleton config
        // choice. Any exception returns false, which sends the caller to the online scanner.
        try {
            restClient.authorize("scan", "fso_rest");
            return true;
        } catch (UltralightAuthenticationException e) {
            // Auth failure — REST scan not available

        } catch (Exception t) {
            // Unexpected error — do not crash the caller
        }
        return false;
    }
}
