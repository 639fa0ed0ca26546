package app.epg3;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wavetvplayer.R;

/**
 * Row of the automatic group assignment list (item_epg_group_assignment_proposal). Looks up the
 * row's views once per holder, so binding does not repeat findViewById. A field is null if the
 * layout lacks that id.
 */
public final class ProposalViewHolder extends RecyclerView.ViewHolder {
    public final TextView channelName;
    public final TextView confidence;
    public final TextView current;
    public final TextView suggested;
    public final TextView sourceChip;
    public final TextView reason;
    public final Button acceptButton;
    public final View manualButton;

    public ProposalViewHolder(View view) {
        super(view);
        this.channelName = view.findViewById(R.id.tvProposalChannelName);
        this.confidence = view.findViewById(R.id.tvProposalConfidence);
        this.current = view.findViewById(R.id.tvProposalCurrent);
        this.suggested = view.findViewById(R.id.tvProposalSuggested);
        this.sourceChip = view.findViewById(R.id.tvProposalSourceChip);
        this.reason = view.findViewById(R.id.tvProposalReason);
        this.acceptButton = view.findViewById(R.id.btnProposalAccept);
        this.manualButton = view.findViewById(R.id.btnProposalManual);
    }
}
