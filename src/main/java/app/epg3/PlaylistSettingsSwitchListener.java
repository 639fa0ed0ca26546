/*
 * One listener class serves several playlist settings switches, with kind selecting the handler.
 * Kind 0 saves content selections. Kinds 1 and 2 handle two auto-update switches that exclude each
 * other: checking one unchecks the other. Kind 3 stores update-on-startup, and any other value
 * stores a per-user hide-new-groups flag. Values are written to the "IPTVPrefs" shared
 * preferences. The suppressListeners flag is raised while one switch unchecks the other, so the
 * callback that follows returns without acting.
 */
package app.epg3;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.CompoundButton;
import android.widget.Switch;

import account.SessionManager;

import com.albevo.wave_iptv.PlaylistSettingsFragment;
import com.albevo.wave_iptv.UpdateService;

public final class PlaylistSettingsSwitchListener implements CompoundButton.OnCheckedChangeListener {

    public final PlaylistSettingsFragment fragment;
    public final int kind;

    public PlaylistSettingsSwitchListener(PlaylistSettingsFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onCheckedChanged(CompoundButton toggle, boolean checked) {
        PlaylistSettingsFragment fragment = this.fragment;

        switch(kind) {
            case 0:
                // This kind checks suppressCheckListeners, a separate flag from the
                // suppressListeners used by kinds 1 and 2.
                if(!fragment.suppressCheckListeners) {
                    fragment.saveContentSelections();
                }

                return;
            case 1:
                if(!fragment.suppressListeners) {
                    if(checked) {
                        // The flag is held only around setChecked. A listener of this kind on the
                        // other switch therefore skips its own handler instead of running its
                        // unchecked path.
                        fragment.suppressListeners = true;
                        Switch multiCheckBox = fragment.multiSwitch;
                        if(multiCheckBox != null) {
                            multiCheckBox.setChecked(false);
                        }

                        fragment.suppressListeners = false;
                        Context safeContext = fragment.getContext();
                        if(safeContext != null) {
                            // Multi mode is written off and the multi update is disabled only when
                            // a context is available. The settings are still saved and scheduled
                            // when the fragment has no context.
                            SharedPreferences prefs = safeContext.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE);

                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putBoolean("auto_update_multi", false);
                            editor.apply();

                            com.albevo.wave_iptv.UpdateService.disableMultiUpdate(safeContext);
                        }

                        // The settings are saved as (true, false), marked as pending a schedule,
                        // and then scheduled.
                        fragment.saveAutoUpdateSettings(true, false);
                        fragment.pendingAutoUpdateSchedule = true;
                        fragment.scheduleAutoUpdate(true);
                    } else {
                        // Unchecking this switch keeps multi mode if the other switch is checked.
                        // Auto-update is turned off entirely only when isAutoUpdateEnabled reports
                        // nothing still enabled.
                        boolean multiMode = false;
                        Switch singleCheckBox = fragment.multiSwitch;
                        if(singleCheckBox != null && singleCheckBox.isChecked()) {
                            multiMode = true;
                        }

                        fragment.saveAutoUpdateSettings(false, multiMode);
                        if(!fragment.isAutoUpdateEnabled()) {
                            fragment.pendingAutoUpdateSchedule = false;
                            fragment.disableAutoUpdate();
                        }
                    }
                }

                return;
            case 2:
                if(!fragment.suppressListeners) {
                    if(checked) {
                        fragment.suppressListeners = true;
                        Switch activeCheckBox = fragment.activeOnlySwitch;
                        if(activeCheckBox != null) {
                            activeCheckBox.setChecked(false);
                        }

                        fragment.suppressListeners = false;
                        // The settings are saved as (false, true) after the other switch has been
                        // unchecked under suppression.
                        fragment.saveAutoUpdateSettings(false, true);

                        Context safeContext = fragment.getContext();
                        if(safeContext != null) {
                            com.albevo.wave_iptv.UpdateService.enableMultiUpdate(safeContext);

                            // The exact alarm permission is checked right after multi update is
                            // enabled, and only when a context exists.
                            fragment.ensureExactAlarmPermission(safeContext, true);
                        }
                    } else {
                        Context safeContext = fragment.getContext();
                        if(safeContext != null) {
                            SharedPreferences prefs = safeContext.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE);

                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putBoolean("auto_update_multi", false);
                            editor.apply();

                            com.albevo.wave_iptv.UpdateService.disableMultiUpdate(safeContext);
                        }

                        fragment.saveAutoUpdateSettings(false, false);
                        if(!fragment.isAutoUpdateEnabled()) {
                            fragment.disableAutoUpdate();
                        }
                    }
                }

                return;
            case 3:
                // Update-on-startup ignores both suppress flags and stores the new checked state
                // directly.
                Context safeContext = fragment.getContext();
                if(safeContext != null) {
                    SharedPreferences prefs = safeContext.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("update_on_startup", checked);
                    editor.apply();
                }

                return;
            default:
                Context context = fragment.getContext();
                if(context != null) {
                    Context activityContext = fragment.getContext();
                    // The active user ID is -1 when there is no context. Nothing is stored unless
                    // the ID is 0 or greater.
                    long currentUserId = activityContext == null ? -1L : SessionManager.getInstance(activityContext).getActiveUserId();
                    if(currentUserId > -1L) {
                        SharedPreferences.Editor editor = context.getApplicationContext().getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE).edit();
                        // The key is per user, so each profile keeps its own flag; for example,
                        // user 7 is stored under hide_new_groups_on_update_user_7.
                        editor.putBoolean("hide_new_groups_on_update_user_" + currentUserId, checked);
                        editor.apply();
                    }

                }
        }
    }
}
