/*
 * Applies choices from the theme studio selector dialogs to the view model and handles the
 * document picked by the user. onAction branches on the mode set by ThemeStudioClickHandler: 1
 * changes the base theme, 2 loads a saved preset, and any other value sets player behavior. Each
 * branch writes LiveData, adjusts activePresetKey and ends with refreshDirtyState so the dirty
 * flag follows the edit. onActivityResult keeps read and write access to the picked document and
 * hands it to a background task on the fragment's executor.
 */
package app.theme2;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import androidx.activity.result.ActivityResultCallback;

import app.epg3.BackgroundTask4;

import com.albevo.wave_iptv.theme.ThemeStudioFragment;
import com.albevo.wave_iptv.theme.ThemeStudioViewModel;
import com.albevo.wavetvplayer.R;

import java.util.Iterator;
import java.util.List;

import app.core.PlaylistUtils;

/**
 * Applies selector choices (base theme, preset, player behavior) and handles picked documents.
 */
public final class ThemeStudioSelectionListener implements ActivityResultCallback, ActionListener {
    public final int mode;
    public final ThemeStudioFragment fragment;

    public ThemeStudioSelectionListener(ThemeStudioFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public void onAction(SelectorChoice selectorChoice) {
        ThemePreset themePreset;
        ThemeStudioFragment themeStudioFragment = fragment;
        switch (mode) {
            case 1:
                ThemeStudioViewModel themeStudioViewModel = themeStudioFragment.viewModel;
                // The key is a ThemeMode name; valueOf throws IllegalArgumentException for any
                // other string.
                ThemeMode valueOf = ThemeMode.valueOf(selectorChoice.key);
                ThemeConfig customThemeState = themeStudioViewModel.getCustomThemeState();
                // The config is changed and then set back on its LiveData so observers are
                // notified of the change.
                customThemeState.setBaseThemeMode(valueOf);
                themeStudioViewModel.customThemeLiveData.setValue(customThemeState);
                themeStudioViewModel.paletteLiveData.setValue(ThemeModeOption.ofCustomOverride(valueOf));
                // Editing the base theme detaches the studio from any loaded preset, so a later
                // save is not tied to it.
                themeStudioViewModel.activePresetKey = null;
                // Called after the palette is set so the base theme is derived from the new
                // choice.
                themeStudioViewModel.updateBaseTheme();
                themeStudioViewModel.refreshDirtyState();
                return;
            case 2:
                String str = selectorChoice.key;
                // The key is a preset id; an empty key or a missing list leaves the state as it
                // was.
                if (TextUtils.isEmpty(str)) {
                    themePreset = null;
                } else {
                    List list = (List) themeStudioFragment.viewModel.presetListLiveData.getValue();
                    if (list != null) {
                        Iterator it = list.iterator();
                        themePreset = null;
                        while (it.hasNext()) {
                            ThemePreset themePreset2 = (ThemePreset) it.next();
                            if (TextUtils.equals(str, themePreset2.id)) {
                                themePreset = themePreset2;
                                break;
                            }
                        }
                    } else {
                        themePreset = null;
                    }
                }
                // An id not found in the list is ignored without a toast.
                if (themePreset != null) {
                    ThemeStudioViewModel themeStudioViewModel2 = themeStudioFragment.viewModel;
                    themeStudioViewModel2.paletteLiveData.setValue(themePreset.themeSelection);
                    themeStudioViewModel2.swatchLiveData.setValue(themePreset.selectorSelection);
                    themeStudioViewModel2.playerBehaviorLiveData.setValue(themePreset.playerAppearanceMode);
                    // The view model gets a copy of the config, so later edits to it leave the
                    // listed preset unchanged.
                    themeStudioViewModel2.customThemeLiveData.setValue(themePreset.config.copy());
                    // Recording the preset id lets a later save target this preset and lets
                    // refreshDirtyState compare against it.
                    themeStudioViewModel2.activePresetKey = themePreset.id;
                    themeStudioViewModel2.updateBaseTheme();
                    themeStudioViewModel2.refreshDirtyState();
                    PlaylistUtils.makeWaveToast(themeStudioFragment.requireContext(), themeStudioFragment.getString(R.string.theme_studio_preset_loaded), 0).show();
                    return;
                }
                return;
            default:
                ThemeStudioViewModel themeStudioViewModel3 = themeStudioFragment.viewModel;
                // The key is "FOLLOW_APP_THEME" or "CUSTOM_OVERRIDE" from the behavior selector.
                ThemeFollowMode valueOf2 = ThemeFollowMode.valueOf(selectorChoice.key);
                themeStudioViewModel3.playerBehaviorLiveData.setValue(valueOf2);
                themeStudioViewModel3.activePresetKey = null;
                themeStudioViewModel3.refreshDirtyState();
                return;
        }
    }

    @Override
    public void onActivityResult(Object obj) {
        Uri uri = (Uri) obj;
        // A null result means the picker was cancelled, and a detached fragment has no context, so
        // nothing happens.
        if (uri != null) {
            ThemeStudioFragment themeStudioFragment = fragment;
            if (themeStudioFragment.isAdded()) {
                // The background task gets the application context rather than the fragment's.
                final Context applicationContext = themeStudioFragment.requireContext().getApplicationContext();
                try {
                    // Flag 3 combines the read and write grant flags; if persisting the grant
                    // fails, the document is still processed.
                    themeStudioFragment.requireContext().getContentResolver().takePersistableUriPermission(uri, 3);
                } catch (Exception ignored) {
                }
                // The picked document is processed off the main thread on the fragment's executor.
                themeStudioFragment.executor.execute(new BackgroundTask4(themeStudioFragment, applicationContext, uri, 20));
            }
        }
    }
}
