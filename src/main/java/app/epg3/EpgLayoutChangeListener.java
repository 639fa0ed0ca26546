/*
 * Waits for one layout pass of a view, then either loads the programmes of a channel in the
 * EpgFragment or reports that load as skipped. The load runs only while the channel is still the
 * selected one, the request is still current and the fragment accepts the item; every other
 * outcome, an exception included, calls onLoadSkipped.
 */
package app.epg3;

import android.view.View;

import com.albevo.wave_iptv.EpgFragment;

import app.core.DeviceLoad;

public final class EpgLayoutChangeListener implements View.OnLayoutChangeListener {
    public final long requestId;
    public final long channelId;
    public final EpgFragment fragment;
    public final ManualEpgAssignmentReturnState item;

    public EpgLayoutChangeListener(long requestId, long channelId, EpgFragment epgFragment, ManualEpgAssignmentReturnState channelFilter) {
        this.requestId = requestId;
        this.channelId = channelId;
        this.fragment = epgFragment;
        this.item = channelFilter;
    }

    @Override
    public final void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Removed first so this check runs once per registration.
        view.removeOnLayoutChangeListener(this);
        long requestId = this.requestId;
        EpgFragment epgFragment = this.fragment;
        long channelId = this.channelId;
        try {
            // A requestId of 0 or less skips the staleness check; any other requestId must still
            // equal DeviceLoad.lastBusyAt.
            boolean isStillLatestHeavyDataLoadRequest = requestId <= 0 || DeviceLoad.lastBusyAt.get() == requestId;
            if (channelId == epgFragment.selectedChannelId && isStillLatestHeavyDataLoadRequest && epgFragment.canShowItem(this.item)) {
                epgFragment.loadChannelPrograms(this.item, this.channelId, this.requestId, 0);
            } else {
                epgFragment.onLoadSkipped(channelId);
            }
        } catch (Exception e) {
            epgFragment.onLoadSkipped(channelId);
        }
    }
}
