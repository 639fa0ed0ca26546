package app.epg3;

/**
 * Type 1 is a label-only entry from ofLabel; type 3, from ofSource, carries a TrackInfo and a
 * primary flag that ofLabel always leaves false.
 */
public final class TrackDescriptor {
    public final int type;
    public final String label;
    public final String extra;
    public final TrackInfo source;
    public final boolean primary;

    public TrackDescriptor(int i, String str, String str2, TrackInfo trackInfo, boolean z) {
        this.type = i;
        this.label = str;
        this.extra = str2;
        this.source = trackInfo;
        this.primary = z;
    }

    public static TrackDescriptor ofLabel(String str) {
        return new TrackDescriptor(1, str, null, null, false);
    }

    public static TrackDescriptor ofSource(String str, TrackInfo trackInfo, boolean z) {
        return new TrackDescriptor(3, str, null, trackInfo, z);
    }
}
