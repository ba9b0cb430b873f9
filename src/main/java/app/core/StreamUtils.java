/*
 * Reads a whole input stream into a UTF-8 string.
 */
package app.core;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Stream helpers.
 */
public final class StreamUtils {

    /** Reads the stream to its end as UTF-8 and closes it; a null stream gives "". */
    public static String readString(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        // The try-with-resources closes the caller's stream even when reading fails, so the caller
        // must not use it afterwards.
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            stream.transferTo(out);
            // All bytes are collected before decoding, so a multi-byte character split across
            // reads still decodes whole.
            return out.toString(StandardCharsets.UTF_8.name());
        }
    }
}
