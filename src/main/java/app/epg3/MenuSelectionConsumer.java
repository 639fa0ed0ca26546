/*
 * Selects a settings navigation item by its menu id. It looks the id up in the activity's
 * navigation view and passes the found item to selectMenuItem with true. A missing navigation
 * view, or an id that is not in the menu, leaves the selection as it is.
 */
package app.epg3;

import android.view.MenuItem;

import com.google.android.material.navigation.NavigationView;
import com.albevo.wave_iptv.SettingsActivity;

import java.util.function.IntConsumer;

public final class MenuSelectionConsumer implements IntConsumer {

    public final SettingsActivity activity;

    public MenuSelectionConsumer(SettingsActivity settingsActivity) {
        this.activity = settingsActivity;
    }

    @Override
    public final void accept(int menuItemId) {
        SettingsActivity settingsActivity = this.activity;
        MenuItem menuItem = null;
        NavigationView navigationView = settingsActivity.navView;
        if (navigationView != null) {
            menuItem = navigationView.getMenu().findItem(menuItemId);
        }
        if (menuItem != null) {
            settingsActivity.selectMenuItem(menuItem, true);
        }
    }
}
