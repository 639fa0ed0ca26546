/*
 * Registry of open Subscription handles, each mapped to a user id. Each change increments version
 * and posts it to versionLiveData, so observers learn when the set of handles changes.
 */
package trakt.sync;

import java.util.HashMap;

public abstract class ActiveSubscriptions {
  public static final androidx.lifecycle.MutableLiveData versionLiveData = new androidx.lifecycle.MutableLiveData(Long.valueOf(0L));
  public static final HashMap subscriptions = new HashMap();
  public static long version = 0L;

  public static synchronized Subscription register(long userId) {
    Subscription subscription = new Subscription();
    ActiveSubscriptions.subscriptions.put(subscription, userId);
    ActiveSubscriptions.versionLiveData.postValue(++ActiveSubscriptions.version);
    return subscription;
  }
}
