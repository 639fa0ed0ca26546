/*
 * Handles back-style keys for several dialogs: kind picks the behaviour, and owner and target
 * carry the objects each kind works on. Kinds 0 and 1 treat Back, Escape and gamepad B as a
 * request to close the soft keyboard first, letting the dialog close only when no text field is
 * being edited. Kind 2 consumes Back while a view model holds pending entries and hands them to
 * the dialog's refresh on release. Kind 3 dismisses an EPG reminder as ignored. The default kind
 * closes the dialog and records that in a shared flag.
 */
package app.ui2;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputEditText;
import com.albevo.wave_iptv.EpgFragment;
import com.albevo.wave_iptv.entity.ReminderEntity;
import com.albevo.wave_iptv.settings.backup.SettingsBackupSelectionViewModel;
import com.albevo.wave_iptv.ui.dialogs.EditEpgSourceDialogFragment;
import com.albevo.wave_iptv.ui.dialogs.ServerUrlEditorDialogFragment;

import app.playback.PlayerOverlayViews;
import app.settings.PrefsMenu;
import androidx.appcompat.app.AlertDialog;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

public final class DialogKeyListener implements DialogInterface.OnKeyListener {
    public final int kind;
    public final Object owner;
    public final Object target;

    public DialogKeyListener(Object owner, Object target, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.target = target;
    }

