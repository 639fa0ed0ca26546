/*
 * Supplies executor threads that wrap each task in a DispatchRunnable holding this factory and a
 * fixed code. Each thread takes namePrefix unchanged as its full name, so every thread from one
 * factory has the same name.
 */
package app.groupmenu;

import app.callbacks2.DispatchRunnable;

import java.util.concurrent.ThreadFactory;

/**
 * Creates named daemon threads that run their tasks through a DispatchRunnable.
 */
public final class DaemonThreadFactory implements ThreadFactory {
  public final String namePrefix;
  public final int priority;

  public DaemonThreadFactory(String namePrefix, int priority) {
    this.namePrefix = namePrefix;
    this.priority = priority;
  }

  @Override
  public final Thread newThread(Runnable runnable) {

    Thread thread = new Thread(
            new DispatchRunnable(
                    this,
                    runnable,
                    23),
            namePrefix);

    // Daemon threads do not keep the JVM running, and Java requires this flag to be set before the
    // thread starts.
    thread.setDaemon(true);

    return thread;
  }
}
