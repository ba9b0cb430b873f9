/*
 * Runs a single worker thread that takes Job objects off a blocking queue. The loop polls first
 * and, only when the queue is empty, marks the handler idle, calls onIdle and blocks in take. For
 * each job it records current and clears cancelled under the monitor, then calls the subclass
 * hooks. cancel uses the same monitor to find the running or queued job.
 */
package app.core;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Runs queued jobs one after another on its own worker thread. Each job goes through onJobStart,
 * runJob and onJobFinish; a running or queued job can be cancelled.
 */
public abstract class BaseHandler {
    protected final HandlerHost host;
    protected final ResultSink sink;
    protected final BlockingQueue<Job> jobs = new LinkedBlockingQueue<>();
    // true while the queue is empty and no job runs
    protected boolean idle = true;

    private final Thread thread;
    private Job current;
    /**
     * Refers only to the running job and is cleared as each job begins.
     */
    private boolean cancelled;

    protected BaseHandler(HandlerHost host, String name, ResultSink sink) {
        this.host = host;
        this.sink = sink;
        this.thread = new Thread(this::loop, name);
        // Runs as a daemon so it does not keep the process alive.
        this.thread.setDaemon(true);
    }

    public final void start() {
        // A thread can start only once; a second call throws IllegalThreadStateException.
        thread.start();
    }

    public final void stop() {
        // The interrupt ends the loop only once take sees it; while jobs are queued, poll keeps
        // returning them, and they may run first.
        thread.interrupt();
    }

    /** Whether the job now running was cancelled. */
    public final synchronized boolean isCancelled() {
        return cancelled;
    }

    /** Cancels the running job of this id, or marks the queued one to end unrun with 103. */
    public final boolean cancel(long id) {
        Job running;
        synchronized (this) {
            // For the running job, the flag and job.cancel() happen under the lock, and
            // onJobCancel runs after the lock is released.
            running = current != null && current.id == id ? current : null;
            if (running != null) {
                cancelled = true;
                running.cancel();
            } else {
                for (Job job : jobs) {
                    if (job.id == id) {
                        // A queued job stays in the queue and gets no onJobCancel; the loop later
                        // skips onJobStart and runJob but still calls onJobFinish, so its 103 code
                        // can be reported.
                        job.state = Job.JobState.CANCELLED;
                        job.resultCode = 103;
                        return true;
                    }
                }
                return false;
            }
        }
        onJobCancel();
        return true;
    }

    private void loop() {
        try {
            while (true) {
                // Polling first means onIdle fires only when the queue is really empty, not
                // between back-to-back jobs.
                Job job = jobs.poll();
                if (job == null) {
                    synchronized (this) {
                        idle = true;
                    }
                    onIdle();
                    job = jobs.take();
                }
                boolean queuedCancel;
                synchronized (this) {
                    current = job;
                    cancelled = false;
                    idle = false;
                    queuedCancel = job.state == Job.JobState.CANCELLED;
                }
                try {
                    if (!queuedCancel) {
                        onJobStart(job);
                        runJob(job);
                    }
                    onJobFinish(job);
                } catch (RuntimeException e) {
                    Log.error("BaseHandler", "Job " + job.id + " failed: " + e);
                }
                synchronized (this) {
                    current = null;
                }
            }
        } catch (InterruptedException e) {
            // stopped
        }
    }

    protected void onJobStart(Job job) {
    }

    protected void runJob(Job job) {
    }

    protected void onJobFinish(Job job) {
    }

    protected void onJobCancel() {
    }

    protected void onIdle() {
    }
}
