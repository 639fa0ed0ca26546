/*
 * Immutable pair of a non-null name and an integer revision, with no validation.
 */
package app.sync3;

import androidx.annotation.NonNull;

public final class NamedRevision {
    public final String name;
    public final int revision;

    public NamedRevision(@NonNull String name, int revision) {
        this.name = name;
        this.revision = revision;
    }
}
