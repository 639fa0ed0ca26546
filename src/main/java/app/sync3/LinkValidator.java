package app.sync3;

import android.content.Context;

/**
 * The cloud sync scope of one profile, read once when a push or pull starts. The revision checks
 * are CacheEntry's; the flags say what the payload may carry while no VOD integration holds the
 * profile.
 */
public final class LinkValidator {
    public final CacheEntry entry;
    public final boolean includeFavorites;
    public final boolean includeProgress;
    public final boolean fullResyncAllowed;

    public LinkValidator(CacheEntry entry, boolean includeFavorites, boolean includeProgress, boolean fullResyncAllowed) {
        this.entry = entry;
        this.includeFavorites = includeFavorites;
        this.includeProgress = includeProgress;
        this.fullResyncAllowed = fullResyncAllowed;
    }

    public final boolean isValid(Context context, long currentProfileId) {
        return this.entry.isValid(context, currentProfileId);
    }

    public final boolean isRevisionCurrent(Context context, long currentProfileId) {
        return this.entry.isRevisionCurrent(context, currentProfileId);
    }
}
