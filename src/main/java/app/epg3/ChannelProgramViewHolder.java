/*
 * Row holder for a channel-program list: it looks up the logo, name, title, time and progress
 * views once, makes the row itself the focus target, and keeps a time formatter and a text buffer
 * per holder for binding code to reuse.
 */
package app.epg3;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wavetvplayer.R;

import java.text.SimpleDateFormat;
import java.util.Locale;
import app.core.AppUtils;


public final class ChannelProgramViewHolder extends RecyclerView.ViewHolder {
    public final ImageView channelLogo;
    public final TextView channelName;
    public final TextView programTitle;
    public final TextView programTime;
    public final ProgressBar progressBar;
    public final View historyContent;
    public final SimpleDateFormat timeFormat;
    public final StringBuilder timeBuilder;

    public ChannelProgramViewHolder(View view) {
        super(view);
        // Reusable buffer with an initial room of 16 chars, so time text can be assembled without
        // a new builder on every bind.
        this.timeBuilder = new StringBuilder(16);
        this.channelLogo = (ImageView) view.findViewById(R.id.channelLogo);
        this.channelName = (TextView) view.findViewById(R.id.channelName);
        this.programTitle = (TextView) view.findViewById(R.id.programTitle);
        this.programTime = (TextView) view.findViewById(R.id.programTime);
        this.progressBar = (ProgressBar) view.findViewById(R.id.programProgress);
        // The history content view is optional in the layout, hence the null check; when present
        // it takes its pressed, focused and selected state from the row.
        this.historyContent = view.findViewById(R.id.historyItemContent);
        if (this.historyContent != null) {
            this.historyContent.setDuplicateParentStateEnabled(true);
        }
        if (view instanceof ViewGroup) {
            // Keep focus on the row itself rather than its children.
            ((ViewGroup) view).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        }
        // channelName and programTitle must exist in every layout used with this holder, since
        // they are dereferenced without a check.
        this.channelName.setFocusable(false);
        this.channelName.setFocusableInTouchMode(false);
        this.programTitle.setFocusable(false);
        this.programTitle.setFocusableInTouchMode(false);
        // Built once per holder from the app's time pattern and the default locale, rather than on
        // each bind.
        this.timeFormat = new SimpleDateFormat(AppUtils.getTimeFormatPattern(view.getContext()), Locale.getDefault());
    }
}
