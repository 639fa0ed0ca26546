/*
 * Handles D-pad keys for a horizontal search row through an AnimatedViewHolder and its
 * GlobalSearchAdapter. Only ACTION_DOWN events are handled. Any other action, and any key a branch
 * does not take, returns false so default focus handling runs. In mode 0 every handled press first
 * stores the focused item index in the adapter's scrollPositions under the row's section, before
 * any move is decided.
 */
package app.epg3;

import android.view.KeyEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.AbstractMap;

/**
 * Listener D-pad per una riga orizzontale.
 *
 * Modalità 0:
 *   1. UP/DOWN → sposta il focus sulla riga precedente/successiva del RecyclerView padre
 *   2. LEFT sul primo elemento → focus sul pulsante azione
 *   3. RIGHT sull'ultimo elemento → bloccato
 * Altra modalità: RIGHT rifocalizza l'elemento corrente, LEFT bloccato, UP sulla prima riga esce verso l'alto.
 */
public final class SearchRowDpadKeyListener implements View.OnKeyListener {
    public final int mode;
    public final AnimatedViewHolder holder;

    public SearchRowDpadKeyListener(AnimatedViewHolder holder, int listenerMode) {
        this.mode = listenerMode;
        this.holder = holder;
    }

    @Override // android.view.View.OnKeyListener
    public final boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        switch (this.mode) {
            case 0:
                GlobalSearchAdapter globalSearchAdapter = this.holder.settings;
                if (keyEvent != null && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    AnimatedViewHolder holder = this.holder;
                    // Falls back from getFocusedPosition to currentFocusPosition; if both give -1
                    // the key is consumed and nothing moves.
                    int focusedPosition = holder.getFocusedPosition();
                    if (focusedPosition == -1) {
                        focusedPosition = holder.currentFocusPosition();
                    }
                    if (focusedPosition == -1) {
                        return true;
                    }
                    PagingState pagingState = holder.rowData;
                    if (pagingState != null) {
                        ((AbstractMap) globalSearchAdapter.scrollPositions).put(pagingState.section, Integer.valueOf(focusedPosition));
                    }
                    if (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                        RecyclerView findParentRecyclerView = holder.findParentRecyclerView();
                        if (findParentRecyclerView == null) {
                            return true;
                        }
                        int direction = keyCode == KeyEvent.KEYCODE_DPAD_UP ? -1 : 1;
                        int bindingAdapterPosition = holder.getBindingAdapterPosition();
                        // A -1 adapter position is replaced by looking up the row's section in the
                        // adapter.
                        if (bindingAdapterPosition == -1) {
                            PagingState rowData = holder.rowData;
                            if (rowData != null) {
                                bindingAdapterPosition = globalSearchAdapter.indexOfSection(rowData.section);
                            }
                        }
                        // UP and DOWN are always consumed. If moveFocus fails going up, focus goes
                        // to the host above; a failed move down simply stays put.
                        if (globalSearchAdapter.moveFocus(findParentRecyclerView, bindingAdapterPosition, focusedPosition, direction) || direction >= 0) {
                            return true;
                        }
                        globalSearchAdapter.mediaHost.focusAbove();
                        return true;
                    }
                    if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && focusedPosition == 0) {
                        // Repeat events are consumed without moving, so holding LEFT on the first
                        // item does not jump to the action button. The button gets focus only if
                        // it is shown.
                        if (keyEvent.getRepeatCount() > 0) {
                            return true;
                        }
                        View actionButton = holder.actionButton;
                        if (actionButton != null && actionButton.isShown()) {
                            actionButton.requestFocus();
                        }
                        return true;
                    }
                    // The last index is the row adapter's last item, and RIGHT there is consumed.
                    if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && focusedPosition == holder.adapter.items.size() - 1) {
                        return true;
                    }
                }
                break;
            default:
                if (keyEvent != null && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    AnimatedViewHolder holder2 = this.holder;
                    if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                        holder2.focusItem(holder2.currentFocusPosition());
                        return true;
                    }
                    if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                        return true;
                    }
                    // UP leaves for the host above only on adapter position 0. On other rows the
                    // method returns false and default handling moves focus.
                    if (keyCode == KeyEvent.KEYCODE_DPAD_UP && holder2.getBindingAdapterPosition() == 0) {
                        holder2.settings.mediaHost.focusAbove();
                        return true;
                    }
                }
                break;
        }
        return false;
    }
}
