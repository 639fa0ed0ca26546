/*
 * Toggles one row of a channel-assignment list on click. It flips the row's ActiveItem flag,
 * redraws that row and has the owning fragment recompute its summary and action state. Fields are
 * stored as Object and cast back in onClick, and the only constructor sets mode 0.
 */
package app.epg3;

import android.view.View;
import android.widget.Switch;

import app.ui2.MultiTypeAdapter;
import com.albevo.wave_iptv.EpgChannelAssignmentGroupAutoFragment;
import androidx.appcompat.app.AlertDialog;

/**
 * Click listener for a channel-assignment list item (mode 0) and for the EPG option
 * dialog's confirm button (mode 1).
 */
public final class EpgClickListener implements android.view.View.OnClickListener {

    public final int mode;
    public final Object host;
    public final Object item;
    public final boolean enabled;
    public final Object extra;

    public EpgClickListener(MultiTypeAdapter adapter, boolean enabled, ActiveItem item, ProposalViewHolder holder) {
        this.mode = 0;
        this.host = adapter;
        this.enabled = enabled;
        this.item = item;
        this.extra = holder;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0:
                {
                    MultiTypeAdapter adapter = (MultiTypeAdapter) host;
                    ActiveItem activeItem = (ActiveItem) item;
                    ProposalViewHolder holder = (ProposalViewHolder) extra;
                    EpgChannelAssignmentGroupAutoFragment fragment =
                            (EpgChannelAssignmentGroupAutoFragment) adapter.owner;
                    // A click does nothing on a row built with enabled false, or while the
                    // fragment reports loading.
                    if (enabled && !fragment.loading) {
                        activeItem.enabled ^= true;
                        // The position is read from the holder at click time, not captured when
                        // the listener was built.
                        adapter.notifyItemChanged(holder.getBindingAdapterPosition());
                        fragment.refreshSelectionSummary();
                        fragment.updateActionState();
                    }
                    return;
                }

        }
    }
}
