/*
 * Null checks that return their argument, so a check can sit inside an assignment.
 */
package app.core;

/**
 * Argument checks.
 */
public final class ArgChecks {

   public static <T> T checkNotNull(T reference) {
      if (reference == null) {
         throw new NullPointerException();
      }
      return reference;
   }

   public static <T> T checkNotNull(T reference, Object name) {
      if (reference == null) {
         // The name goes through String.valueOf, so a null name gives the message "null".
         throw new NullPointerException(String.valueOf(name));
      }
      return reference;
   }
}
