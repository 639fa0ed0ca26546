package cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/**
 * What the settings screen's loaded values were read for: the user and playlist active at view
 * creation. A preference that changes while the screen is hidden marks them stale, so the screen
 * reloads when it shows again. The listener stays registered on every SharedPreferences in
 * prefsList until the owner unregisters it.
 */
public final class CacheState {
    public final long userId;
    public final long playlistId;
    public final ArrayList<SharedPreferences> prefsList = new ArrayList<>();
    public final SharedPreferences.OnSharedPreferenceChangeListener prefsListener;
    public boolean destroyed;
    public boolean stale;

    public CacheState(Context context, BooleanSupplier hidden, long userId, long playlistId) {
        this.userId = userId;
        this.playlistId = playlistId;
        this.prefsListener = (preferences, key) -> {
            if (!this.destroyed && hidden.getAsBoolean()) {
                this.stale = true;
            }
        };
        this.prefsList.add(context.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE));
        this.prefsList.add(PreferenceManager.getDefaultSharedPreferences(context));
        for (SharedPreferences preferences : this.prefsList) {
            preferences.registerOnSharedPreferenceChangeListener(this.prefsListener);
        }
    }
}
