/*
 * Shows a successful server speed test on the playlist screen. It applies only when the fragment
 * confirms the request id, playlist id, test id and anchor view still belong to the current test,
 * so a result from an older test is dropped. It then sets the online badge in green (#4CAF50),
 * writes the labelled speed, and sets the auth status to OK and the network status to the current
 * network label.
 */
package app.epg3;

import android.view.View;
import android.widget.TextView;

import com.albevo.wave_iptv.PlaylistGeneralFragment;
import com.albevo.wavetvplayer.R;

public final class SpeedResultTask implements Runnable {
    public final PlaylistGeneralFragment fragment;
    public final long playlistId;
    public final long testId;
    public final int requestId;
    public final View anchorView;
    public final int labelRes;
    public final long speed;

    public SpeedResultTask(PlaylistGeneralFragment playlistGeneralFragment, long playlistId, long testId, int requestId, View anchorView, int labelRes, long speed) {
        this.fragment = playlistGeneralFragment;
        this.playlistId = playlistId;
        this.testId = testId;
        this.requestId = requestId;
        this.anchorView = anchorView;
        this.labelRes = labelRes;
        this.speed = speed;
    }

    @Override
    public final void run() {
        PlaylistGeneralFragment playlistGeneralFragment = this.fragment;
        if (playlistGeneralFragment.isCurrentTestRequest(this.requestId, this.playlistId, this.testId, this.anchorView)) {
            String label = playlistGeneralFragment.getString(this.labelRes);
            playlistGeneralFragment.setTestBadge(playlistGeneralFragment.getString(R.string.text_en_ligne), "#4CAF50");
            TextView textView = playlistGeneralFragment.serverSpeedText;
            // The format string receives the resolved label first and the speed second, boxed as a
            // Long.
            textView.setText(playlistGeneralFragment.getString(R.string.playlist_server_speed_format, label, Long.valueOf(this.speed)));
            playlistGeneralFragment.authStatusText.setText(playlistGeneralFragment.getString(R.string.text_ok));
            playlistGeneralFragment.networkStatusText.setText(playlistGeneralFragment.currentNetworkLabel());
        }
    }
}
