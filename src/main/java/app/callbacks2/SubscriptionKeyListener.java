/*
 * Handles D-pad and Enter keys on the subscription screen. Mode 0 serves the code entry field:
 * center triggers redeem, Enter submits the code, Back is taken over while busy, and UP is blocked
 * on the first row. Mode 1 serves items in the actions RecyclerView: DOWN jumps to the code area,
 * and LEFT or RIGHT is consumed at the ends of the enabled items. Any other mode only blocks UP
 * from the first row.
 */
package app.callbacks2;

import android.view.KeyEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.ui.activities.SubscriptionActivity;

import films.adapter.ActionAdapter;
import films.adapter.ActionItem;

public final class SubscriptionKeyListener implements View.OnKeyListener {
    public final int mode;
    public final SubscriptionActivity activity;

    public SubscriptionKeyListener(SubscriptionActivity subscriptionActivity, int i) {
        this.mode = i;
        this.activity = subscriptionActivity;
    }

    @Override // android.view.View.OnKeyListener
    public final boolean onKey(View view, int i, KeyEvent keyEvent) {
        switch (this.mode) {
            case 0:
                SubscriptionActivity subscriptionActivity = this.activity;
                if (keyEvent == null || keyEvent.getAction() != KeyEvent.ACTION_DOWN) {
                    return false;
                }
                // DPAD_CENTER starts the redeem trigger even while busy. Only Enter checks isBusy.
                if (i != KeyEvent.KEYCODE_DPAD_CENTER) {
                    if (i != KeyEvent.KEYCODE_ENTER) {
                        // BACK is taken over while busy or while the code input has focus.
                        // Otherwise the system handles it.
                        if (i == KeyEvent.KEYCODE_BACK) {
                            if (!subscriptionActivity.isBusy() && !subscriptionActivity.fireCodeInput.hasFocus()) {
                                return false;
                            }
                            subscriptionActivity.onBackPressed();
                            return true;
                        }
                        // UP is consumed only when not busy and on the first row, which keeps
                        // focus from leaving the top. In every other case it is handed back to the
                        // system.
                        if (i != KeyEvent.KEYCODE_DPAD_UP || subscriptionActivity.isBusy() || !subscriptionActivity.isOnFirstRow()) {
                            return false;
                        }
                        return true;
                    }
                    // While busy, Enter is not consumed, so a second submit is not started.
                    if (subscriptionActivity.isBusy()) {
                        return false;
                    }
                    subscriptionActivity.submitFireCode();
                    return true;
                }
                subscriptionActivity.onFireRedeemTrigger();
                return true;
            case 1:
                SubscriptionActivity subscriptionActivity2 = this.activity;
                if (keyEvent == null) {
                    return false;
                }
                // DPAD_DOWN goes to the first focusable, visible one of the code input, the redeem button
                // and the revoke button. The key is consumed only if focus actually moved.
                if (i == KeyEvent.KEYCODE_DPAD_DOWN && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    SubscriptionActivity subscriptionActivity3 = this.activity;
                    View viewReferenceLeaked = null;
                    if (SubscriptionActivity.isFocusableVisible(subscriptionActivity3.fireCodeInput)) {
                        viewReferenceLeaked = subscriptionActivity3.fireCodeInput;
                    } else if (SubscriptionActivity.isFocusableVisible(subscriptionActivity3.fireRedeemButton)) {
                        viewReferenceLeaked = subscriptionActivity3.fireRedeemButton;
                    } else if (SubscriptionActivity.isFocusableVisible(subscriptionActivity3.fireRevokeButton)) {
                        viewReferenceLeaked = subscriptionActivity3.fireRevokeButton;
                    }
                    // If requestFocus fails, the key is not consumed and the default focus search
                    // can still move focus.
                    return viewReferenceLeaked != null && viewReferenceLeaked.requestFocus();
                }
                // LEFT and RIGHT are checked on both key down and key up, so neither half of an
                // edge press reaches the default handling.
                if ((i != KeyEvent.KEYCODE_DPAD_LEFT && i != KeyEvent.KEYCODE_DPAD_RIGHT) || (keyEvent.getAction() != KeyEvent.ACTION_DOWN && keyEvent.getAction() != KeyEvent.ACTION_UP)) {
                    return false;
                }
                RecyclerView.ViewHolder holderE = subscriptionActivity2.actionsRecycler.findContainingViewHolder(view);
                RecyclerView.Adapter adapter = subscriptionActivity2.actionsRecycler.getAdapter();
                if (holderE == null || adapter == null || adapter.getItemCount() <= 0) {
                    return false;
                }
                int iBindingAdapterPosition = holderE.getBindingAdapterPosition();
                // A holder that has no position yet, or an adapter of another type, leaves the key
                // to the system.
                if (iBindingAdapterPosition == -1 || !(adapter instanceof ActionAdapter)) {
                    return false;
                }
                ActionAdapter actionAdapter = (ActionAdapter) adapter;
                // first and last enabled items bound horizontal movement
                int firstEnabled = -1;
                int lastEnabled = -1;
                for (int i5 = 0; i5 < actionAdapter.getItemCount(); i5++) {
                    ActionItem item = actionAdapter.getItem(i5);
                    if (item != null && item.enabled) {
                        if (firstEnabled == -1) {
                            firstEnabled = i5;
                        }
                        lastEnabled = i5;
                    }
                }
                // If no item is enabled there is no edge to guard, so the key passes through.
                if (firstEnabled == -1) {
                    return false;
                }
                // A layout direction of 1 swaps which end each arrow points to. LEFT then guards
                // lastEnabled and RIGHT guards firstEnabled.
                boolean z3 = subscriptionActivity2.actionsRecycler.getLayoutDirection() == 1;
                // The key is consumed only when the focused item already sits at the end the arrow
                // points to. For example, with enabled items at 1 to 3 and normal direction, LEFT
                // at 1 or RIGHT at 3 returns true, while LEFT at 2 returns false.
                return iBindingAdapterPosition == (((i != KeyEvent.KEYCODE_DPAD_LEFT || !z3) && (i != KeyEvent.KEYCODE_DPAD_RIGHT || z3)) ? firstEnabled : lastEnabled);
            default:
                // Only a key-down UP on the first row is consumed. Every other key passes through.
                return keyEvent != null && keyEvent.getAction() == KeyEvent.ACTION_DOWN && i == KeyEvent.KEYCODE_DPAD_UP && this.activity.isOnFirstRow();
        }
    }
}
