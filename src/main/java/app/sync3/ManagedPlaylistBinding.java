/*
 * Immutable record tying a local playlist id to an owner uid, a managed playlist id, an applied
 * revision and a credentials visibility setting, with a lenient JSON parser that rejects
 * incomplete records.
 */
package app.sync3;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONObject;

public final class ManagedPlaylistBinding {
    public final String ownerUid;
    public final String managedPlaylistId;
    public final long localPlaylistId;
    public final long appliedRevision;
    public final String credentialsVisibility;

    public ManagedPlaylistBinding(
            long localPlaylistId,
            @NonNull String ownerUid,
            @NonNull String managedPlaylistId,
            long appliedRevision,
            @NonNull String credentialsVisibility
    ) {
        this.ownerUid = ownerUid;
        this.managedPlaylistId = managedPlaylistId;
        this.localPlaylistId = localPlaylistId;
        this.appliedRevision = appliedRevision;
        this.credentialsVisibility = credentialsVisibility;
    }

    /**
     * Returns null for a null object, for an owner or managed id that is missing or blank after
     * trimming, or for a local id of zero or less.
     */
    @Nullable
    public static ManagedPlaylistBinding fromJson(@Nullable JSONObject object) {
        if (object == null) return null;
        String ownerUid = object.optString("ownerUid", "").trim();
        String managedPlaylistId = object.optString("managedPlaylistId", "").trim();
        long localPlaylistId = object.optLong("localPlaylistId", -1L);
        if (TextUtils.isEmpty(ownerUid) || TextUtils.isEmpty(managedPlaylistId) || localPlaylistId <= 0L)
            return null;
        // The revision is clamped to at least 1, so 0 or -3 becomes 1 and a missing value is 1.
        // Visibility stays "owner_only" only for that exact string; any other value, such as
        // "OWNER_ONLY" or "hidden", becomes "visible".
        return new ManagedPlaylistBinding(
                localPlaylistId,
                ownerUid,
                managedPlaylistId,
                Math.max(1L, object.optLong("appliedRevision", 1L)),
                "owner_only".equals(
                        object.optString("credentialsVisibility", "visible")
                )
                        ? "owner_only"
                        : "visible"
        );
    }
}
