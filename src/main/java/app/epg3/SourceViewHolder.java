/*
 * Caches the controls of one source row, found once by id when the holder is built, so each bind
 * can set text, toggles and button handlers without searching the view tree again.
 */
package app.epg3;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wavetvplayer.R;

public final class SourceViewHolder extends RecyclerView.ViewHolder {
    public final SwitchCompat enabledSwitch;
    public final ImageButton moveUpButton;
    public final ImageButton moveDownButton;
    public final ImageButton editButton;
    public final ImageButton deleteButton;
    public final TextView priority;
    public final TextView status;
    public final TextView programCount;
    public final TextView url;
    public final TextView label;
    public final View progressBar;

    /**
     * Every lookup targets the passed row view. An id missing from its layout leaves that field
     * null, and a view of another class makes the cast throw.
     */
    public SourceViewHolder(View view) {
        super(view);
        this.priority = (TextView) view.findViewById(R.id.tvSourcePriority);
        this.status = (TextView) view.findViewById(R.id.tvSourceStatus);
        this.programCount = (TextView) view.findViewById(R.id.tvSourceProgramCount);
        this.url = (TextView) view.findViewById(R.id.tvSourceUrl);
        this.label = (TextView) view.findViewById(R.id.tvSourceLabel);
        // The progress indicator is kept as a plain View, so only View methods such as visibility
        // are reachable through it.
        this.progressBar = view.findViewById(R.id.pbSourceProgramCount);
        this.enabledSwitch = (SwitchCompat) view.findViewById(R.id.switchSourceEnabled);
        this.moveUpButton = (ImageButton) view.findViewById(R.id.btnMoveUp);
        this.moveDownButton = (ImageButton) view.findViewById(R.id.btnMoveDown);
        this.editButton = (ImageButton) view.findViewById(R.id.btnEditSource);
        this.deleteButton = (ImageButton) view.findViewById(R.id.btnDeleteSource);
    }
}
