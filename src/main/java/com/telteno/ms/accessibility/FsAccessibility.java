/*
 * Keeps two process-wide counters of ignored accessibility events, read and reset through static
 * methods.
 */
package com.telteno.ms.accessibility;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Counts the accessibility events of the system UI and the cocktail bar that the app ignores.
 */
public final class FsAccessibility {
    /**
     * AtomicInteger lets any thread read or reset the count without locking.
     */
    private static final AtomicInteger ignoredSystemUiEvents = new AtomicInteger();
    private static final AtomicInteger ignoredCocktailBarEvents = new AtomicInteger();

    public static int getIgnoredSystemUiEventCount() {
        return ignoredSystemUiEvents.get();
    }

    public static int getIgnoredCocktailBarEventCount() {
        return ignoredCocktailBarEvents.get();
    }

    /**
     * The reset returns nothing, so to take a count and start over, read it with the getter first.
     */
    public static void resetIgnoredSystemUiEventCount() {
        ignoredSystemUiEvents.set(0);
    }

    public static void resetIgnoredCocktailBarEventCount() {
        ignoredCocktailBarEvents.set(0);
    }
}
