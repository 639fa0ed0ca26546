/*
 * Immutable pair of a media identifier and a match flag that may be null, both fixed at
 * construction.
 */
package app.privavia.sync;

public final class LookupResult {
    public final Boolean verified;
    public final MediaId identifier;

    public LookupResult(MediaId id, Boolean match) {
        this.identifier = id;
        this.verified = match;
    }
}
