/*
 * Applies a time offset choice, an Integer of minutes plus a Boolean follow-automatic flag, to one
 * of two settings of a PreferencesFragment. Mode 0 updates the catchup timezone keys in the
 * IPTVPrefs preferences. Other modes update EpgTimezone's static state and its preferences, then
 * refresh DateParser and notify EpgTimezone listeners. Both modes first run the fragment's
 * runGuardedAction and stop when it returns false, and both refresh a label and show a toast
 * unless the choice matches the current setting.
 */
package app.epg3;

import android.content.Context;
import android.content.SharedPreferences;

import app.core.DateParser;
import app.core.EpgTimezone;
import app.core.PlaylistUtils;
import app.core.StringUtils;
import com.albevo.wave_iptv.PreferencesFragment;
import com.albevo.wavetvplayer.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.ranges.RangesKt;

public final class PreferencesChangeHandler implements Function2 {
    public final int mode;
    public final PreferencesFragment fragment;

    public PreferencesChangeHandler(PreferencesFragment preferencesFragment, int i10) {
        this.mode = i10;
        this.fragment = preferencesFragment;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        PreferencesFragment preferencesFragment = this.fragment;
        // obj is the offset in minutes and obj2 the follow flag; the flag is unboxed below, so a
        // null flag throws.
        Integer offsetMinutes = (Integer) obj;
        Boolean followAutomatic = (Boolean) obj2;
        switch (this.mode) {
            case 0: {
                Unit unitInvoke;
                // Mode 0 stops first when the fragment is not added, because the work below calls
                // requireContext.
                if (!preferencesFragment.isAdded()) {
                    unitInvoke = Unit.INSTANCE;
                } else if (!preferencesFragment.runGuardedAction(null, new PreferencesAction(preferencesFragment, 5))) {
                    unitInvoke = Unit.INSTANCE;
                } else {
                    boolean followEpg = StringUtils.isCatchupTimezoneFollowEpg(preferencesFragment.requireContext());
                    // Choosing to follow EPG acts only when the current read says catchup is not
                    // already following it.
                    if (followAutomatic) {
                        if (!followEpg) {
                            Context contextRequireContext = preferencesFragment.requireContext();
                            SharedPreferences sharedPreferences = contextRequireContext.getApplicationContext().getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE);
                            // The stored flag defaults to true when absent and is written only
                            // when it reads false.
                            if (!sharedPreferences.getBoolean("catchup_timezone_follow_epg", true)) {
                                com.google.android.recaptcha.internal.MiscUtils.putBooleanAndApply(sharedPreferences, "catchup_timezone_follow_epg", true);
                            }
                            preferencesFragment.updateCatchupOffsetLabel();
                            PlaylistUtils.makeWaveToast(preferencesFragment.requireContext(), preferencesFragment.getString(R.string.prefs_catchup_offset_updated), 0).show();
                        }
                    } else {
                        int manualOffset = StringUtils.getCatchupManualOffsetMinutes(preferencesFragment.requireContext());
                        // A manual offset is written when catchup currently follows EPG or the
                        // stored manual value differs; for example, follow off, stored 60 and
                        // chosen 60 writes nothing and shows no toast.
                        if (followEpg || manualOffset != offsetMinutes.intValue()) {
                            Context contextRequireContext2 = preferencesFragment.requireContext();
                            int iIntValue = offsetMinutes;
                            // Offsets are clamped to -720..840 minutes, that is UTC-12:00 to
                            // UTC+14:00, so a chosen 900 is stored as 840.
                            int iCoerceIn = RangesKt.coerceIn(iIntValue, -720, 840);
                            SharedPreferences sharedPreferences = contextRequireContext2.getApplicationContext().getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE);
                            // Both keys go in one edit, so following EPG is turned off together
                            // with storing the new offset.
                            sharedPreferences.edit().putBoolean("catchup_timezone_follow_epg", false)
                                    .putInt("catchup_timezone_manual_offset_minutes", iCoerceIn).apply();
                            preferencesFragment.updateCatchupOffsetLabel();
                            PlaylistUtils.makeWaveToast(preferencesFragment.requireContext(), preferencesFragment.getString(R.string.prefs_catchup_offset_updated), 0).show();
                        }
                    }
                    unitInvoke = Unit.INSTANCE;
                }
                return unitInvoke;
            }
            default: {
                Unit unitInvoke;
                // runGuardedAction is given PreferencesAction mode 7 here; a false result leaves
                // everything unchanged.
                if (!preferencesFragment.runGuardedAction(null, new PreferencesAction(preferencesFragment, 7))) {
                    unitInvoke = Unit.INSTANCE;
                } else {
                    Context contextRequireContext = preferencesFragment.requireContext();
                    // getPrefs runs before the static followSystem field is read.
                    EpgTimezone.getPrefs(contextRequireContext);
                    boolean zIsFollowSystemTimeZone = EpgTimezone.followSystem;
                    int effectiveOffsetMinutes = EpgTimezone.getEffectiveOffsetMinutes(preferencesFragment.requireContext());
                    // Breaking out of this labeled block skips the label rebind and the toast when
                    // the choice already matches the current setting.
                    update: {
                        if (followAutomatic) {
                            if (zIsFollowSystemTimeZone) {
                                break update;
                            }
                            Context contextRequireContext2 = preferencesFragment.requireContext();
                            SharedPreferences preferences = EpgTimezone.getPrefs(contextRequireContext2);
                            // The static flag is checked again; when it already follows the system
                            // nothing is written, but the label and toast below still run.
                            if (!EpgTimezone.followSystem) {
                                EpgTimezone.followSystem = true;
                                // Turning follow-system on also removes any stored zone id, and
                                // the static flag is set before the preferences are written.
                                preferences.edit().putBoolean("epg_timezone_follow_system", true)
                                        .remove("epg_timezone_id").apply();
                                EpgTimezone.updateCachedZone(preferences);
                                DateParser.updateTimeZone();
                                EpgTimezone.notifyListeners();
                            }
                        } else {
                            // Skipped when manual mode is already active and the chosen offset
                            // equals the effective one, for example manual at 120 with 120 chosen.
                            if (!zIsFollowSystemTimeZone && offsetMinutes.intValue() == effectiveOffsetMinutes) {
                                break update;
                            }
                            Context contextRequireContext2 = preferencesFragment.requireContext();
                            int iIntValue = offsetMinutes;
                            SharedPreferences preferences = EpgTimezone.getPrefs(contextRequireContext2);
                            // The EPG range is -720..720 minutes, narrower than the catchup range,
                            // so a chosen 780 becomes 720.
                            int iCoerceIn = RangesKt.coerceIn(iIntValue, -720, 720);
                            // Written when leaving follow-system or when the clamped value differs
                            // from the static offset; with follow off, a stored 60 and 60 chosen,
                            // nothing is written.
                            if (EpgTimezone.followSystem || iCoerceIn != EpgTimezone.offsetMinutes) {
                                EpgTimezone.offsetMinutes = iCoerceIn;
                                EpgTimezone.followSystem = false;
                                preferences.edit().putInt("epg_timezone_offset_minutes", iCoerceIn)
                                        .putBoolean("epg_timezone_follow_system", false).remove("epg_timezone_id")
                                        .apply();
                                // After the write, the cached zone is rebuilt from the
                                // preferences, DateParser takes up the new zone, and listeners are
                                // notified last.
                                EpgTimezone.updateCachedZone(preferences);
                                DateParser.updateTimeZone();
                                EpgTimezone.notifyListeners();
                            }
                        }
                        preferencesFragment.bindTimezoneLabel();
                        // bindTimezoneLabel runs regardless; the toast is skipped if the fragment
                        // is no longer added.
                        if (preferencesFragment.isAdded()) {
                            PlaylistUtils.makeWaveToast(preferencesFragment.requireContext(), preferencesFragment.getString(R.string.prefs_timezone_updated), 0).show();
                        }
                    }
                    unitInvoke = Unit.INSTANCE;
                }
                return unitInvoke;
            }
        }
    }
}
