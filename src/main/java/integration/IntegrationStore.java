package integration;

import android.content.Context;
import android.content.SharedPreferences;

import app.privavia.sync.AuthStore;
import app.dao.SessionUpdateHelper;
import trakt.sync.TraktAuthStore;

/**
 * Which service holds a profile's VOD state. A profile has at most one linked service; while one
 * is being disconnected, a transition is recorded for it until its local data is wiped. Callers
 * take LOCK around a check and the change it guards.
 */
public final class IntegrationStore {

    public static final Object LOCK = new Object();

    public static final String PREFS_NAME = "vod_integration_authority";

    private IntegrationStore() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static String key(long userId, String name) {
        return userId + ":" + name;
    }

    public static boolean isTraktLinked(Context context, long userId) {
        return new TraktAuthStore(context.getApplicationContext()).hasToken(userId);
    }

    public static boolean isSimklLinked(Context context, long userId) {
        return new SessionUpdateHelper(context.getApplicationContext(), 0).isConnected(userId);
    }

    public static boolean isPrivaviaLinked(Context context, long userId) {
        return new AuthStore(context.getApplicationContext()).hasAccount(userId);
    }

    /** The linked service of the profile, or NONE. */
    public static SyncProvider getTransition(Context context, long userId) {
        synchronized (LOCK) {
            if (isTraktLinked(context, userId)) {
                return SyncProvider.TRAKT;
            }
            if (isSimklLinked(context, userId)) {
                return SyncProvider.SIMKL;
            }
            if (isPrivaviaLinked(context, userId)) {
                return SyncProvider.PRIVAVIA;
            }
            return SyncProvider.NONE;
        }
    }

    public static boolean isLinked(Context context, long userId) {
        return getTransition(context, userId) != SyncProvider.NONE;
    }

    /** True while a service of the profile is being disconnected. */
    public static boolean hasTransition(Context context, long userId) {
        return prefs(context).contains(key(userId, "transition"));
    }

    public static void setTransition(Context context, long userId, SyncProvider provider) {
        synchronized (LOCK) {
            SharedPreferences prefs = prefs(context);
            String versionKey = key(userId, "version");
            prefs.edit()
                    .putString(key(userId, "transition"), provider.name())
                    .putLong(versionKey, prefs.getLong(versionKey, 0L) + 1L)
                    .commit();
        }
    }

    public static void clearTransition(Context context, long userId) {
        synchronized (LOCK) {
            SharedPreferences prefs = prefs(context);
            String versionKey = key(userId, "version");
            prefs.edit()
                    .remove(key(userId, "transition"))
                    .putLong(versionKey, prefs.getLong(versionKey, 0L) + 1L)
                    .commit();
        }
    }

    /**
     * The given service may be authorized for the profile: no transition is underway and no other
     * service is linked.
     */
    public static boolean canActivate(Context context, long userId, SyncProvider provider) {
        synchronized (LOCK) {
            if (hasTransition(context, userId)) {
                return false;
            }
            SyncProvider linked = getTransition(context, userId);
            return linked == SyncProvider.NONE || linked == provider;
        }
    }

    public static boolean needsAuthorization(Context context, long userId, SyncProvider provider) {
        return canActivate(context, userId, provider);
    }

    /** Raised each time an account is saved for the profile; sessions made before it are stale. */
    public static long getRevision(Context context, long userId) {
        return prefs(context).getLong(key(userId, "revision"), 0L);
    }

    public static void bumpRevision(Context context, long userId) {
        synchronized (LOCK) {
            SharedPreferences prefs = prefs(context);
            String revisionKey = key(userId, "revision");
            String versionKey = key(userId, "version");
            prefs.edit()
                    .putLong(revisionKey, prefs.getLong(revisionKey, 0L) + 1L)
                    .putLong(versionKey, prefs.getLong(versionKey, 0L) + 1L)
                    .commit();
        }
    }

    /** Changes with every revision and every transition set or cleared. */
    public static long getVersion(Context context, long userId) {
        return prefs(context).getLong(key(userId, "version"), 0L);
    }

    /** Sync of the profile is paused while one of its services is being disconnected (hasTransition). */
    public static boolean isSyncPaused(Context context, long userId) {
        return hasTransition(context, userId);
    }

    /**
     * Watch history is off when "history_disabled" is set in IPTVPrefs (the settings' history switch,
     * one for every profile, read as ChannelHistoryManager reads it).
     */
    public static boolean isHistoryDisabled(Context context, long userId) {
        return context.getApplicationContext().getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE)
                .getBoolean("history_disabled", false);
    }
}
