package app.ui;

import java.util.Collections;
import java.util.List;

/** A section header together with its title and items. */
public final class SectionData {
    public final SectionId header;
    public final String title;
    public final List items;
    /**
     * A null item list becomes the shared immutable empty list.
     */
    public SectionData( SectionId h, String t, List i ) { header = h; title = t; items = ( i != null ) ? i : Collections.EMPTY_LIST; }
}
