/*
 * Sends the user to a system settings screen: mode 0 targets exact-alarm permission and any other
 * mode targets energy and standby settings. Each click sets pending flags on the fragment,
 * dismisses its readiness dialog and passes an ordered array of intents to
 * fragment.startFirstResolvableIntent. If that returns false, the flags are lowered again and a
 * long toast says the settings are unavailable.
 */
package app.epg3;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.albevo.wave_iptv.PlaylistSettingsFragment;
import com.albevo.wavetvplayer.R;

import app.core.PlaylistUtils;

public final class SettingsIntentClickListener implements View.OnClickListener {
    /**
     * 0 selects the exact-alarm intents, and every other value selects the energy-settings
     * intents.
     */
    public final int mode;
    public final PlaylistSettingsFragment fragment;
    public final Context context;

    public SettingsIntentClickListener(PlaylistSettingsFragment fragment, Context context, int mode) {
        this.mode = mode;
        this.fragment = fragment;
        this.context = context;
    }

    @Override
    public final void onClick(View v) {
                switch (mode) {
                    case 0:
                        // The flags are raised before the launch attempt and lowered only when
                        // nothing could be started. Only this branch also sets
                        // pendingSettingsRefresh.
                        fragment.exactAlarmPending = true;
                        fragment.exactAlarmShown = true;
                        fragment.pendingSettingsRefresh = true;
                        fragment.dismissReadinessDialog();
                        // There are three candidates in order: the exact-alarm request for this
                        // package, the same request aimed at the TV settings Alarms and Reminders
                        // activity, and the app details page. Each uses a package: URI built from
                        // this app's package name.
                        Intent exactAlarmRequest = new Intent(android.provider.Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM);
                        exactAlarmRequest.setData(Uri.parse("package:" + context.getPackageName()));
                        Intent alarmsAndReminders = new Intent(android.provider.Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM);
                        alarmsAndReminders.setData(Uri.parse("package:" + context.getPackageName()));
                        alarmsAndReminders.setClassName("com.android.tv.settings", "com.android.tv.settings.device.apps.specialaccess.AlarmsAndRemindersActivity");
                        Intent appDetails = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        appDetails.setData(Uri.parse("package:" + context.getPackageName()));
                        if (!fragment.startFirstResolvableIntent(context, new Intent[]{exactAlarmRequest, alarmsAndReminders, appDetails})) {
                            fragment.exactAlarmPending = false;
                            fragment.exactAlarmShown = false;
                            fragment.pendingSettingsRefresh = false;
                            PlaylistUtils.makeWaveToast(context, fragment.getString(R.string.auto_update_standby_network_settings_unavailable), Toast.LENGTH_LONG).show();
                        }
                        break;

                    // Unlike mode 0, this branch leaves pendingSettingsRefresh untouched, both on
                    // entry and on failure.
                    default:
                        fragment.exactAlarmPending = true;
                        fragment.exactAlarmShown = true;
                        fragment.dismissReadinessDialog();
                        // There are nine candidates in order: several energy-saving actions and
                        // activities inside the TV settings package, the TV main settings, the
                        // generic settings screen, low-power standby, then battery saver.
                        Intent tclEnergySaving = new Intent("com.android.tv.settings.action.ENERGY_SAVING");
                        tclEnergySaving.addCategory(Intent.CATEGORY_DEFAULT);
                        Intent tclEnergySavingActivity = new Intent();
                        tclEnergySavingActivity.setClassName("com.android.tv.settings", "com.tcl.settings.energysaver.EnergySavingActivity");
                        Intent energyModes = new Intent("com.google.android.tv.settings.energymodes");
                        energyModes.addCategory(Intent.CATEGORY_DEFAULT);
                        Intent energyModesActivity = new Intent();
                        energyModesActivity.setClassName("com.android.tv.settings", "com.android.tv.settings.device.eco.EnergyModesActivity");
                        Intent energyDashboard = new Intent();
                        energyDashboard.setClassName("com.android.tv.settings", "com.tcl.settings.device.EnergyDashboardActivity");
                        Intent androidTvSettings = new Intent(android.provider.Settings.ACTION_SETTINGS);
                        androidTvSettings.setClassName("com.android.tv.settings", "com.android.tv.settings.MainSettings");
                        Intent devicePreferences = new Intent(android.provider.Settings.ACTION_SETTINGS);
                        Intent lowPowerStandby = new Intent("android.settings.LOW_POWER_STANDBY_SETTINGS");
                        Intent batterySaver = new Intent(android.provider.Settings.ACTION_BATTERY_SAVER_SETTINGS);
                        // A false return means none of the nine candidates was started, so both
                        // flags are reset and the same unavailable toast is shown.
                        if (!fragment.startFirstResolvableIntent(context, new Intent[]{tclEnergySaving, tclEnergySavingActivity, energyModes, energyModesActivity, energyDashboard, androidTvSettings, devicePreferences, lowPowerStandby, batterySaver})) {
                            fragment.exactAlarmPending = false;
                            fragment.exactAlarmShown = false;
                            PlaylistUtils.makeWaveToast(context, fragment.getString(R.string.auto_update_standby_network_settings_unavailable), Toast.LENGTH_LONG).show();
                        }
                 break;
                }
    }
}
