/*
 * Immutable holder pairing a source id with a title and a visibility flag; the constructor takes
 * visible before title.
 */
package app.epg3;

public final class TaggedValue {
    public final long sourceId;
    public final String title;
    public final boolean visible;

    public TaggedValue(long sourceId, boolean visible, String title) {
        this.sourceId = sourceId;
        this.title = title;
        this.visible = visible;
    }
}
