/*
 * Handles D-pad keys for the server URL management screen. Mode 0 keeps focus inside the list
 * area: DOWN moves to the first entry, or to the save button when there are no entries, and UP,
 * LEFT and RIGHT are consumed so focus cannot leave. Modes 1 and 2 pass the key to the activity's
 * handleDpadKey, with the save button or the cancel button as the target.
 */
package app.callbacks2;

import android.view.KeyEvent;
import android.view.View;

import app.adapters.ServerUrlAdapter;

import com.albevo.wave_iptv.ui.activities.ServerUrlManagementActivity;

public final class ServerUrlKeyListener implements View.OnKeyListener {
    public final ServerUrlManagementActivity activity;
    public final int mode;

    public ServerUrlKeyListener(ServerUrlManagementActivity serverUrlManagementActivity, int mode) {
        this.mode = mode;
        this.activity = serverUrlManagementActivity;
    }

    @Override // android.view.View.OnKeyListener
    public final boolean onKey(View view, int i, KeyEvent keyEvent) {
        switch (this.mode) {
            case 0:
                int i4 = ServerUrlManagementActivity.MODE_DEFAULT;
                ServerUrlManagementActivity serverUrlManagementActivity = this.activity;
                // Only key presses are handled here. Key releases and null events return false so
                // other handlers still get them.
                if (keyEvent == null || keyEvent.getAction() != KeyEvent.ACTION_DOWN) {
                    return false;
                }
                if (i == KeyEvent.KEYCODE_DPAD_DOWN) {
                    if (serverUrlManagementActivity.adapter.entries.size() > 0) {
                        ServerUrlAdapter serverUrlAdapter = serverUrlManagementActivity.adapter;
                        serverUrlAdapter.focusItem(1, 0, serverUrlAdapter.getIdAt(0));
                    } else {
                        serverUrlManagementActivity.saveButton.requestFocus();
                    }
                    // DOWN is reported as handled in both branches, so the default focus search
                    // never runs for it.
                    return true;
                }
                if (i != KeyEvent.KEYCODE_DPAD_UP && i != KeyEvent.KEYCODE_DPAD_LEFT && i != KeyEvent.KEYCODE_DPAD_RIGHT) {
                    return false;
                }
                // Returning true without any action blocks these three directions. Every other
                // key, including center and back, returns false above.
                return true;
            case 1:
                return this.activity.handleDpadKey(view, this.activity.saveButton, i, keyEvent);
            default:
                ServerUrlManagementActivity serverUrlManagementActivity2 = this.activity;
                return serverUrlManagementActivity2.handleDpadKey(view, serverUrlManagementActivity2.cancelButton, i, keyEvent);
        }
    }
}
