/*
 * Holds an in-memory byte buffer for one scan session.
 */
package app.core;

import java.io.ByteArrayOutputStream;

/**
 * Buffers the data of the scan in progress.
 */
final class ScanSession {
    final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
}
