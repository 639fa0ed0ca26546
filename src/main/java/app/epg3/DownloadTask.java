package app.epg3;

import java.util.ArrayList;

import paging.PageCallback;

/**
 * One group row of the films grouped view and the paging state of its items: items holds the
 * pages loaded so far, endIndex how many are stored, startIndex the group's total, and done is
 * set while more items remain to load. cancelled marks a page load in flight.
 */
public final class DownloadTask {
    public final long id;
    public final String name;
    /** The content type the group was loaded for ("films" or "series"). */
    public final String url;
    public final PageCallback sortOrder;
    public final ArrayList items = new ArrayList();
    public int progress;
    public int startIndex;
    public int endIndex;
    public boolean done;
    public boolean cancelled;

    public DownloadTask(long id, String name, String url, PageCallback sortOrder) {
        this.id = id;
        this.name = name;
        this.url = url;
        this.sortOrder = sortOrder;
    }

    /** The position to restore in this group's items. */
    public final void setProgress(int progress) {
        this.progress = progress;
    }
}
