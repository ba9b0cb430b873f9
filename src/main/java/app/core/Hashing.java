/*
 * Turns text into a hex digest: the string is encoded as UTF-8 and the bytes go to
 * FileHasher.digestBytes with the algorithm's digest name. Only algorithms listed in HashAlgorithm
 * can be chosen.
 */
package app.core;

import java.nio.charset.StandardCharsets;

/**
 * Hex digests of strings.
 */
public final class Hashing {

    public enum HashAlgorithm {
        SHA256("SHA-256");

        /**
         * The algorithm name handed to FileHasher.digestBytes.
         */
        final String digestName;

        HashAlgorithm(String digestName) {
            this.digestName = digestName;
        }
    }

    /** The lowercase hex digest of the UTF-8 bytes of the text, or null. */
    public static String hash(HashAlgorithm algorithm, String text) {
        return text == null ? null
                : FileHasher.digestBytes(text.getBytes(StandardCharsets.UTF_8), algorithm.digestName);
    }
}
