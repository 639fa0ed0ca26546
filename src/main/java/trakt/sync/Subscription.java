/*
 * Handle from ActiveSubscriptions.register; only the first close removes it and posts a new
 * version.
 */
package trakt.sync;

public final class Subscription implements AutoCloseable {
  @Override
  public final void close() {
    synchronized (ActiveSubscriptions.class) {
      if (ActiveSubscriptions.subscriptions.remove(this) != null) {
        ActiveSubscriptions.versionLiveData.postValue(++ActiveSubscriptions.version);
      }
    }
  }
}
