package app.privavia.sync;

import app.support.AppUtils;

public final class ListOptions {
    public final MediaId binding;
    public final boolean enabled;
    public final long startTime;
    public final long endTime;
    public final String label;
    public final boolean autoSync;

    /**
     * Options for one list binding. Only the binding passes through AppUtils.copyMediaKey; the
     * other arguments are kept as given.
     */
    public ListOptions(MediaId mediaId, boolean z, long j, long j2, String str, boolean z2) {
        this.binding = AppUtils.copyMediaKey(mediaId);
        this.enabled = z;
        this.startTime = j;
        this.endTime = j2;
        this.label = str;
        this.autoSync = z2;
    }
}
