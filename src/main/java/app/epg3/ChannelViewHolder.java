/*
 * Holds the views of one channel row in a RecyclerView list, along with the adapter that owns the
 * row. The constructor looks up the logo, name, current-programme text and timeshift icon once, so
 * binding code can reuse them without calling findViewById again.
 */
package app.epg3;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import com.albevo.wavetvplayer.R;

public final class ChannelViewHolder extends RecyclerView.ViewHolder {

    public final ChannelNavigatorAdapter adapter;

    public final ImageView logo;

    public final TextView name;

    public final TextView currentProgram;

    public final ImageView timeshiftIcon;

    public ChannelViewHolder(ChannelNavigatorAdapter channelNavigatorAdapter, View view) {
        super(view);
        this.adapter = channelNavigatorAdapter;
        this.logo = (ImageView) view.findViewById(R.id.channel_logo);
        this.name = (TextView) view.findViewById(R.id.channel_name);
        this.currentProgram = (TextView) view.findViewById(R.id.channel_current_program);
        this.timeshiftIcon = (ImageView) view.findViewById(R.id.timeshift_icon);
        // Marquee ellipsizing takes effect only on a single horizontally scrolling line, which is
        // why the two calls after it are needed.
        this.name.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        this.name.setHorizontallyScrolling(true);
        this.name.setSingleLine(true);
    }
}
