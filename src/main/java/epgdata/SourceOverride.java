/*
 * Mutable holder pairing a source id with a tvg id and a checked flag.
 */
package epgdata;

public final class SourceOverride {
    public long sourceId;
    public String tvgId;
    public boolean checked;
}
