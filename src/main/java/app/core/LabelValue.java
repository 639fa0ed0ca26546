package app.core;

/**
 * A server base and the URL built from it (PlaylistUtils.resolveEpgSource: base, xmltv URL).
 */
public final class LabelValue {
    public final String first;
    public final String second;

    public LabelValue(String first, String second) {
        this.first = first;
        this.second = second;
    }
}
