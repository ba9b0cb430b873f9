package app.core;

import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * File and byte array hashing utility producing lowercase hex digests.
 *
 * <p>All methods are stateless — they open per-call
 * FileInputStream/MessageDigest instances.
 */
public final class FileHasher {

    /**
     * Lowercase table, so digests match only other lowercase hex strings.
     */
    private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

    /**
     * Compute the lowercase hex SHA1 of an in-memory byte array.
     * Returns null on error.
     */
    public static String sha1Hex(byte[] data) {
        return digestBytes(data, "SHA-1");
    }

    static String digestBytes(byte[] data, String algorithm) {
        // Null input gives null, not the digest of an empty array.
        if (data == null) return null;
        try {
            final MessageDigest md =
                    MessageDigest.getInstance(algorithm);
            md.update(data);
            return toHex(md.digest());
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }

    // -- File hashing ----------------------------------------------------------

    /**
     * Compute the lowercase hex SHA1 digest of a file.
     * Returns null on error (file missing, IO error, missing algorithm).
     */
    protected static String sha1OfFile(final File file) {
        if (file == null) return null;
        file.getAbsolutePath();
        return digestFile(file.getAbsolutePath(), "SHA-1");
    }

    /**
     * Compute the lowercase hex SHA-256 digest of a file.
     * Returns null on error.
     */
    protected static String sha256OfFile(final File file) {
        if (file == null) return null;
        return digestFile(file.getAbsolutePath(), "SHA-256");
    }

    /**
     * Decode a base64-encoded string into a hex string.
     * Returns null on malformed input.
     */
    protected static String hexFromBase64(String s) {
        if (s == null) return null;
        try {
            // Each decoded byte becomes two hex characters. For example, "q80=" decodes to 0xAB
            // 0xCD, giving "abcd".
            final byte[] decoded = Base64.decode(s, Base64.DEFAULT);
            return toHex(decoded);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    // -- Internal helpers ------------------------------------------------------

    /**
     * Digests the file at the given path, reading it in 8KB chunks.
     */
    private static String digestFile(String path, String algorithm) {
        if (path == null) return null;
        FileInputStream in = null;
        try {
            in = new FileInputStream(path);
            final MessageDigest md =
                    MessageDigest.getInstance(algorithm);
            // An 8192-byte buffer keeps memory fixed regardless of file size.
            final byte[] buf = new byte[8192];
            int len;
            // read returns -1 at end of file. An empty file yields the digest of no input.
            while ((len = in.read(buf)) > 0) {
                md.update(buf, 0, len);
            }
            // Nulled after closing so finally does not close the stream twice. A failure in this
            // close returns null.
            in.close();
            in = null;
            return toHex(md.digest());
        } catch (NoSuchAlgorithmException e) {
            // Algorithm not available — return null
        } catch (IOException e2) {
            // File cannot be read — return null
        } finally {
            if (in != null) {
                // A close failure here is ignored, so it cannot replace the null result.
                try { in.close(); } catch (IOException e3) { e3.getMessage(); }
            }
        }
        return null;
    }

    private static String toHex(byte[] bytes) {
        // Two characters per byte, so SHA-1's 20 bytes give 40 characters and SHA-256's 32 give
        // 64.
        final char[] hex = new char[bytes.length << 1];
        for (int i = 0; i < bytes.length; i++) {
            // The mask turns the signed byte into 0–255 before indexing. For example, 0xAB (-85)
            // becomes 171, which gives 'a' then 'b'.
            final int v = bytes[i] & 0xFF;
            hex[i << 1] = HEX_DIGITS[v >>> 4];
            hex[(i << 1) + 1] = HEX_DIGITS[v & 0x0F];
        }
        return new String(hex);
    }
}
