/*
 * Empty hook: run returns at once and changes no state.
 */
package app.core;

/**
 * Runs before the learn-more configuration is parsed. Nothing needs preparing yet.
 */
public final class InitHook {

    public static void run() {
    }
}
