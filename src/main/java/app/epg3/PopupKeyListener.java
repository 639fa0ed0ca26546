/*
 * Handles keys for a popup shown over the EPG, with two key mappings chosen by mode. Only key-down
 * events for back, up and down are consumed; key-up events and every other key return false, so
 * default handling still runs. Depending on the key, the popup is either dismissed or focus moves
 * to the layout.
 */
package app.epg3;

import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.albevo.wave_iptv.EpgFragment;

import kotlin.text.Regex;

public final class PopupKeyListener implements View.OnKeyListener {
    public final LinearLayout layout;
    public final PopupWindow popup;
    public final int mode;

    public PopupKeyListener(LinearLayout linearLayout, PopupWindow popupWindow, int i) {
        this.mode = i;
        this.layout = linearLayout;
        this.popup = popupWindow;
    }

    // Key codes: 4 = back, 19 = d-pad up, 20 = d-pad down; action 0 = key down
    @Override
    public final boolean onKey(View view, int i, KeyEvent keyEvent) {
        PopupWindow popupWindow = this.popup;
        LinearLayout linearLayout = this.layout;
        switch (this.mode) {
            case 0:
                Regex regex = EpgFragment.REGEX;
                // Key-up events pass through unhandled. The matching key-down was already
                // consumed, so its action has already run.
                if (keyEvent.getAction() != KeyEvent.ACTION_DOWN) {
                    return false;
                }
                // In mode 0, back and up both dismiss the popup, and down moves focus to the
                // layout. Down is still consumed when the layout is null.
                if (i != KeyEvent.KEYCODE_BACK && i != KeyEvent.KEYCODE_DPAD_UP) {
                    if (i != KeyEvent.KEYCODE_DPAD_DOWN) {
                        return false;
                    }
                    if (linearLayout != null) {
                        linearLayout.requestFocus();
                    }
                    return true;
                }
                popupWindow.dismiss();
                return true;
            default:
                Regex regex2 = EpgFragment.REGEX;
                if (keyEvent.getAction() != KeyEvent.ACTION_DOWN) {
                    return false;
                }
                // Mode 1 swaps the directions: back and down dismiss, and up focuses the layout.
                // This mode requires a non-null layout.
                if (i != KeyEvent.KEYCODE_BACK) {
                    if (i == KeyEvent.KEYCODE_DPAD_UP) {
                        linearLayout.requestFocus();
                        return true;
                    } else if (i != KeyEvent.KEYCODE_DPAD_DOWN) {
                        return false;
                    } else {
                        popupWindow.dismiss();
                        return true;
                    }
                }
                popupWindow.dismiss();
                return true;
        }
    }
}
