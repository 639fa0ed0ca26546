/*
 * Holds one channel row of an EPG channel picker list. A check box and three text views are found
 * by id once, so binding a row does not repeat the lookups.
 */
package app.epg3;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.albevo.wavetvplayer.R;

public final class EpgChannelViewHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder {
    public final CheckBox checkBox;
    public final TextView channelName;
    public final TextView channelDetails;
    public final TextView channelStatus;

    /**
     * If the layout is missing any of these ids, that field is null.
     */
    public EpgChannelViewHolder(View view) {
        super(view);
        this.checkBox = (CheckBox) view.findViewById(R.id.cbEpgPickerChannel);
        this.channelName = (TextView) view.findViewById(R.id.tvEpgPickerChannelName);
        this.channelDetails = (TextView) view.findViewById(R.id.tvEpgPickerChannelDetails);
        this.channelStatus = (TextView) view.findViewById(R.id.tvEpgPickerChannelStatus);
    }
}
