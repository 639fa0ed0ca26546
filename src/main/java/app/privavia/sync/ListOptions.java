/*
 * Immutable list settings: a media binding passed through AppUtils.copyMediaKey, an enabled flag,
 * a start and end time, a label and an auto-sync flag.
 */
package app.privavia.sync;

import app.support.AppUtils;

public final class ListOptions {
    public final MediaId binding;
    public final boolean enabled;
    public final long startTime;
    public final long endTime;
    public final String label;
    public final boolean autoSync;

    public ListOptions(MediaId mediaId, boolean enabled, long startTime, long endTime, String label, boolean autoSync) {
        this.binding = AppUtils.copyMediaKey(mediaId);
        this.enabled = enabled;
        this.startTime = startTime;
        this.endTime = endTime;
        this.label = label;
        this.autoSync = autoSync;
    }
}
