/*
 * Holds two shared default instances that are built once, when this class is loaded.
 */
package app.config;

import app.epg.TvHelper;

public final class AppDefaults {
    public static final AppVersion DEFAULT_OPTIONS = new AppVersion(0);
    public static final TvHelper DEFAULT_LIMITER = new TvHelper(6);
}
