/*
 * Routes a checked-state change from a CompoundButton to one of several targets, chosen by the
 * integer mode fixed at construction. The stored target is cast to the type that mode expects, so
 * a mismatched pair throws ClassCastException on the first toggle. Some modes pass the new state
 * and the holder's adapter position to the adapter's owner. Others save preferences, open
 * confirmation dialogs or switch a password field between masked and visible. Modes 1 and 4 raise
 * a flag on the target around their own setChecked calls, so the nested callback this triggers
 * returns early.
 */
package app.ui;

import android.app.Dialog;
import android.content.Context;
import android.text.InputType;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.google.android.material.chip.Chip;
import com.albevo.wave_iptv.ChannelVisibilityListFragment;
import com.albevo.wave_iptv.EpgChannelAssignmentEditorFragment;
import com.albevo.wave_iptv.PreferencesFragment;
import com.albevo.wave_iptv.StaticMenuPreferencesFragment;
import com.albevo.wave_iptv.ui.fragments.CloudSyncFragment;
import com.albevo.wave_iptv.viewmodels.CloudSyncViewModel;
import com.albevo.wavetvplayer.R;

import app.clicks.CloudSyncEnableClickListener;
import app.clicks.CloudSyncDismissListener;
import ui.DialogUtils;
import app.epg3.ChannelVisibilityViewHolder;
import app.epg3.DownloadState;
import app.epg3.PreferencesDialogListener;
import app.epg3.SectionViewHolder;
import app.playback.PanelVisibilityCallback;
import app.ui.widget.ChipSelectionManager;
import com.google.android.material.internal.MaterialCheckable;
import app.core.AutoWakeManager;

import kotlin.ranges.RangesKt;
import androidx.appcompat.app.AlertDialog;

/**
 * One instance serves one mode, and the mode and target never change after construction.
 */
