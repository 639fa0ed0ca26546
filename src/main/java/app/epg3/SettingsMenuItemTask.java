/*
 * Deferred actions for the settings menu, chosen by mode. Modes 0 and 1 apply a checked item,
 * modes 2 and 3 scroll to a menu item, and any other mode moves focus to an item. In the first two
 * pairs, target and position are passed straight to the activity. In the focus mode, target is a
 * token compared with the activity's current menuToken.
 */
package app.epg3;

import android.view.View;

import com.albevo.wave_iptv.SettingsActivity;

public final class SettingsMenuItemTask implements Runnable {
    public final int mode;
    public final SettingsActivity activity;
    public final int target;
    public final int position;

    public SettingsMenuItemTask(SettingsActivity settingsActivity, int target, int position, int mode) {
        this.mode = mode;
        this.activity = settingsActivity;
        this.target = target;
        this.position = position;
    }

    @Override
    public final void run() {
        int mode = this.mode;
        int position = this.position;
        int target = this.target;
        SettingsActivity settingsActivity = this.activity;
        switch (mode) {
            case 0:
                settingsActivity.applyCheckedItem(target, position);
                return;
            case 1:
                settingsActivity.applyCheckedItem(target, position);
                return;
            case 2:
                settingsActivity.scrollToMenuItem(target, position);
                return;
            case 3:
                settingsActivity.scrollToMenuItem(target, position);
                return;
            default:
                // The target must equal the current menuToken; if the token has changed since this
                // task was created, nothing is focused.
                if (target != settingsActivity.menuToken) {
                    return;
                }
                View menuItemView = settingsActivity.findMenuItemView(position);
                if (menuItemView != null) {
                    // The view is made focusable before requestFocus, because requestFocus has no
                    // effect on a view that cannot take focus.
                    SettingsActivity.ensureFocusable(menuItemView);
                    menuItemView.requestFocus();
                    return;
                }
                return;
        }
    }
}
