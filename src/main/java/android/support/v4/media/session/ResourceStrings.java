package android.support.v4.media.session;

import android.content.Context;

/**
 * Resource string lookup used by PlaylistManagementAdapter for content descriptions.
 */
public final class ResourceStrings {
    private ResourceStrings() {
    }

    /** The string {@code resId} in the context's current configuration. */
    public static String getString(int resId, Context context) {
        return context.getString(resId);
    }
}
