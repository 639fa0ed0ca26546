/*
 * Click handler for the subtitle offset controls. Kind 0 lowers the offset by 500, kind 1 raises
 * it by 500, and other kinds reset it to 0. positionHolder is a one-element array, so listeners
 * built with the same array share one value. Each click updates the label and saves the offset for
 * url.
 */
package app.epg3;

import android.view.View;
import android.widget.TextView;

import com.albevo.wave_iptv.VideoPlayerActivity;

import java.util.concurrent.ExecutorService;

public final class SeekClickListener implements View.OnClickListener{
    public final int kind;
    public final VideoPlayerActivity activity;
    public final long[] positionHolder;
    public final TextView positionView;
    public final String url;

    public SeekClickListener(
            VideoPlayerActivity videoPlayerActivity,
            long[] holder,
            TextView View,
            String msg,
            int i) {
        this.kind = i;
        this.activity = videoPlayerActivity;
        this.positionHolder = holder;
        this.positionView = View;
        this.url = msg;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int i = this.kind;
        String url = this.url;
        TextView textView = this.positionView;
        long[] holder = this.positionHolder;
        VideoPlayerActivity videoPlayerActivity = this.activity;
        switch (i) {
            case 0:
                // The value is clamped after each step, so repeated clicks cannot push it past the
                // bounds clampSeekOffset enforces.
                holder[0] = VideoPlayerActivity.clampSeekOffset(holder[0] - 500);
                textView.setText(videoPlayerActivity.formatSubtitleOffset(holder[0]));
                videoPlayerActivity.saveSubtitleOffset(holder[0], url);
                break;
            case 1:
                holder[0] = VideoPlayerActivity.clampSeekOffset(holder[0] + 500);
                textView.setText(videoPlayerActivity.formatSubtitleOffset(holder[0]));
                videoPlayerActivity.saveSubtitleOffset(holder[0], url);
                break;
            default:
                ExecutorService service = VideoPlayerActivity.backgroundExecutor;
                // The reset writes 0 directly without clamping and shows 0 before saving it.
                holder[0] = 0;
                textView.setText(videoPlayerActivity.formatSubtitleOffset(0L));
                videoPlayerActivity.saveSubtitleOffset(holder[0], url);
                break;
        }
    }
}
