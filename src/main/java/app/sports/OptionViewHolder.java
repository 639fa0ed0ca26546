/*
 * Row holder for one option in the adapter's list, keeping the adapter and the option's TextView.
 * select records the row's position as the adapter's selection, moves focus to the row, toggles
 * the option and then passes it to the host callback. moveFocus shifts the selection by a delta
 * within the list's bounds through the parent RecyclerView.
 */
package app.sports;

import android.view.View;
import android.view.ViewParent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wavetvplayer.R;

public final class OptionViewHolder extends RecyclerView.ViewHolder {
    public final SportsOptionAdapter this$0;

    public final TextView optionText;

    public OptionViewHolder(SportsOptionAdapter sportsOptionAdapter, View itemView) {
        super(itemView);
        this.this$0 = sportsOptionAdapter;
        View viewFindViewById = itemView.findViewById(R.id.tvSportsWindowOption);
        this.optionText = (TextView) viewFindViewById;
    }

    public final void select(SportsSettingsPlaylistOption playlist) {
        // -1 means the holder has no adapter position, such as while it is being removed. In that
        // case select does nothing at all.
        if (getBindingAdapterPosition() == -1) {
            return;
        }
        if (getBindingAdapterPosition() != -1) {
            this.this$0.setSelectedPosition(getBindingAdapterPosition());
        }
        // The position is recorded before focus is requested and the option is toggled, so the
        // adapter already knows the selected row when the toggle and the host callback run.
        this.itemView.requestFocus();
        getBindingAdapterPosition();
        this.this$0.toggleSelection(playlist);
        this.this$0.getHostActions().invoke(playlist);
    }

    public final boolean moveFocus(int delta) {
        RecyclerView recyclerView;
        int bindingAdapterPosition = getBindingAdapterPosition();
        if (bindingAdapterPosition != -1) {
            int i = bindingAdapterPosition + delta;
            // A target outside the list still returns true without moving, so a key press at
            // either end counts as handled. For example, position 0 with a delta of -1 returns
            // true.
            if (i >= 0 && i < this.this$0.getItems().size()) {
                ViewParent parent = this.itemView.getParent();
                if (parent instanceof RecyclerView) {
                    recyclerView = (RecyclerView) parent;
                } else {
                    recyclerView = null;
                }
                // False is returned when the row is not attached directly to a RecyclerView, so no
                // selection change happens.
                if (recyclerView == null) {
                    return false;
                }
                this.this$0.selectPosition(recyclerView, i);
            }
            return true;
        }
        return false;
    }
}
