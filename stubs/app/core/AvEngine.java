/*
 * All instances share one static table; scan lowercases the hash and reports an S entry as
 * unknown, just like a missing one.
 */
package app.core;

/*
 * Stand-in for the antivirus engine behind LocalScanner: a verdict table keyed by SHA-1.
 * Kinds: M malware, P potentially unwanted, C clean, S send a skeleton (unknown to the engine),
 * E subscription expired, N no network. A hash not in the table is unknown.
 */

import java.util.concurrent.ConcurrentHashMap;

public final class AvEngine {

    /** One table entry. */
    public static final class Verdict {
        public final char kind;
        public final String name;

        Verdict(char kind, String name) {
            this.kind = kind;
            this.name = name;
        }
    }

    private static final ConcurrentHashMap<String, Verdict> TABLE = new ConcurrentHashMap<>();

    /** Adds or replaces the table entry of a SHA-1. */
    public static void define(String sha1, char kind, String name) {
        TABLE.put(sha1.toLowerCase(), new Verdict(kind, name));
    }

    /** The entry of the hash, or null when the engine does not know it. */
    public Verdict scan(String sha1) {
        Verdict verdict = sha1 == null ? null : TABLE.get(sha1.toLowerCase());
        return verdict == null || verdict.kind == 'S' ? null : verdict;
    }

    /** A lookup ends at once, so there is nothing running to stop. */
    public void stop() {
    }
}
