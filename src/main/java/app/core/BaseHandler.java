package app.core;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Runs queued jobs one after another on its own worker thread. Each job goes through onJobStart,
 * runJob and onJobFinish; a running job can be cancelled.
 */
public abstract class BaseHandler {
    protected final HandlerHost host;
    protected final ResultSink sink;
    protected final BlockingQueue<Job> jobs = new LinkedBlockingQueue<>();
    // true while the queue is empty and no job runs
    protected boolean idle = true;

    private final Thread thread;
    private Job current;
    private boolean cancelled;

    protected BaseHandler(HandlerHost host, String name, ResultSink sink) {
        this.host = host;
        this.sink = sink;
        this.thread = new Thread(this::loop, name);
        this.thread.setDaemon(true);
    }

    public final void start() {
        thread.start();
    }

    public final void stop() {
        thread.interrupt();
    }

    /** Whether the job now running was cancelled. */
    public final synchronized boolean isCancelled() {
        return cancelled;
    }

    /** Cancels the running job of this id, or drops it from the queue. */
    public final boolean cancel(long id) {
        Job running;
        synchronized (this) {
            running = current != null && current.id == id ? current : null;
            if (running != null) {
                cancelled = true;
                running.cancel();
            }
        }
        if (running != null) {
            onJobCancel();
            return true;
        }
        return jobs.removeIf(job -> job.id == id);
    }

    private void loop() {
        try {
            while (true) {
                Job job = jobs.poll();
                if (job == null) {
                    synchronized (this) {
                        idle = true;
                    }
                    onIdle();
                    job = jobs.take();
                }
                synchronized (this) {
                    current = job;
                    cancelled = false;
                    idle = false;
                }
                try {
                    onJobStart(job);
                    runJob(job);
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