public final class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

    /***
     * Класс для слушателя изменения состояния
     */

    public final int mode;
    public final Object target;

    /**
     * Stores the target and mode without checking that the target's type fits the mode.
     */
    public CheckedChangeListener(Object object, int i) {
        this.mode = i;
        this.target = object;
    }

    /***
     * Метод, вызываемый при изменении состояния чекбокса или переключателя. Реализует
     * различную логику в зависимости от режима.
     */
    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        // Values 0 through 7 have their own cases. Any other value, including a negative one,
        // treats the target as a PanelVisibilityCallback and passes it the new state.
        switch (this.mode) {
            case 0:
                MyWaveOrderViewHolder ordeViewHolder = (MyWaveOrderViewHolder) this.target;
                FocusNavigator navigator = ordeViewHolder.adapter.dragStartListener;
                // When the adapter has no listener the toggle is dropped. Otherwise the holder's
                // current binding position and the new state are passed on.
                if (navigator != null) {
                    navigator.setFocused(ordeViewHolder.getBindingAdapterPosition(), z);
                    return;
                }
                return;
            case 1:
                CloudSyncFragment fragment = (CloudSyncFragment) this.target;
                // This flag is set while this method unchecks the box itself further down, so the
                // callback that reset triggers does nothing.
                if (fragment.suppressBucketToggle) {
                    return;
                }
                CloudSyncViewModel viewModel = fragment.viewModel;
                // Without a view model or a session the toggle is ignored, and the checkbox keeps
                // whatever state the user gave it.
                if (viewModel == null || fragment.sessionManager == null) return;
                // Turning the option off is applied at once for the target playlist. Turning it on
                // has to go through a confirmation dialog.
                if (!z) {
                    long k = fragment.getTargetPlaylistId();
                    viewModel.setGroupsEnabled(k, false);
                    return;
                }
                // The box is unchecked at once, and the flag stops that reset from re-entering
                // this method. The dialog's positive button gets a CloudSyncEnableClickListener
                // holding the playlist id captured below, and cancel leaves the box unchecked.
                fragment.suppressBucketToggle = true;
                fragment.bucketGroupSyncCheckBox.setChecked(false);
                fragment.suppressBucketToggle = false;
                // Checked again before requireContext, which throws when the fragment is not
                // attached.
                if (!fragment.isAdded() || fragment.viewModel == null || fragment.sessionManager == null) {
                    return;
                }
                long activePlaylist = fragment.getTargetPlaylistId();
                Context context = fragment.requireContext();
                AlertDialog.Builder dialogBuilder = DialogUtils.createBuilder(context);
                dialogBuilder.setTitle(R.string.cloud_sync_group_bucket_enable_title);
                String string = fragment.getString(R.string.cloud_sync_group_bucket_enable_message,
                        fragment.getPlaylistLabel(activePlaylist));
                dialogBuilder.setMessage(string);

                Dialog dialog = DialogUtils.buildDialog(
                        dialogBuilder.setPositiveButton(R.string.cloud_sync_group_bucket_enable_confirm,
                                new CloudSyncEnableClickListener(fragment, activePlaylist)
                        ).setNegativeButton(R.string.btn_annuler, null),
                        null
                );
                // The dismiss listener is attached before show, so it is in place however the
                // dialog closes.
                DialogUtils.setDismissCallback(dialog, new CloudSyncDismissListener(fragment, 0));
                dialog.show();
                break;
            case 2:
                EditText editText = (EditText) this.target;
                // The cursor end is saved before the input type changes. It is clamped to 0
                // because getSelectionEnd returns -1 when there is no selection.
                int lastResult = RangesKt.coerceAtLeast(editText.getSelectionEnd(), 0);
                // Checked shows the text as plain visible text. Unchecked masks it as a password.
                editText.setInputType(z
                        ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                        : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                CharSequence str = editText.getText();
                int i2 = str != null ? str.length() : 0;
                // The saved cursor is clamped to the current text length, so setSelection never
                // gets an index past the end. For example, a saved 12 with 8 characters becomes 8.
                int finalValue = RangesKt.coerceAtMost(lastResult, i2);
                editText.setSelection(finalValue);
                break;
            case 3:
                ChannelVisibilityViewHolder holder2 = (ChannelVisibilityViewHolder) this.target;
                // The adapter's owner may be null, and in that case the toggle is dropped.
                ChannelVisibilityListFragment fragment2 = (ChannelVisibilityListFragment) holder2.adapter.owner;
                if (fragment2 != null) {
                    fragment2.toggleChannel(holder2.getBindingAdapterPosition(), z);
                }
                break;
            case 4:
                EpgChannelAssignmentEditorFragment editorFragment = (EpgChannelAssignmentEditorFragment) this.target;
                // refreshPending blocks the nested callback caused by the revert below. Without a
                // snapshot, the change is ignored.
                if (!editorFragment.refreshPending && editorFragment.hasSnapshot) {
                    // While a save is running, the change is undone at once under the
                    // refreshPending guard and focus is requested back on the button, so the
                    // selection cannot change mid-save.
                    if (editorFragment.saving) {
                        editorFragment.refreshPending = true;
                        compoundButton.setChecked(!z);
                        editorFragment.refreshPending = false;
                        EpgChannelAssignmentEditorFragment.requestFocusIfFocusable(compoundButton);
                        break;
                    } else {
                        // The selection states and the logo preview are refreshed before the
                        // assignment is saved, with the button passed along.
                        editorFragment.updateSelectionStates();
                        editorFragment.loadLogoPreview();
                        editorFragment.saveAssignment(null, compoundButton);
                        break;
                    }
                } else {
                    break;
                }
            case 5:
                DownloadState downloadState = (DownloadState) this.target;
                // The download state's running flag simply mirrors the switch.
                downloadState.running = z;
                break;
            case 6:
                PreferencesFragment preferencesFragment = (PreferencesFragment) this.target;
                // While the fragment's suppress flag is set, the change is ignored.
                if (preferencesFragment.suppressToggleListener) break;

                // Without premium, an error is shown and the switch is set back to the stored
                // auto_start_on_device_wake value, which is false when it is absent. This undoes
                // the user's flip.
                if (!preferencesFragment.isPremiumActive()) {
                    preferencesFragment.showErrorMessage(preferencesFragment.getString(R.string.prefs_auto_wake_title));
                    boolean autoStartEnabled = AutoWakeManager.getPrefs(preferencesFragment.requireContext())
                            .getBoolean("auto_start_on_device_wake", false);
                    preferencesFragment.setToggleChecked(autoStartEnabled);
                } else if (!z) {
                    AutoWakeManager.setAutoStart(preferencesFragment.requireContext(), false);
                } else if (AutoWakeManager.canDrawOverlays(preferencesFragment.requireContext())) {
                    AutoWakeManager.setAutoStart(preferencesFragment.requireContext(), true);
                } else {
                    // Without the permission, the switch is turned back off. If the fragment is
                    // attached, a dialog offers the permission action through
                    // PreferencesDialogListener, and cancel does nothing more.
                    preferencesFragment.setToggleChecked(false);
                    if (preferencesFragment.isAdded()) {
                        AlertDialog.Builder permissionBuilder = preferencesFragment.getBackupPreferences();
                        permissionBuilder.setTitle(R.string.prefs_auto_wake_permission_title);
                        permissionBuilder.setMessage(R.string.prefs_auto_wake_permission_message);

                        PreferencesFragment.showDialog(permissionBuilder.setPositiveButton(
                                R.string.prefs_auto_wake_permission_action,
                                new PreferencesDialogListener(preferencesFragment, 0)
                        ).setNegativeButton(android.R.string.cancel, null), null);
                    }
                }
                break;
            case 7:
                SectionViewHolder holder3 = (SectionViewHolder) this.target;
                // This works like mode 3: a null owner drops the toggle, and otherwise the owner
                // gets the binding position and the state.
                StaticMenuPreferencesFragment fragment3 = (StaticMenuPreferencesFragment) holder3.adapter.owner;
                if (fragment3 != null) {
                    fragment3.toggleItem(holder3.getBindingAdapterPosition(), z);
                }
                break;
            default:
                ((PanelVisibilityCallback) this.target).onVisibilityChanged(z);
                break;
        }
    }
}
