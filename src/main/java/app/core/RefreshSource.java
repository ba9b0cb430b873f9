/*
 * Tells all registered listeners to reload the doorman services, either at once through
 * notifyDoormanRefresh or later through a single timer. At most one refresh is pending at a time,
 * and scheduling a new one replaces it.
 */
package app.core;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Tells its listeners that the doorman services must be loaded again.
 */
public final class RefreshSource {

    /** Reloads the doorman services. */
    public interface Listener {
        void onDoormanRefresh();
    }

    /**
     * Iteration works on a snapshot, so a listener added while a notification is running is not
     * called in that pass.
     */
    private static final List<Listener> listeners = new CopyOnWriteArrayList<>();
    /**
     * One daemon thread runs every scheduled refresh and does not keep the process alive.
     */
    private static final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(task -> {
        Thread thread = new Thread(task, "doorman-refresh");
        thread.setDaemon(true);
        return thread;
    });
    private static ScheduledFuture<?> scheduled;

    public static void addListener(Listener listener) {
        listeners.add(listener);
    }

    /**
     * Listeners run on the caller's thread, or on the timer thread when this is called by a
     * schedule.
     */
    public static void notifyDoormanRefresh() {
        for (Listener listener : listeners) {
            listener.onDoormanRefresh();
        }
    }

    /** One refresh when the lifetime runs out, in place of one asked for before; none without one. */
    public static synchronized void scheduleRefresh(int ttlSeconds) {
        // cancel(false) stops a pending refresh but lets one that is already running finish.
        if (scheduled != null) {
            scheduled.cancel(false);
        }
        // For example, scheduleRefresh(300) followed by scheduleRefresh(60) leaves only the 60
        // second refresh; a value of 0 or less cancels and schedules nothing.
        scheduled = ttlSeconds <= 0 ? null
                : timer.schedule(RefreshSource::notifyDoormanRefresh, ttlSeconds, TimeUnit.SECONDS);
    }
}
