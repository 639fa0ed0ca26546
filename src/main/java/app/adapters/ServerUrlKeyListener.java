/*
 * Handles D-pad keys on the controls of a server URL row so focus moves predictably. Left and
 * right pick the nearest control in the same row by horizontal center. Up and down go to the same
 * control in the neighbouring row through the adapter's focusItem. At either end of the list,
 * focus moves to the activity's add, save or cancel buttons. Only key-down events are handled.
 */
package app.adapters;

import android.view.KeyEvent;
import android.view.View;

import com.albevo.wave_iptv.ui.activities.ServerUrlManagementActivity;

public final class ServerUrlKeyListener implements View.OnKeyListener {
    public final ServerUrlViewHolder holder;
    public final ServerUrlEntry entry;
    public final int action;

    public ServerUrlKeyListener(ServerUrlViewHolder holder, ServerUrlEntry entry, int action) {
        this.holder = holder;
        this.entry = entry;
        this.action = action;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        long entryId;
        int adapterIndex;
        int targetIndex;
        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            return false;
        }
        // Keys other than the four directions return false, so normal handling applies.
        if (keyCode != KeyEvent.KEYCODE_DPAD_UP && keyCode != KeyEvent.KEYCODE_DPAD_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                boolean goLeft = keyCode == KeyEvent.KEYCODE_DPAD_LEFT;
                int[] location = new int[2];
                v.getLocationOnScreen(location);
                int left = location[0];
                View directionalTarget = null;
                int centerX = left + (v.getWidth() / 2);
                // adapterIndex here holds the smallest distance found so far. Example: with the
                // focused center at 100, pressing left with candidates centered at 40 and 70 gives
                // distances 60 and 30, so the one at 70 wins; candidates centered at 100 or
                // further right give zero or negative distances and are skipped.
                adapterIndex = Integer.MAX_VALUE;
                for (View candidate : this.holder.focusableViews) {
                    if (candidate != v && ServerUrlViewHolder.isVisibleAndFocusable(candidate)) {
                        int[] candidateLocation = new int[2];
                        candidate.getLocationOnScreen(candidateLocation);
                        int candidateCenterX = candidateLocation[0] + (candidate.getWidth() / 2);
                        int distance = goLeft ? centerX - candidateCenterX : candidateCenterX - centerX;
                        if (distance > 0 && distance < adapterIndex) {
                            adapterIndex = distance;
                            directionalTarget = candidate;
                        }
                    }
                }
                if (directionalTarget != null) {
                    directionalTarget.requestFocus();
                }
                // The key is consumed even when no control lies in that direction, so focus never
                // leaves the row sideways.
                return true;
            }
            return false;
        }
        boolean goUp = keyCode == KeyEvent.KEYCODE_DPAD_UP;
        int position = this.holder.adapter.indexOfId(this.entry.id);
        // If the row is no longer in the adapter, the key is still consumed and focus stays where
        // it is.
        if (position != -1) {
            if (goUp) {
                adapterIndex = -1;
            } else {
                adapterIndex = 1;
            }
            targetIndex = position + adapterIndex;
            if (targetIndex >= 0 && targetIndex < this.holder.adapter.getItemCount()) {
                entryId = this.holder.adapter.entries.get(targetIndex).id;
                // Passes this control's focus code, so focus lands on the matching control of the
                // next row; the delete button moves to the delete button below it, for example.
                this.holder.adapter.focusItem(this.action, 0, entryId);
                return true;
            } else if (this.holder.adapter.activity.isInteractionLocked) {
                this.holder.adapter.activity.saveButton.requestFocus();
                return true;
            } else if (goUp) {
                // At the top, the add button takes focus only when it is enabled and focusable;
                // otherwise focus stays but the key is still consumed.
                if (this.holder.adapter.activity.addButton.isEnabled() && this.holder.adapter.activity.addButton.isFocusable()) {
                    this.holder.adapter.activity.addButton.requestFocus();
                }
            } else {
                View currentFocus = this.holder.adapter.activity.getCurrentFocus();
                if (currentFocus == null) {
                    this.holder.adapter.activity.saveButton.requestFocus();
                    return true;
                }

                int focusedCenterX = ServerUrlManagementActivity.getCenterX(currentFocus);

                // At the bottom, picks whichever of cancel and save has its center closer to the
                // focused view; when both are equally close, cancel is kept.
                View nearestAction = this.holder.adapter.activity.cancelButton;
                int cancelDistance = Math.abs(ServerUrlManagementActivity
                        .getCenterX(nearestAction) - focusedCenterX);
                View saveButton = this.holder.adapter.activity.saveButton;
                int saveDistance = Math.abs(ServerUrlManagementActivity
                        .getCenterX(saveButton) - focusedCenterX);
                if (saveDistance < cancelDistance) {
                    nearestAction = saveButton;
                }
                nearestAction.requestFocus();
                return true;
            }
            return true;
        }
        return true;
    }
}
