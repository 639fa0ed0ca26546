package app.epg3;

import java.util.ArrayList;

/** Tracks paging state for one section — current offset, size, enabled and loading flags, and item list. */
public final class PagingState {

    public PagingState(HomeSection section, int initialSize) {
        // A negative initial size is treated as 0, e.g. -5 gives size 0 with paging disabled.
        this.size    =Math.max(0, initialSize);
        this.offset=0;
        // Paging is enabled only when the initial size is positive.
        this.enabled=this.size > 0;
        this.section=section;
        this.loading=false;
        this.items   =new ArrayList<>();
    }

    public final HomeSection section;

    public int               size;
    public int               offset;
    public boolean           enabled;
    public boolean           loading;
    public final ArrayList items;
}
