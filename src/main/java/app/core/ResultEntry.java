/*
 * Immutable record of one result: its detail, a name and a timestamp.
 */
package app.core;

/**
 * A result kept for a key.
 */
final class ResultEntry {
   final String detail;
   final String name;
   final long timestamp;

   ResultEntry(String detail, String name, long timestamp) {
      this.detail = detail;
      this.name = name;
      this.timestamp = timestamp;
   }
}
