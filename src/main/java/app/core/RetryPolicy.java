/*
 * Paces a bounded series of timed waits on a two-party CyclicBarrier. Each waitForBarrier call
 * uses a one-shot timeoutMs set by the caller, or else takes the next entry of the timeout table
 * and uses up one attempt. Once both are exhausted it returns false without waiting.
 */
package app.core;

import java.util.concurrent.BrokenBarrierException;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Class holding information about a particular # of retries.
 */
public final class RetryPolicy {
    private static final int[] TIMEOUTS = {5 * 1000, 10 * 1000};

    public final int[] timeouts;
    public final CyclicBarrier barrier;
    public int attemptsLeft;
    public long timeoutMs;

    public RetryPolicy() {
        timeouts = TIMEOUTS;
        barrier = new CyclicBarrier(2);
        barrier.reset();
        attemptsLeft = timeouts.length;
    }

    public RetryPolicy(int[] timeouts) {
        this.timeouts = timeouts;
        barrier = new CyclicBarrier(2);
        barrier.reset();
        attemptsLeft = this.timeouts.length;
    }

    public final boolean waitForBarrier() {
        if (attemptsLeft <= 0 && timeoutMs <= 0) {
            return false;
        }

        long waitMs = timeoutMs;
        if (waitMs <= 0) {
            // With the default table, attemptsLeft 2 picks timeouts[0] (5000 ms), then
            // attemptsLeft 1 picks timeouts[1] (10000 ms).
            waitMs = timeouts[timeouts.length - attemptsLeft];
            attemptsLeft--;
        }

        boolean failed = false;
        try {
            barrier.await(waitMs, TimeUnit.MILLISECONDS);
        } catch (InterruptedException | BrokenBarrierException e) {
            failed = true;
        } catch (TimeoutException e) {
            // A timeout still returns true after the barrier is reset; only interruption or a
            // broken barrier returns false.
            barrier.reset();
        }

        // Cleared so a caller-set timeout applies to one wait only.
        timeoutMs = 0;
        return !failed;
    }
}
