package androidx.media3.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.albevo.wave_iptv.ChannelVisibilityListFragment;
import com.albevo.wave_iptv.EpgFragment;
import com.albevo.wave_iptv.GroupListFragment;
import com.albevo.wave_iptv.IdFragment;
import com.albevo.wave_iptv.M3ULoadingActivity;
import com.albevo.wave_iptv.PlaylistSettingsFragment;
import com.albevo.wave_iptv.ProfileSelectionActivity;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.settings.backup.SettingsBackupSelectionViewModel;
import com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity;

import java.io.File;
import java.util.LinkedHashSet;
import java.util.List;

import app.core.StringUtils;
import app.jaldavik.JaldaVik;
import app.ui2.BackupSelectionDialog;
import app.ui2.ChannelLogoChoiceAdapter;
import files.FileBrowser;
import kotlin.Pair;
import kotlin.jvm.functions.Function1;

/**
 * One dialog click listener for several dialogs. kind picks the branch, and that branch decides
 * how first and second are cast.
 */
public final class MultiDialogClickListener implements DialogInterface.OnClickListener {
    public final Object first;
    public final Object second;
    public final int kind;

    public MultiDialogClickListener(@androidx.annotation.Nullable Object first, @androidx.annotation.Nullable Object second, int kind) {
        this.first = first;
        this.second = second;
        this.kind = kind;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 2: {
                // Active playlist picker: the chosen entry of the copied list is switched to.
                JaldaVik switcher = (JaldaVik) first;
                List ordered = (List) second;
                dialog.dismiss();
                if (which >= 0 && which < ordered.size()) {
                    switcher.viewModel.switchPlaylist((PlaylistEntity) ordered.get(which));
                }
                return;
            }
            case 5: {
                // Source playlist filter: entries are (playlist id, name) pairs.
                List playlists = (List) first;
                CustomGroupManagementActivity activity = (CustomGroupManagementActivity) second;
                dialog.dismiss();
                if (which < 0 || which >= playlists.size()) {
                    return;
                }
                Pair entry = (Pair) playlists.get(which);
                Long playlistId = (Long) entry.getFirst();
                activity.setSourcePlaylistId(playlistId);
                activity.setSourcePlaylistName(playlistId != null ? (String) entry.getSecond() : null);
                activity.refreshSourceButton();
                CharSequence query = activity.searchView.getQuery();
                activity.search(query != null ? query.toString() : "", false);
                return;
            }
            case 8: {
                // Logo picker: the handler receives the chosen row.
                Function1 handler = (Function1) first;
                ChannelLogoChoiceAdapter adapter = (ChannelLogoChoiceAdapter) second;
                dialog.dismiss();
                if (which >= 0 && which < adapter.getCount()) {
                    handler.invoke(adapter.getItem(which));
                }
                return;
            }
            case 9: {
                // Backup selection confirmed: the chosen keys are kept for the dismiss callback,
                // which forwards them. A cancel leaves selectedKeys null.
                BackupSelectionDialog selection = (BackupSelectionDialog) first;
                SettingsBackupSelectionViewModel viewModel = (SettingsBackupSelectionViewModel) second;
                selection.selectedKeys = new LinkedHashSet(viewModel.selectedSectionNames);
                return;
            }
            case 10: {
                // Storage location chooser: the chosen root is listed.
                FileBrowser browser = (FileBrowser) first;
                List storageLocations = (List) second;
                if (which >= 0 && which < storageLocations.size()) {
                    browser.openFolder((File) storageLocations.get(which));
                }
                return;
            }
            case 13: {
                // Rule step type: the index maps straight into the enum entries.
                Function1 callback = (Function1) first;
                List types = (List) second;
                dialog.dismiss();
                if (which >= 0 && which < types.size()) {
                    callback.invoke(types.get(which));
                }
                return;
            }
            case 15: {
                // Rename cancelled: the keyboard is closed before the dialog goes.
                ChannelVisibilityListFragment fragment = (ChannelVisibilityListFragment) first;
                fragment.hideKeyboard((EditText) second);
                dialog.dismiss();
                return;
            }
            case 18: {
                // Rename cancelled: field and input method manager may both be null.
                EpgFragment.hideKeyboard((EditText) first, (InputMethodManager) second);
                dialog.dismiss();
                return;
            }
            case 20: {
                // Aspect ratio: option order maps back onto the Media3 resize modes
                // (0 FIT, 1 FILL, 2 FIXED_HEIGHT, 3 FIXED_WIDTH).
                EpgFragment fragment = (EpgFragment) first;
                PlayerView playerView = (PlayerView) second;
                int mode;
                if (which == 1) {
                    mode = AspectRatioFrameLayout.RESIZE_MODE_FILL;
                } else if (which == 2) {
                    mode = AspectRatioFrameLayout.RESIZE_MODE_FIXED_HEIGHT;
                } else if (which == 3) {
                    mode = AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH;
                } else {
                    mode = AspectRatioFrameLayout.RESIZE_MODE_FIT;
                }
                fragment.resizeMode = mode;
                playerView.setResizeMode(mode);
                dialog.dismiss();
                return;
            }
            case 24: {
                // Group rename cancelled: the keyboard is closed before the dialog goes.
                GroupListFragment fragment = (GroupListFragment) first;
                fragment.hideKeyboard((EditText) second);
                dialog.dismiss();
                return;
            }
            case 25: {
                // The URL looks like a code server: the login tab opens with the URL filled in.
                M3ULoadingActivity activity = (M3ULoadingActivity) first;
                String url = (String) second;
                dialog.dismiss();
                if (activity.viewPager != null) {
                    activity.viewPager.setCurrentItem(1);
                }
                IdFragment idFragment = activity.idFragment;
                if (idFragment != null && idFragment.urlInput != null) {
                    idFragment.urlInput.setText(url);
                    idFragment.urlInput.setSelection(idFragment.urlInput.getText().length());
                    idFragment.requestUrlFocus();
                }
                return;
            }
            case 27: {
                // Past EPG retention: the checked row is read from the list, as the positive
                // button's which is not a row.
                PlaylistSettingsFragment fragment = (PlaylistSettingsFragment) first;
                int[] presets = (int[]) second;
                int selected = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
                Context context = fragment.getContext();
                if (context == null || selected < 0 || selected >= presets.length) {
                    return;
                }
                long playlistId = fragment.getActivePlaylistId();
                if (playlistId <= -1) {
                    return;
                }
                int days = presets[selected];
                StringUtils.getPrefs(context).edit().putInt("epg_past_retention_days_" + playlistId, days).apply();
                if (fragment.epgRetentionText != null) {
                    fragment.epgRetentionText.setText(String.valueOf(Math.max(0, Math.min(14, days))));
                }
                return;
            }
            case 29: {
                // Playlist chooser of the profile screen.
                ProfileSelectionActivity activity = (ProfileSelectionActivity) first;
                List playlists = (List) second;
                dialog.dismiss();
                if (which >= 0 && which < playlists.size()) {
                    activity.activatePlaylist((PlaylistEntity) playlists.get(which));
                }
                return;
            }
            default:
                // Kinds 1, 3, 6, 16, 19, 26 and 28: their callers don't show what a click does
                // through any member that exists.
                return;
        }
    }
}
