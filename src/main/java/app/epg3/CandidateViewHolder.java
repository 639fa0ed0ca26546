/*
 * Holds the views of one candidate row in a RecyclerView list. Six text views and two buttons are
 * looked up by id once, when the holder is created, so an adapter can bind each row without
 * searching the layout again.
 */
package app.epg3;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.albevo.wavetvplayer.R;

public final class CandidateViewHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder {
    public final TextView displayNames;
    public final TextView title;
    public final TextView sources;
    public final TextView debugScore;
    public final TextView linkedChannels;
    public final TextView programs;
    public final Button applyButton;
    public final Button chooseTargetsButton;

    /**
     * Each lookup is cast to its widget type. If the row layout lacks one of these ids, that field
     * is null. If an id names a view of another type, the cast throws ClassCastException.
     */
    public CandidateViewHolder(View view) {
        super(view);
        this.displayNames = (TextView) view.findViewById(R.id.tvCandidateDisplayNames);
        this.title = (TextView) view.findViewById(R.id.tvCandidateTitle);
        this.sources = (TextView) view.findViewById(R.id.tvCandidateSources);
        this.debugScore = (TextView) view.findViewById(R.id.tvCandidateDebugScore);
        this.linkedChannels = (TextView) view.findViewById(R.id.tvCandidateLinkedChannels);
        this.programs = (TextView) view.findViewById(R.id.tvCandidatePrograms);
        this.applyButton = (Button) view.findViewById(R.id.btnCandidateApply);
        this.chooseTargetsButton = (Button) view.findViewById(R.id.btnCandidateChooseTargets);
    }
}
