/*
 * A thread pool with one thread and an unbounded queue, so tasks run strictly one after another.
 */
package app.core;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Runs the measurement tasks one at a time, in the order they were handed in.
 */
final class TaskExecutor extends ThreadPoolExecutor {

   TaskExecutor() {
      super(1, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<>(), task -> {
         Thread thread = new Thread(task, "measurement");
         // Daemon threads do not keep the JVM alive when only measurement work is left.
         thread.setDaemon(true);
         return thread;
      });
   }
}
