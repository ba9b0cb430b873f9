/*
 * Keeps the current protection-service state and tells listeners about changes. setState stores
 * the state at once, then posts one notification to the main thread. The error is passed only to
 * listeners and is not stored, so getState returns only the state.
 */
package app.core;

import android.os.Handler;
import android.os.Looper;

import com.telteno.ms.settings.ServiceState;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The state of the protection service, and who is told of its changes.
 */
public final class ServiceStateManager {

    /** Told of each state change, on the main thread. */
    public interface Listener {
        void onServiceStateChanged(ServiceState state, ServiceError error);
    }

    private static final ServiceStateManager INSTANCE = new ServiceStateManager();

    /**
     * A listener removed after a post was made may still get that pending notification.
     */
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    /**
     * STARTING until the first setState.
     */
    private volatile ServiceState state = ServiceState.STARTING;

    public static ServiceStateManager getInstance() {
        return INSTANCE;
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    public ServiceState getState() {
        return state;
    }

    public void setState(ServiceState newState, ServiceError newError) {
        state = newState;
        // Listeners get the values passed to this call, even if a later call has changed the state
        // by the time they run.
        new Handler(Looper.getMainLooper()).post(() -> {
            for (Listener listener : listeners) {
                listener.onServiceStateChanged(newState, newError);
            }
        });
    }
}
