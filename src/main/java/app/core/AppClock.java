/*
 * Supplies the runtime's wall-clock time in milliseconds from System.currentTimeMillis.
 */
package app.core;

/**
 * The runtime's clock.
 */
final class AppClock {
   long currentTimeMillis() {
      return System.currentTimeMillis();
   }
}
