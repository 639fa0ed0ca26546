/*
 * Click handler that puts a preference switch behind the premium check. Without premium it shows
 * an error message naming the feature, built from a string resource chosen by kind; with premium
 * it usually just toggles the switch. Kind 0 instead writes its preference straight to shared
 * preferences, and kind 1 also forces its switch off when premium is missing.
 */
package app.epg3;

import android.content.Context;
import android.view.View;

import androidx.appcompat.widget.SwitchCompat;

import com.albevo.wave_iptv.PreferencesFragment;
import com.albevo.wavetvplayer.R;

import app.core.AppUtils;

public final class PreferenceToggleListener implements View.OnClickListener {
    public final int kind;
    public final PreferencesFragment fragment;
    public final SwitchCompat switchView;

    public PreferenceToggleListener(PreferencesFragment fragment, SwitchCompat switchView, int kind) {
        this.kind = kind;
        this.fragment = fragment;
        this.switchView = switchView;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
                    // Covers any kind outside 0 to 12.
                    default: {
                        PreferencesFragment f = fragment;
                        if (!f.isPremiumActive()) {
                            f.showErrorMessage(f.getString(R.string.ui_autoplay));
                        } else {
                            switchView.toggle();
                        }
                    } break;
                    case 0: {
                        PreferencesFragment f = fragment;
                        if (!f.isPremiumActive()) {
                            f.showErrorMessage(f.getString(R.string.navigator_current_program_title));
                        } else {
                            // The new value is the inverse of the stored preference, not of the
                            // switch, so a switch that has drifted is brought back in line.
                            boolean nextValue = !AppUtils.isShowCurrentProgramEnabled(f.requireContext());
                            Context context = f.requireContext();
                            // If the premium status check fails here, neither the preference nor
                            // the switch changes.
                            if (AppUtils.isPremiumStatusSafe(context)) {
                                // Stored in the IPTVPrefs file under
                                // navigator_show_current_program; apply() writes asynchronously.
                                context.getSharedPreferences("IPTVPrefs", 0).edit().putBoolean("navigator_show_current_program", nextValue).apply();
                                switchView.setChecked(nextValue);
                            }
                        }
                    } break;
                    case 1: {
                        PreferencesFragment f = fragment;
                        if (!f.isPremiumActive()) {
                            f.showErrorMessage(f.getString(R.string.priteto_skip_feature_name));
                            // Besides the message, SwitchUncheckRunnable kind 2 runs through
                            // runGuarded so the switch ends up unchecked.
                            f.runGuarded(new SwitchUncheckRunnable(switchView, 2));
                        } else {
                            switchView.toggle();
                        }
                    } break;
                    case 2: {
                        PreferencesFragment f = fragment;
                        if (!f.isPremiumActive()) {
                            // Kinds 2 to 12 share this shape and differ only in the feature name
                            // shown when premium is missing.
                            f.showErrorMessage(f.getString(R.string.navigator_live_settings_option_resize_player_on_open));
                        } else {
                            switchView.toggle();
                        }
                    } break;
                    case 3: {
                        PreferencesFragment f = fragment;
                        if (!f.isPremiumActive()) {
                            f.showErrorMessage(f.getString(R.string.pref_include_hidden_groups_in_discovery));
                        } else {
                            switchView.toggle();
                        }
                    } break;
                    case 4: {
                        PreferencesFragment f = fragment;
                        if (!f.isPremiumActive()) {
                            f.showErrorMessage(f.getString(R.string.prefs_update_status_indicator_title));
                        } else {
                            switchView.toggle();
                        }
                    } break;
                    case 5: {
                        PreferencesFragment f = fragment;
                        if (!f.isPremiumActive()) {
                            f.showErrorMessage(f.getString(R.string.prefs_epg_channel_name_two_lines));
                        } else {
                            switchView.toggle();
                        }
                    } break;
                    case 6: {
                        PreferencesFragment f = fragment;
                        if (!f.isPremiumActive()) {
                            f.showErrorMessage(f.getString(R.string.prefs_epg_show_channel_numbers));
                        } else {
                            switchView.toggle();
                        }
                    } break;
                    case 7: {
                        PreferencesFragment f = fragment;
                        if (!f.isPremiumActive()) {
                            f.showErrorMessage(f.getString(R.string.prefs_epg_list_channel_logo_only));
                        } else {
                            switchView.toggle();
                        }
                    } break;
                    case 8: {
                        PreferencesFragment f = fragment;
                        if (!f.isPremiumActive()) {
                            f.showErrorMessage(f.getString(R.string.prefs_epg_left_live_opens_groups));
                        } else {
                            switchView.toggle();
                        }
                    } break;
                    case 9: {
                        PreferencesFragment f = fragment;
                        if (!f.isPremiumActive()) {
                            f.showErrorMessage(f.getString(R.string.prefs_epg_back_returns_to_live));
                        } else {
                            switchView.toggle();
                        }
                    } break;
                    case 10: {
                        PreferencesFragment f = fragment;
                        if (!f.isPremiumActive()) {
                            f.showErrorMessage(f.getString(R.string.prefs_hide_collapsed_static_menu));
                        } else {
                            switchView.toggle();
                        }
                    } break;
                    case 11: {
                        PreferencesFragment f = fragment;
                        if (!f.isPremiumActive()) {
                            f.showErrorMessage(f.getString(R.string.prefs_show_drawer_buttons));
                        } else {
                            switchView.toggle();
                        }
                    } break;
                    case 12: {
                        PreferencesFragment f = fragment;
                        if (!f.isPremiumActive()) {
                            f.showErrorMessage(f.getString(R.string.prefs_exit_without_confirmation));
                        } else {
                            switchView.toggle();
                        }
                    } break;
                }
    }
}
