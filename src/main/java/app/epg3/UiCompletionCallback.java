/*
 * Ignores both arguments and on each call posts a kind 6 BackgroundTask, built from the stored
 * profile id, playlist id and activity, to the search activity's UI thread.
 */
package app.epg3;

import com.albevo.wave_iptv.GlobalSearchActivity;

import java.util.function.BiConsumer;

public final class UiCompletionCallback implements BiConsumer {
    public final GlobalSearchActivity mActivity;
    public final long mProfileId;
    public final long mPlaylistId;
    public UiCompletionCallback(GlobalSearchActivity activity, long profileId, long playlistId) {
        this.mActivity = activity;
        this.mProfileId = profileId;
        this.mPlaylistId = playlistId;
    }

    @Override
    public void accept(Object t, Object u) {
        mActivity.runOnUiThread(new androidx.media3.exoplayer.source.preload.BackgroundTask(6, mProfileId, mPlaylistId, mActivity));
    }
}
