/*
 * Base of queued work. Each job has a fixed id and starts QUEUED, and it carries a result code,
 * start and end times and a retry policy that are updated as it runs. Subclasses supply their type
 * code and how they cancel.
 */
package app.core;

/**
 * A unit of work for a {@link BaseHandler}: scan jobs and removal requests.
 */
public abstract class Job {

    public enum JobState { QUEUED, IN_PROGRESS, COMPLETED, CANCELLED }

    public final long id;
    // 0 ok, 100 generic error, 101 not found, 102 expired, 103 cancelled, 104 network error
    public int resultCode;
    public JobState state = JobState.QUEUED;
    public long startTime;
    public long endTime;
    public RetryPolicy retryPolicy = new RetryPolicy();
    // when true, the job stops at its first failing file
    public final boolean stopOnError;

    /**
     * stopOnError defaults to false, so the job keeps going past failing files.
     */
    protected Job(long id) {
        this(id, false);
    }

    protected Job(long id, boolean stopOnError) {
        this.id = id;
        this.stopOnError = stopOnError;
    }

    public abstract int getType();

    public abstract void cancel();
}
