/*
 * Stores per-user Trakt sessions (tokens, expiry, username and slug) under keys from userKey. It
 * prefers an encrypted store shared by all instances and falls back to plain preferences. Each
 * save or clear increments a per-user session generation. A caller that read the generation and
 * token earlier can use isCurrentSession, runIfCurrent or saveIfCurrent to act only if that
 * session is still current. Those checks and clearSession hold the per-user lock from lockFor,
 * which serializes them for one user.
 */
package trakt.sync;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKeys;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public final class TraktAuthStore {
  public static final String PREFS_NAME = "trakt_auth";
  public static final String KEY_ACCESS_TOKEN = "access_token";
  public static final String KEY_REFRESH_TOKEN = "refresh_token";
  public static final String KEY_EXPIRES_AT = "expires_at";
  public static final String KEY_SESSION_GENERATION = "session_generation";
  public static final String KEY_USERNAME = "username";
  public static final String KEY_SLUG = "slug";

  /**
   * A single thread, so creations of the encrypted store never run in parallel.
   */
  public static final ExecutorService prefsExecutor = Executors.newSingleThreadExecutor();
  /**
   * Encrypted instance shared by every store once created; null until then.
   */
  public static volatile SharedPreferences sharedPrefs;
  public static volatile boolean mainLooperWarned = false;
  public static volatile boolean timeoutReported = false;
  public static final ConcurrentHashMap sessionLocks = new ConcurrentHashMap();

  public final Context appContext;
  /**
   * Either the encrypted store or the plain fallback, fixed for this instance.
   */
  public final SharedPreferences prefs;

  public TraktAuthStore(Context context) {
    SharedPreferences encryptedPrefs;
    this.appContext = context.getApplicationContext();
    // Plain preferences under the same name, kept unless the encrypted instance is obtained.
    SharedPreferences fallback = this.appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    SharedPreferences cached = sharedPrefs;
    // An instance created earlier is reused without touching the executor.
    if (cached != null) {
      encryptedPrefs = cached;
    } else {
      if (Looper.myLooper() == Looper.getMainLooper() && !mainLooperWarned) {
        mainLooperWarned = true;
      }
      // Create the shared instance on the store's executor, the main thread waiting too when the start-up's
      // creation has not cached it yet; plain preferences are used if that fails or takes too long.
      Future future = prefsExecutor.submit(() -> loadPrefs(appContext));
      SharedPreferences result = fallback;
      try {
        // Waits at most 2.5 seconds. On timeout, interruption or failure, the plain preferences
        // are used and nothing is cached, so a later construction tries again.
        SharedPreferences created = (SharedPreferences) future.get(2500L, TimeUnit.MILLISECONDS);
        sharedPrefs = created;
        result = created;
      } catch (TimeoutException e) {
        if (!timeoutReported) {
          timeoutReported = true;
        }
        // cancel(true) interrupts the creation if it is still running.
        future.cancel(true);
      } catch (InterruptedException e) {
        // Restores the interrupt flag that the thrown exception cleared, so the caller can still
        // see it.
        Thread.currentThread().interrupt();
      } catch (ExecutionException e) {
        Throwable cause = e.getCause();
        if (cause instanceof GeneralSecurityException || cause instanceof IOException) {
        }
      } finally {
        // Has no effect on a finished task; it stops one still waiting in the queue.
        future.cancel(false);
      }
      encryptedPrefs = result;
    }
    this.prefs = encryptedPrefs;
  }

  /**
   * Creates the encrypted preferences once and keeps them in sharedPrefs; a later call returns the
   * kept instance.
   */
  public static SharedPreferences loadPrefs(Context context) throws GeneralSecurityException, IOException {
    SharedPreferences cached = sharedPrefs;
    if (cached != null) {
      return cached;
    }
    SharedPreferences created = EncryptedSharedPreferences.create(PREFS_NAME,
        MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC), context.getApplicationContext(),
        EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
        EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM);
    sharedPrefs = created;
    return created;
  }

  /**
   * Builds a per-user key from the id and suffix with wrapWithTail, "user_" and "_"; every stored
   * field's key comes from here.
   */
  public static String userKey(long userId, String suffix) {
    return androidx.media3.exoplayer.analytics.ConcatAndHash.wrapWithTail(userId, "user_", "_", suffix);
  }

  /**
   * Null, empty and all-whitespace input give null, and "  abc " gives "abc".
   */
  public static String trimToNull(String value) {
    if (value == null) {
      return null;
    }
    value = value.trim();
    if (value.isEmpty()) {
      return null;
    }
    return value;
  }

  /**
   * The plain get serves the common case; putIfAbsent settles a race, so threads asking for the
   * same new user id all get the object that won.
   */
  public static Object lockFor(long userId) {
    Long key = Long.valueOf(userId);
    Object existing = sessionLocks.get(key);
    if (existing != null) {
      return existing;
    }
    Object created = new Object();
    existing = sessionLocks.putIfAbsent(key, created);
    return existing != null ? existing : created;
  }

  public final String getAccessToken(long userId) {
    return trimToNull(this.prefs.getString(userKey(userId, KEY_ACCESS_TOKEN), null));
  }

  /**
   * Removes every session field and bumps the generation, going from Long.MAX_VALUE back to 1
   * instead of overflowing; 4 becomes 5, and a missing generation becomes 1.
   */
  public final void clearSession(long userId) {
    synchronized (lockFor(userId)) {
    SharedPreferences sharedPrefs = this.prefs;
    sharedPrefs.edit().remove(userKey(userId, KEY_ACCESS_TOKEN)).remove(userKey(userId, KEY_REFRESH_TOKEN)).remove(userKey(userId, KEY_EXPIRES_AT)).remove(userKey(userId, KEY_USERNAME)).remove(userKey(userId, KEY_SLUG)).putLong(userKey(userId, KEY_SESSION_GENERATION), sharedPrefs.getLong(userKey(userId, KEY_SESSION_GENERATION), 0L) == 9223372036854775807L ? 1L : 1L + sharedPrefs.getLong(userKey(userId, KEY_SESSION_GENERATION), 0L)).apply();
    }
  }

  /**
   * getAccessToken already turns blank values into null, so true means a non-blank token is
   * stored.
   */
  public final boolean hasToken(long userId) {
    String token = getAccessToken(userId);
    return token != null && !token.trim().isEmpty();
  }

  public final boolean isCurrentSession(long userId, long generation, String token) {
    synchronized (lockFor(userId)) {
      return matchesSession(userId, generation, token);
    }
  }

  /**
   * Takes no lock; the three checkers call it under the user's lock. Both tokens are trimmed, so "
   * abc" matches a stored "abc", and a null token matches when none is stored. Generation 2
   * against a stored 3 fails.
   */
  public final boolean matchesSession(long userId, long generation, String token) {
    return generation == this.prefs.getLong(userKey(userId, KEY_SESSION_GENERATION), 0L)
        && Objects.equals(trimToNull(token), getAccessToken(userId));
  }

  /**
   * The action runs with the lock held, so no save or clear for this user can come between the
   * check and the action.
   */
  public final boolean runIfCurrent(long userId, long generation, String token, Runnable action) {
    synchronized (lockFor(userId)) {
      if (!matchesSession(userId, generation, token)) {
        return false;
      }
      action.run();
      return true;
    }
  }

  /**
   * Returns false and writes nothing when the session changed after the generation and token were
   * read.
   */
  public final boolean saveIfCurrent(long userId, long generation, String token, String accessToken,
      String refreshToken, long expiresAt, String username, String slug) {
    synchronized (lockFor(userId)) {
      if (!matchesSession(userId, generation, token)) {
        return false;
      }
      saveSession(userId, expiresAt, accessToken, refreshToken, username, slug);
      return true;
    }
  }

  /**
   * Takes no lock; saveIfCurrent calls it under the user's lock. A null accessToken throws
   * NullPointerException on trim. Other strings become null when blank, and the generation is
   * bumped as in clearSession.
   */
  public final void saveSession(long userId, long expiresAt, String accessToken, String refreshToken,
      String username, String slug) {
    SharedPreferences sharedPrefs = this.prefs;
    android.content.SharedPreferences.Editor editor = sharedPrefs.edit()
        .putString(userKey(userId, KEY_ACCESS_TOKEN), accessToken.trim())
        .putString(userKey(userId, KEY_REFRESH_TOKEN), trimToNull(refreshToken))
        .putLong(userKey(userId, KEY_EXPIRES_AT), expiresAt)
        .putString(userKey(userId, KEY_USERNAME), trimToNull(username))
        .putString(userKey(userId, KEY_SLUG), trimToNull(slug));
    String generationKey = userKey(userId, KEY_SESSION_GENERATION);
    long current = sharedPrefs.getLong(userKey(userId, KEY_SESSION_GENERATION), 0L);
    editor.putLong(generationKey, current == 9223372036854775807L ? 1L : 1L + current).apply();
  }

  /**
   * Zero for a user whose session was never saved or cleared.
   */
  public final long getSessionGeneration(long userId) {
    synchronized (lockFor(userId)) {
      return this.prefs.getLong(userKey(userId, KEY_SESSION_GENERATION), 0L);
    }
  }
}
