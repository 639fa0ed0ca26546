/*
 * Applies the result of a successful playlist server test to a PlaylistGeneralFragment once that
 * test finishes. The single constructor captures the test's identity (user id, playlist id, index
 * and the view it was started for) along with the measured speed, the string resource used to
 * label it and the account info. run first asks the fragment whether this test is still the
 * current one. Only then does it update the status texts and the static expiry cache that the
 * fragment shares across instances.
 */
package app.epg3;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.albevo.wave_iptv.PlaylistGeneralFragment;
import stalker.AccountInfo;
import com.albevo.wavetvplayer.R;

import app.core.AppUtils;

/**
 * Runnable with two kinds that share generic fields. Kind 0 shows the EPG program guide (set apart
 * in FragmentRunnableUnbuiltKinds), and kind 1 applies a playlist server test result.
 */
public final class FragmentRunnable implements Runnable {
    /**
     * Always 1 from the constructor shown, and run sends every kind through its default branch.
     */
    public final int kind;
    public final Object payload;
    public final long first;
    public final Fragment owner;
    public final long second;
    public final int index;
    public final int resId;
    public final Object extra;
    public final long speed;

    @Override
    public final void run() {
        int i = this.kind;
        Object extra = this.extra;
        Object payload = this.payload;
        Fragment owner = this.owner;
        switch (i) {
            default:
                PlaylistGeneralFragment playlistGeneralFragment = (PlaylistGeneralFragment) owner;
                View view = (View) payload;
                AccountInfo info = (AccountInfo) extra;
                // Drops stale results: if another test has been started for a different index,
                // user, playlist or view since this one began, nothing is updated.
                if (playlistGeneralFragment.isCurrentTestRequest(this.index, this.first, this.second, view)) {
                    playlistGeneralFragment.setTestBadge(playlistGeneralFragment.getString(R.string.text_en_ligne), "#4CAF50");
                    // resId is resolved to a string and inserted into the speed format together
                    // with the speed, so the caller chooses the label shown beside the number.
                    playlistGeneralFragment.serverSpeedText.setText(playlistGeneralFragment.getString(R.string.playlist_server_speed_format, playlistGeneralFragment.getString(this.resId), Long.valueOf(this.speed)));
                    playlistGeneralFragment.authStatusText.setText(playlistGeneralFragment.getString(R.string.text_ok));
                    playlistGeneralFragment.networkStatusText.setText(playlistGeneralFragment.currentNetworkLabel());
                    Long expiryMillis = info.expiryMillis;
                    // Only a positive expiry is cached. A null, zero or negative value clears the
                    // static cache and shows the unavailable state instead.
                    if (expiryMillis != null && expiryMillis > 0L) {
                        PlaylistGeneralFragment.cachedExpirationDate = expiryMillis;
                        PlaylistGeneralFragment.cachedExpirationDateStr = AppUtils.formatDateFromMillis(playlistGeneralFragment.requireContext(), expiryMillis, 2);
                        // The cached date is tagged with the user and playlist ids, so it can be
                        // matched to the playlist it was read for.
                        PlaylistGeneralFragment.cachedExpiryUserId = this.first;
                        PlaylistGeneralFragment.cachedExpiryPlaylistId = this.second;
                        playlistGeneralFragment.showExpiryInfo();
                        return;
                    }
                    PlaylistGeneralFragment.resetExpiryCache();
                    playlistGeneralFragment.showExpiryUnavailable();
                    return;
                }
                return;
        }
    }

    public FragmentRunnable(PlaylistGeneralFragment playlistGeneralFragment, long ownerId, long friendlyId, int index, View view, int resId, long speed, AccountInfo accountInfo) {
        this.kind = 1;
        this.owner = playlistGeneralFragment;
        this.first = ownerId;
        this.second = friendlyId;
        this.index = index;
        this.payload = view;
        this.resId = resId;
        this.speed = speed;
        this.extra = accountInfo;
    }
}
