/*
 * Holds one option row in a RecyclerView and handles its click and arrow-key moves through the
 * ProgramRowCallbacks owner, which supplies the options list, the current selection and the click
 * callback.
 */
package app.sports;

import android.view.View;
import android.view.ViewParent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.callbacks.DelayedFocusTask;
import com.albevo.wave_iptv.utils.StickyLinearLayoutManager;
import com.albevo.wavetvplayer.R;

public final class OptionViewHolder2 extends androidx.recyclerview.widget.RecyclerView.ViewHolder {
    public final TextView optionText;
    public final ProgramRowCallbacks adapterOwner;

    public OptionViewHolder2(ProgramRowCallbacks adapterOwner, View itemView) {
        super(itemView);
        this.adapterOwner = adapterOwner;
        var view = itemView.findViewById(R.id.tvSportsWindowOption);
        // Throws NullPointerException here if the layout has no option text view.
        view.getClass();
        this.optionText = (TextView) view;
    }

    public final void bind(ChoiceItem item) {
        // -1 (RecyclerView.NO_POSITION) means the holder is no longer bound, so stale clicks are
        // ignored.
        if (getBindingAdapterPosition() == -1) return;

        itemView.requestFocus();
        var owner = adapterOwner;
        // The second argument toggles: it is true when the item is not selected yet.
        owner.onOptionClick.invoke(item, !ProgramRowCallbacks.isSelected(item, owner.selection));
    }

    public final boolean moveSelection(int offset) {
        var position = getBindingAdapterPosition();
        if (position == -1) return false;

        var newPos = position + offset;
        var adapter = adapterOwner;
        // Out-of-range moves return true, consuming the key so focus stays put: from position 0
        // with offset -1, newPos is -1 and nothing moves.
        if (newPos < 0 || newPos >= adapter.options.size()) return true;

        ViewParent parent = itemView.getParent();
        RecyclerView recyclerView;
        if (parent instanceof RecyclerView) {
            recyclerView = (RecyclerView) parent;
        } else {
            recyclerView = null;
        }
        if (recyclerView == null) return false;

        var layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof StickyLinearLayoutManager) {
            ((StickyLinearLayoutManager) layoutManager).smoothScrollToStickyPosition(recyclerView, newPos);
        } else {
            recyclerView.smoothScrollToPosition(newPos);
        }
        // Focus is moved on the next animation frame, after the scroll has started, rather than
        // immediately.
        recyclerView.postOnAnimation(new DelayedFocusTask(recyclerView, newPos, 0, this, 2));
        return true;
    }
}
