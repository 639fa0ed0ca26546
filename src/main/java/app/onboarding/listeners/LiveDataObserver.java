package app.onboarding.listeners;

import androidx.lifecycle.Observer;
import app.playlist.SyncStatusEvent;
import com.albevo.wave_iptv.onboarding.slides.ConnectionMenuSlideFragment;

/**
 * Observes the cloud sync view model for the connection menu slide: kind 0 its result events,
 * kind 1 its owner (sync status) events.
 */
public final class LiveDataObserver implements Observer {
    /** The ConnectionMenuSlideFragment observing. */
    public final Object fragment;
    public final int kind;

    public LiveDataObserver(Object fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public void onChanged(Object value) {
        // Kind 0 (ConnectionMenuSlideFragment:567), the result events: what the slide does with
        // them can't be told from it yet, so nothing is done (W4). Kind 1: a confirmed code
        // (state 3) starts the import of its session's playlists; an empty or refused code
        // (state 4) shows the error in the slide's status.
        if (kind == 1 && value instanceof SyncStatusEvent && ((SyncStatusEvent) value).stateCode == 3) {
            ConnectionMenuSlideFragment slide = (ConnectionMenuSlideFragment) fragment;
            if (slide.introActivity != null) {
                slide.introActivity.startCloudImport(((SyncStatusEvent) value).data);
            }
        } else if (kind == 1 && value instanceof SyncStatusEvent && ((SyncStatusEvent) value).stateCode == 4) {
            ((ConnectionMenuSlideFragment) fragment).showCloudSyncResult(null, false);
        }
    }
}
