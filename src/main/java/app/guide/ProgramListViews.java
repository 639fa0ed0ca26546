package app.guide;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wavetvplayer.R;

/**
 * The views of the player overlay's programme panel (the overlay's programListLayout): the
 * programme list, its empty text and loading progress, and the panel's day list and header
 * (channel name, clock, logo). One binding for every caller that fills or shows the panel.
 */
public final class ProgramListViews {
    public final View root;
    public final RecyclerView list;
    public final TextView emptyText;
    public final ProgressBar progress;
    public final RecyclerView dayList;
    public final TextView channelName;
    public final TextView clock;
    public final ImageView logo;

    private ProgramListViews(View root) {
        this.root = root;
        this.list = root.findViewById(R.id.programRecyclerView);
        this.emptyText = root.findViewById(R.id.programListEmptyText);
        this.progress = root.findViewById(R.id.programListProgress);
        this.dayList = root.findViewById(R.id.programListDayList);
        this.channelName = root.findViewById(R.id.programListChannelName);
        this.clock = root.findViewById(R.id.programListClock);
        this.logo = root.findViewById(R.id.programListChannelLogo);
    }

    /** The panel's views under {@code root}, or null when there is no panel. */
    public static ProgramListViews find(View root) {
        return root != null ? new ProgramListViews(root) : null;
    }
}
