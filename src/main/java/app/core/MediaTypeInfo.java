/*
 * Immutable descriptor of a media type. It keeps the key, a lower-cased copy of it, a description,
 * a remote path suffix and two flags.
 */
package app.core;

import java.util.Locale;

public final class MediaTypeInfo {
    public final String description;
    public final boolean isDefault;
    public final boolean isRemote;
    public final String lowerCaseName;
    public final String name;
    public final String pathSuffix;

    public MediaTypeInfo(String key, String description, String remotePathSuffix, boolean isRemote, boolean isDefault) {
        this.name = key;
        // Lower-casing with Locale.ROOT keeps the result independent of the device locale. The key
        // must not be null.
        this.lowerCaseName = key.toLowerCase(Locale.ROOT);
        // A null description is stored as an empty string, so readers need no null check.
        this.description = description == null ? "" : description;
        this.isRemote = isRemote;
        this.pathSuffix = remotePathSuffix;
        this.isDefault = isDefault;
    }
}
