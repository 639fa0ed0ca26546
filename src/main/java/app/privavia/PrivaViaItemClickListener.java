/*
 * Click listener with two behaviours chosen by mode. Mode 0 runs the action of the
 * PrivaViaMenuItem bound to a settings row; any other mode dismisses a dialog and then runs its
 * configured negative action.
 */
package app.privavia;

import android.app.Dialog;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.ui2.DialogConfig;

import java.util.ArrayList;

import app.epg3.ChoiceListAdapter;

public final class PrivaViaItemClickListener implements View.OnClickListener {
    public final int mode;
    public final Object first;
    public final Object second;

    public PrivaViaItemClickListener(Object first, Object second, int mode) {
        this.mode = mode;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0: {
                ChoiceListAdapter adapter = (ChoiceListAdapter) this.first;
                RecyclerView.ViewHolder holder = (SettingsPanelViewHolder) this.second;
                ArrayList items = (ArrayList) adapter.items;
                // getBindingAdapterPosition returns -1 (NO_POSITION) while the holder is unbound
                // or being updated. In that case, or when the position is past the end of the
                // list, the click does nothing.
                int position = holder.getBindingAdapterPosition();
                if (position != -1 && position < items.size()) {
                    PrivaViaMenuItem menuItem = (PrivaViaMenuItem) items.get(position);
                    Runnable action = menuItem.action;
                    // Items with a null action ignore clicks.
                    if (action != null) {
                        action.run();
                    }
                }
                return;
            }
            default: {
                Dialog dialog = (Dialog) this.first;
                DialogConfig config = (DialogConfig) this.second;
                // The dialog closes first, even when there is no negative action to run.
                dialog.dismiss();
                Runnable runnable = config.negativeAction;
                if (runnable != null) {
                    runnable.run();
                }
                return;
            }
        }
    }
}
