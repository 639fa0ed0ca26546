package app.sync;

import app.ui3.ContentRequest;

/**
 * Back-stack record. Lookups compare fragment by identity.
 */
public final class BackEntry {
    public final CachedFile fragment;
    public final int index;
    public final ContentRequest state;

    public BackEntry(ContentRequest route, CachedFile fragment, int index) {
        this.state = route;
        this.fragment = fragment;
        this.index = index;
    }
}
