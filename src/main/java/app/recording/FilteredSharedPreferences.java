/*
 * Wraps one SharedPreferences store so that getAll hides SMB connection settings, while every
 * other read, edit and listener call goes straight to the wrapped store. The filter applies only
 * to getAll. contains and the typed getters still answer for SMB keys when asked by name. Writes
 * made through edit() reach the same store without any filtering.
 */
package app.recording;

import android.content.SharedPreferences;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import kotlin.collections.MapsKt;

public final class FilteredSharedPreferences implements SharedPreferences {
    /**
     * Both fields hold the same instance passed to the constructor; getAll reads rawPrefs and the
     * other methods read prefs.
     */
    public final SharedPreferences rawPrefs;
    public final SharedPreferences prefs;

    public FilteredSharedPreferences(SharedPreferences sharedPreferences) {
        this.rawPrefs = sharedPreferences;
        this.prefs = sharedPreferences;
    }

    @Override // android.content.SharedPreferences
    public final boolean contains(String key) {
        return this.prefs.contains(key);
    }

    @Override // android.content.SharedPreferences
    public final Editor edit() {
        return this.prefs.edit();
    }

    @Override // android.content.SharedPreferences
    public final Map getAll() {
        Map<String, ?> all = this.rawPrefs.getAll();
        // getClass() here only forces a NullPointerException if the store returned null, before
        // any filtering starts.
        all.getClass();
        // A LinkedHashMap keeps the surviving entries in the order the raw map iterated them; e.g.
        // keys theme, address and saved_share_nas_password yield just theme.
        LinkedHashMap linkedHashMap = new LinkedHashMap();
        for (Map.Entry<String, ?> entry : all.entrySet()) {
            if (!SmbSettingsKeys.isSmbKey(entry.getKey())) {
                linkedHashMap.put(entry.getKey(), entry.getValue());
            }
        }
        // Returns a new mutable map, so a caller changing it does not touch the filtered map built
        // here.
        return MapsKt.toMutableMap(linkedHashMap);
    }

    @Override // android.content.SharedPreferences
    public final boolean getBoolean(String key, boolean defValue) {
        return this.prefs.getBoolean(key, defValue);
    }

    @Override // android.content.SharedPreferences
    public final float getFloat(String key, float defValue) {
        return this.prefs.getFloat(key, defValue);
    }

    @Override // android.content.SharedPreferences
    public final int getInt(String key, int defValue) {
        return this.prefs.getInt(key, defValue);
    }

    @Override // android.content.SharedPreferences
    public final long getLong(String key, long defValue) {
        return this.prefs.getLong(key, defValue);
    }

    @Override // android.content.SharedPreferences
    public final String getString(String key, String defValue) {
        return this.prefs.getString(key, defValue);
    }

    @Override // android.content.SharedPreferences
    public final Set getStringSet(String key, Set defValues) {
        return this.prefs.getStringSet(key, defValues);
    }

    @Override // android.content.SharedPreferences
    public void registerOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
        this.prefs.registerOnSharedPreferenceChangeListener(listener);
    }

    @Override // android.content.SharedPreferences
    public void unregisterOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
        this.prefs.unregisterOnSharedPreferenceChangeListener(listener);
    }
}
