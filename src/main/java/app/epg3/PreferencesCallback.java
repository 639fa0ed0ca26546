/*
 * Connects a boolean toggle and a set selection to PreferencesFragment, sharing one
 * SharedPreferences instance. A toggle runs only while the fragment is added and only if the
 * fragment's guarded action, given BackupChoiceTask mode 2, returns true. Turning it on stores the
 * PIN lock setting at once. Turning it off first goes through PIN verification with two follow-up
 * tasks, modes 3 and 4. A selection change is wrapped in DeferredTask mode 24 and passed to
 * runWhenReady.
 */
package app.epg3;

import android.content.SharedPreferences;

import com.albevo.wave_iptv.PreferencesFragment;

import app.ui2.SelectionCallback;

import java.util.Set;

public final class PreferencesCallback implements BooleanCallback, SelectionCallback {
    public final PreferencesFragment fragment;
    public final SharedPreferences preferences;

    public PreferencesCallback(PreferencesFragment fragment, SharedPreferences preferences) {
        this.fragment = fragment;
        this.preferences = preferences;
    }

    @Override
    public void onChanged(boolean checked) {
        PreferencesFragment fragment = this.fragment;
        if (!fragment.isAdded()) {
            return;
        }
        SharedPreferences sharedPreferences = this.preferences;
        // A false result stops here, so the PIN setting is left unchanged.
        if (!fragment.runGuardedAction(null, new BackupChoiceTask(fragment, sharedPreferences, 2))) {
            return;
        }
        if (checked) {
            fragment.setPinLockSetting(sharedPreferences, true);
        } else {
            // Disabling never writes directly: verifyPinThenRun gets two BackupChoiceTasks, modes
            // 3 and 4, and the outcome depends on which one it runs.
            fragment.verifyPinThenRun(false, new BackupChoiceTask(fragment, sharedPreferences, 3),
                    new BackupChoiceTask(fragment, sharedPreferences, 4));
        }
    }

    @Override
    public void onSelectionChanged(Set set) {
        PreferencesFragment fragment = this.fragment;
        SharedPreferences sharedPreferences = this.preferences;
        // The set is handed over as given. The fragment decides when the deferred task runs.
        fragment.runWhenReady(new DeferredTask(fragment, sharedPreferences, set, 24));
    }
}
