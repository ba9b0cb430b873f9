package app.core;

/**
 * Where the engine's events go: the one listener set.
 */
public final class EventSource {

    /** Receives the engine's events. */
    public interface Listener {
        void onEvent(int id, String first, String second);

        void onEvent(String first, String second);
    }

    private static volatile Listener listener;

    public static void setListener(Listener newListener) {
        listener = newListener;
    }

}
