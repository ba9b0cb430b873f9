package app.core;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A lightweight OutputStream wrapper that counts bytes written through it.
 *
 * <p>All write operations delegate to the underlying stream and
 * update {@link #bytesWritten} after the write completes.</p>
 */
public final class CountingOutputStream extends OutputStream {

    /** Running count of all bytes written through this stream. */
    public long bytesWritten;

    private final OutputStream out;

    // -- Constructor -----------------------------------------------------------

    public CountingOutputStream(final OutputStream out) {
        this.out = out;
    }

    /** Writes a single byte and increments the total by 1. */
    @Override
    public final void write(final int b) throws IOException {
        // The counter advances only after the delegate returns, so a write that throws is not
        // counted.
        out.write(b);
        bytesWritten += 1;
    }

    /** Writes the entire buffer and increments the total by
     *  {@code data.length}. */
    @Override
    public final void write(final byte[] data) throws IOException {
        // This calls the delegate directly rather than the three-argument method, so the bytes are
        // counted only once.
        out.write(data);
        bytesWritten += data.length;
    }

    /** Writes a region of the buffer and increments the total by
     *  {@code len}. */
    @Override
    public final void write(final byte[] data, final int off, final int len) throws IOException {
        out.write(data, off, len);
        // Counts len, not the buffer length. For example, write(buf, 4, 10) adds 10.
        bytesWritten += len;
    }

    /**
     * Closing and flushing leave the count unchanged.
     */
    @Override
    public final void close() throws IOException { out.close(); }

    @Override
    public final void flush() throws IOException { out.flush(); }
}
