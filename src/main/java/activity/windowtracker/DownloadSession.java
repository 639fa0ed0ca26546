/*
 * Holds the activity and listener for a download; listenerProxy is public and not set by the
 * constructor, and the executor argument is not kept.
 */
package activity.windowtracker;

import android.app.Activity;

import androidx.media3.exoplayer.dash.offline.DirectOrIoExecutor;

import download.DownloadListener;
import download.ListenerProxy;

public final class DownloadSession {
    public final Activity activity;
    public final DownloadListener listener;
    public ListenerProxy listenerProxy;

    public DownloadSession(Activity activity, DirectOrIoExecutor offline, DownloadListener listener) {
        this.activity = activity;
        this.listener = listener;
    }
}
