package app.core;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells its listeners that the doorman services must be loaded again.
 */
public final class RefreshSource {

    /** Reloads the doorman services. */
    public interface Listener {
        void onDoormanRefresh();
    }

    private static final List<Listener> listeners = new CopyOnWriteArrayList<>();

    public static void addListener(Listener listener) {
        listeners.add(listener);
    }

    public static void notifyDoormanRefresh() {
        for (Listener listener : listeners) {
            listener.onDoormanRefresh();
        }
    }
}