    @Override
    public final boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
        int kind = this.kind;
        // Starts true, so kinds 2 to 4 only need to clear it when they decline the key.
        boolean handled = true;
        EditText editText = null;
        Object target = this.target;
        Object owner = this.owner;
        switch (kind) {
            case 0:
                EditEpgSourceDialogFragment editEpgSourceDialogFragment = (EditEpgSourceDialogFragment) owner;
                Dialog dialog = (Dialog) target;
                // Back, Escape and gamepad B: hide the keyboard first if it is visible, otherwise close the dialog
                if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_ESCAPE || keyCode == KeyEvent.KEYCODE_BUTTON_B) {
                    // A null event falls through to return false, leaving the key to the dialog.
                    if (keyEvent != null) {
                        if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                            boolean imeVisible = false;
                            // Only the first down of a press is evaluated; auto-repeat downs are
                            // consumed and leave the flag unchanged.
                            if (keyEvent.getRepeatCount() == 0) {
                                View view = editEpgSourceDialogFragment.getView();
                                // While focus handling is pending, or when there is no view, the
                                // flag is cleared so the matching up cancels the dialog.
                                if (editEpgSourceDialogFragment.pendingFocus || view == null) {
                                    editEpgSourceDialogFragment.fieldsDirty = false;
                                    return true;
                                }
                                WindowInsetsCompat insets = ViewCompat.getRootWindowInsets(view);
                                // fieldsDirty carries the down-time decision over to the up event.
                                // It is true only when the keyboard is visible and an EditText is
                                // found, looking in order at the dialog's focus, the fragment's
                                // last focused view and the manual entry field.
                                if (insets != null && insets.isVisible(8)) {
                                    View currentFocus = dialog.getCurrentFocus();
                                    if (currentFocus instanceof EditText) {
                                        editText = (EditText) currentFocus;
                                    } else {
                                        View focusedView = editEpgSourceDialogFragment.focusedView;
                                        if (focusedView instanceof EditText) {
                                            editText = (EditText) focusedView;
                                        } else {
                                            EditText manualEditText = editEpgSourceDialogFragment.manualEditText;
                                            if (manualEditText != null) {
                                                editText = manualEditText;
                                            }
                                        }
                                    }
                                    if (editText != null) {
                                        imeVisible = true;
                                    }
                                }
                                editEpgSourceDialogFragment.fieldsDirty = imeVisible;
                            }
                            return true;
                        }
                        if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
                            // Example: if the keyboard is open on the manual field at down,
                            // fieldsDirty is set, so this up clears focus from that field and
                            // keeps the dialog open. A later Back with the keyboard closed reaches
                            // cancel.
                            if (editEpgSourceDialogFragment.fieldsDirty) {
                                editEpgSourceDialogFragment.fieldsDirty = false;
                                // While pendingFocus stays set, the next Back down clears
                                // fieldsDirty, so that press closes the dialog instead of being
                                // read as keyboard dismissal.
                                editEpgSourceDialogFragment.pendingFocus = true;
                                View currentFocus = dialog.getCurrentFocus();
                                if (currentFocus instanceof EditText) {
                                    editText = (EditText) currentFocus;
                                } else {
                                    View focusedView = editEpgSourceDialogFragment.focusedView;
                                    if (focusedView instanceof EditText) {
                                        editText = (EditText) focusedView;
                                    } else {
                                        EditText manualEditText = editEpgSourceDialogFragment.manualEditText;
                                        if (manualEditText != null) {
                                            editText = manualEditText;
                                        }
                                    }
                                }
                                if (editText != null) {
                                    editEpgSourceDialogFragment.clearInputFocus(editText, true);
                                }
                            } else {
                                dialogInterface.cancel();
                            }
                            return true;
                        }
                        // Other actions on a back-style key are consumed as well.
                        return true;
                    }
                }
                return false;
            case 1:
                ServerUrlEditorDialogFragment serverUrlEditorDialogFragment = (ServerUrlEditorDialogFragment) owner;
                Dialog editorDialog = (Dialog) target;
                if (keyCode != KeyEvent.KEYCODE_BACK && keyCode != KeyEvent.KEYCODE_ESCAPE && keyCode != KeyEvent.KEYCODE_BUTTON_B) {
                    return false;
                }
                if (keyEvent == null) {
                    return false;
                }
                View fragmentView = serverUrlEditorDialogFragment.getView();
                // Unlike kind 0, this kind returns false whenever the keyboard is hidden, so Back
                // then goes to the dialog's own back handling.
                if (fragmentView == null || !ServerUrlEditorDialogFragment.isImeVisible(fragmentView)) {
                    return false;
                }
                View focused = editorDialog.getCurrentFocus();
                if (focused == null) {
                    // With nothing focused in the dialog, the URL field is taken as the one being
                    // edited.
                    focused = serverUrlEditorDialogFragment.urlInput;
                }
                if (!(focused instanceof TextInputEditText)) {
                    return false;
                }
                // The down is consumed so the dialog does not begin its own back handling; the
                // keyboard is hidden on the up.
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    return true;
                }
                if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
                    serverUrlEditorDialogFragment.hideKeyboard(focused, true);
                    return true;
                }
                return false;
            case 2:
                BackupSelectionDialog backupSelectionDialog = (BackupSelectionDialog) owner;
                SettingsBackupSelectionViewModel settingsBackupSelectionViewModel = (SettingsBackupSelectionViewModel) target;
                // While the target view model has pending entries, every Back event is consumed
                // and the dialog stays open. Other keys, or Back with no entries, return false.
                if (keyCode == KeyEvent.KEYCODE_BACK && settingsBackupSelectionViewModel.availableEntries != null) {
                    // Canceled ups are ignored. The entries are read from the dialog's own view
                    // model and cleared before refresh, so a repeated up finds null and does
                    // nothing.
                    if (keyEvent.getAction() == KeyEvent.ACTION_UP && !keyEvent.isCanceled()) {
                        SettingsBackupSelectionViewModel dialogViewModel = backupSelectionDialog.viewModel;
                        PrefsMenu prefsMenu = dialogViewModel.availableEntries;
                        if (prefsMenu != null) {
                            dialogViewModel.availableEntries = null;
                            backupSelectionDialog.refresh(prefsMenu);
                        }
                    }
                } else {
                    handled = false;
                }
                return handled;
            case 3:
                EpgFragment epgFragment = (EpgFragment) owner;
                ReminderEntity reminderEntity = (ReminderEntity) target;
                // Only the Back up is handled; the down returns false, and other keys are left to
                // the dialog.
                if (keyCode != KeyEvent.KEYCODE_BACK || keyEvent.getAction() != KeyEvent.ACTION_UP) {
                    handled = false;
                } else {
                    epgFragment.hideReminderDialog();
                    epgFragment.dismissReminder(reminderEntity, "ignored");
                }
                return handled;
            default:
                boolean[] closedFlag = (boolean[]) target;
                if (keyEvent != null && (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_ESCAPE || keyCode == KeyEvent.KEYCODE_BUTTON_B)) {
                    // The condition reduces to the action being up; downs and other actions are
                    // consumed without closing the dialog.
                    if (keyEvent.getAction() != KeyEvent.ACTION_DOWN && keyEvent.getAction() == KeyEvent.ACTION_UP) {
                        // The one-element array is shared with whoever built this listener, so it
                        // can see that the dialog was closed by a back key; it is set before
                        // dismiss is called.
                        closedFlag[0] = true;
                        dialogInterface.dismiss();
                    }
                } else {
                    handled = false;
                }
                return handled;
        }
    }
}
