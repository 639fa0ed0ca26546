/*
 * Moves D-pad focus between the settings menu and the content pane. Mode 0 acts when the focused
 * view is inside the content container: it sends focus to the menu when LEFT would otherwise not
 * land in the menu. Any other mode sends RIGHT to the content pane through focusContent. Only
 * key-down events are acted on, and returning true consumes the key.
 */
package app.epg3;

import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.albevo.wave_iptv.SettingsActivity;

public final class SettingsKeyListener implements View.OnKeyListener {
    public final int mode;
    public final SettingsActivity settingsActivity;

    public SettingsKeyListener(SettingsActivity settingsActivity, int mode) {
        this.mode = mode;
        this.settingsActivity = settingsActivity;
    }

    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent event) {
        boolean handled = false;
        switch (this.mode) {
            case 0:
                int i = SettingsActivity.DEFAULT_POSITION;
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    View currentFocus = this.settingsActivity.getCurrentFocus();
                    if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && currentFocus != null) {
                        FrameLayout frameLayout = this.settingsActivity.contentContainer;
                        if (frameLayout != null && SettingsActivity.isDescendant(currentFocus, frameLayout)) {
                            View nextFocus = this.settingsActivity.menuView;
                            boolean forceMenuFocus = false;
                            if (nextFocus != null) {
                                View nextFocus2 = currentFocus.focusSearch(View.FOCUS_LEFT);
                                // Menu focus is forced when focusSearch finds no view to the left,
                                // or finds one outside the menu. If the normal search already
                                // lands in the menu, the key is left to the system.
                                if (nextFocus2 == null || !SettingsActivity.isDescendant(nextFocus2, nextFocus)) {
                                    forceMenuFocus = true;
                                }
                                if (forceMenuFocus) {
                                    this.settingsActivity.focusMenu(currentFocus);
                                    handled = true;
                                }
                            }
                        }
                    }
                }
                break;
            default:
                int i2 = SettingsActivity.DEFAULT_POSITION;
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    this.settingsActivity.focusContent();
                    return true;
                }
                break;
        }
        // Unhandled keys return false, so default focus handling still runs for them.
        return handled;
    }
}
