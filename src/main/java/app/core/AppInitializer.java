/*
 * Sets up the ThreeTen backport's time-zone rules once per process and hands out the system time
 * zone. initialize uses double-checked locking on lock and the initialized flag, so only one
 * thread loads the rules and later calls skip the lock. A failed load leaves the flag false, so
 * the next call tries again. getBackend calls initialize before asking for ZoneId.systemDefault,
 * retries once after a failure, and falls back to UTC, so it never returns null. Both methods get
 * their context through resolveAppContext.
 */
package app.core;

import android.content.Context;

import java.util.concurrent.atomic.AtomicBoolean;

import org.threeten.bp.ZoneId;
import org.threeten.bp.ZoneOffset;
import org.threeten.bp.zone.ZoneRulesProvider;

import util.AppHolder;

public abstract class AppInitializer {
    public static final Object lock = new Object();
    public static final AtomicBoolean initialized = new AtomicBoolean(false);

    /**
     * Runs initialize, then reads the system default zone. If that throws or gives null, it runs
     * initialize again and retries once. If both attempts fail, the result is ZoneOffset.UTC.
     */
    public static final ZoneId getBackend(Context paramContext) {
        Context appContext = resolveAppContext(paramContext);
        initialize(appContext);
        ZoneId retry = null;
        ZoneId zone;
        try {
            zone = ZoneId.systemDefault();
        } catch (Throwable t) {
            zone = null;
        }
        if (zone == null) {
            initialize(appContext);
            try {
                retry = ZoneId.systemDefault();
            } catch (Throwable t) {
            }
            if (retry != null) {
                zone = retry;
            } else {
                zone = ZoneOffset.UTC;
            }
        }
        return zone;
    }

    /**
     * The context is only tested for null here. With no context, no load is tried and the flag
     * stays false.
     */
    public static final void initialize(Context paramContext) {
        if (!initialized.get()) {
            Context appContext = resolveAppContext(paramContext);
            if (appContext != null) {
                synchronized (lock) {
                    // Checked again inside the lock because another thread may have finished
                    // loading while this one waited.
                    if (!initialized.get()) {
                        try {
                            // Loads the time-zone rules (the library's TZDB.dat); a failure throws.
                            ZoneRulesProvider.getAvailableZoneIds();
                            initialized.set(true);
                        } catch (Throwable t) {
                        }
                    }
                }
            }
        }
    }

    /**
     * Prefers the application context of the given context. With a null argument, or no
     * application context, it reads AppHolder.context, and any Throwable from that read yields
     * null.
     */
    public static Context resolveAppContext(Context paramContext) {
        if (paramContext != null) {
            Context applicationContext = paramContext.getApplicationContext();
            if (applicationContext != null) {
                return applicationContext;
            }
        }
        try {
            return AppHolder.context;
        } catch (Throwable t) {
            return null;
        }
    }
}
