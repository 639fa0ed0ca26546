/*
 * Binds one channel-assignment row: the constructor looks up the row's text fields and configure
 * button by id once, so an adapter can fill them on every bind without searching the view tree
 * again.
 */
package app.epg3;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wavetvplayer.R;

public final class AssignmentViewHolder extends RecyclerView.ViewHolder {
    public final Button configureButton;
    public final TextView channelName;
    public final TextView tvgId;
    public final TextView preferredSource;
    public final TextView mode;
    public final TextView mappingCount;

    /**
     * findViewById returns null for an id the inflated layout lacks, so each of these fields is
     * null unless the row layout defines the matching id.
     */
    public AssignmentViewHolder(View view) {
        super(view);
        this.channelName = view.findViewById(R.id.tvAssignmentChannelName);
        this.tvgId = view.findViewById(R.id.tvAssignmentChannelTvgId);
        this.preferredSource = view.findViewById(R.id.tvAssignmentPreferredSource);
        this.mode = view.findViewById(R.id.tvAssignmentMode);
        this.mappingCount = view.findViewById(R.id.tvAssignmentMappingCount);
        this.configureButton = view.findViewById(R.id.btnConfigureChannelAssignment);
    }
}
