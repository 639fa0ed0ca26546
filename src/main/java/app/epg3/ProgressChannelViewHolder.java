/*
 * Row holder for a channel with a title, a subtitle and a program progress bar, showing the bar
 * only for valid, active progress and keeping the subtitle selected while the row is selected or
 * focused.
 */
package app.epg3;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class ProgressChannelViewHolder extends RecyclerView.ViewHolder {
    public TextView titleView;
    public TextView subtitleView;
    public ProgressBar progressBar;

    /**
     * The constructor leaves all three views unset; progressBar and subtitleView must be assigned
     * before updateProgress or setItemSelected is called.
     */
    public ProgressChannelViewHolder(View itemView) {
        super(itemView);
    }

    public final void updateProgress(app.progress.ProgramProgress info) {
        ProgressBar bar = progressBar;
        // Example: a valid, active info with percent 40 shows the bar at 40; null, invalid or
        // inactive info uses GONE, so the bar takes no layout space.
        if (info != null && info.valid && info.isActive()) {
            bar.setProgress(info.percent);
            bar.setVisibility(View.VISIBLE);
        } else {
            bar.setVisibility(View.GONE);
        }
    }

    public final void setItemSelected(boolean selected) {
        itemView.setSelected(selected);
        // The subtitle stays selected while the row has focus, even when the row itself is not
        // selected.
        subtitleView.setSelected(selected || itemView.hasFocus());
    }
}
