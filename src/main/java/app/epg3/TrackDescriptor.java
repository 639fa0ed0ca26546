/*
 * Immutable description of a track entry: a type code, a label, an optional extra, an optional
 * TrackInfo source and a primary flag. ofLabel builds type 1 with only a label; ofSource builds
 * type 3 carrying the source and the flag.
 */
package app.epg3;

public final class TrackDescriptor {
    public final int type;
    public final String label;
    public final String extra;
    public final TrackInfo source;
    public final boolean primary;

    public TrackDescriptor(int type, String label, String extra, TrackInfo source, boolean primary) {
        this.type = type;
        this.label = label;
        this.extra = extra;
        this.source = source;
        this.primary = primary;
    }

    public static TrackDescriptor ofLabel(String label) {
        return new TrackDescriptor(1, label, null, null, false);
    }

    public static TrackDescriptor ofSource(String label, TrackInfo source, boolean primary) {
        return new TrackDescriptor(3, label, null, source, primary);
    }
}
