/*
 * Runs one step of the preferences screen's backup, restore and summary handling, chosen by an
 * integer code fixed at construction. Several codes create further PreferencesAction instances and
 * hand them to dialogs or controllers, so a later step is reached by its code: 2 passes on 9 to
 * 12, 15 passes on 22, and the backup controller receives 13. Most steps first check that the
 * fragment is still added. Several refuse to start while backupRunning or backupResultPending is
 * set. All state read and changed here lives on the PreferencesFragment.
 */
package app.epg3;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.LifecycleOwner;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.PreferencesFragment;
import com.albevo.wave_iptv.entity.UserEntity;
import com.albevo.wave_iptv.recording.RecordingSmbDialogFragment;
import com.albevo.wavetvplayer.R;

import account.ParentalLockManager;
import activity.windowtracker.BackupParserFactory;
import app.misc.DispatchHolder;
import app.onboarding.callbacks.BackupFileFilter;
import app.recording.RecordingUtils;
import app.ui.DispatchingConsumer;
import app.ui2.BackupRestoreController;
import ui.DialogUtils;
import app.ui2.FileBrowserUtils;
import app.ui2.FilePickAction;
import app.ui2.PreferencesClickListener;
import androidx.activity.result.ActivityResultLauncher;
import app.core.CancellationToken;
import app.core.ChannelLink;
import app.core.PlaylistUtils;
import app.core.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;
import androidx.appcompat.app.AlertDialog;

public final class PreferencesAction implements Runnable {
    public final int code;

    public final PreferencesFragment fragment;

    public PreferencesAction(PreferencesFragment fragment, int code) {
        this.code = code;
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        // Codes 0 to 27 have their own branches; any other value falls to the default, which
        // cancels a running backup.
        switch (code) {
            case 0: {
                PreferencesFragment preferencesFragment = fragment;
                // A pending backup result takes precedence and restore starts directly. Otherwise
                // the storage choice is shown only when the view exists and no backup is running
                // or pending.
                if (preferencesFragment.backupResultPending) {
                    preferencesFragment.startRestore();
                } else if (preferencesFragment.isAdded() && preferencesFragment.getView() != null && !preferencesFragment.backupRunning && !preferencesFragment.backupResultPending) {
                    // The controller is built once and kept on the fragment, so later runs reuse
                    // it. It receives the folder launcher wrapped in a consumer, an event
                    // consumer, and code 13, which lists local backups.
                    if (preferencesFragment.backupController == null) {
                        FragmentActivity activity = preferencesFragment.requireActivity();
                        FragmentManager childFragmentManager = preferencesFragment.getChildFragmentManager();
                        LifecycleOwner viewLifecycleOwner = preferencesFragment.getViewLifecycleOwner();
                        ActivityResultLauncher launcher = preferencesFragment.backupFolderLauncher;
                        // requireNonNull makes a missing launcher fail here with
                        // NullPointerException rather than later inside the controller.
                        Objects.requireNonNull(launcher);
                        DispatchingConsumer dispatchingConsumer = new DispatchingConsumer(launcher, 4);
                        PreferencesEventConsumer preferencesEventConsumer = new PreferencesEventConsumer(preferencesFragment, 0);
                        PreferencesAction preferencesOnClick = new PreferencesAction(preferencesFragment, 13);
                        preferencesFragment.backupController = new BackupRestoreController(activity, childFragmentManager, viewLifecycleOwner, preferencesFragment, dispatchingConsumer, preferencesEventConsumer, preferencesOnClick);
                    }
                    BackupRestoreController backupRestoreController = preferencesFragment.backupController;
                    if (backupRestoreController != null) {
                        backupRestoreController.showStorageChoice();
                    }
                }
                return;
            }
            case 1: {
                PreferencesFragment preferencesFragment = fragment;
                BackupParserFactory backupParserFactory = preferencesFragment.licenseChecker;
                // Case 1 acts only while a result is pending, the factory exists and no failure
                // has yet been recorded.
                if (preferencesFragment.backupResultPending && backupParserFactory != null && !preferencesFragment.loadFailed) {
                    Object target = backupParserFactory.unused;
                    // The AtomicInteger in backupParserFactory.unused chooses the branch.
                    // compareAndSet(0, 1) succeeds on 0 and stores 1, and a value already at 1
                    // also leads to the else branch. Only any other value takes the first branch.
                    // Example: 0 becomes 1 and goes to else; 2 goes to the first branch.
                    if (!((AtomicInteger) target).compareAndSet(0, 1) && ((AtomicInteger) target).get() != 1) {
                        preferencesFragment.backupEnabled = false;
                        preferencesFragment.sortMode = 5;
                        // loadStep only rises: 40 becomes 95, while 98 stays 98.
                        preferencesFragment.loadStep = Math.max(preferencesFragment.loadStep, 95);
                        preferencesFragment.updateRestoreStageText(false);
                    } else {
                        // Setting loadFailed makes later runs of case 1 stop at the guard above.
                        preferencesFragment.loadFailed = true;
                        preferencesFragment.backupEnabled = false;
                        preferencesFragment.updateRestoreProgress();
                    }
                }
                return;
            }
            case 2: {
                PreferencesFragment preferencesFragment = fragment;
                if (preferencesFragment.isAdded() && !preferencesFragment.backupRunning && !preferencesFragment.backupResultPending) {
                    // Codes 9, 10, 11 and 12 are passed to the chooser in that order as its
                    // actions.
                    androidx.leanback.widget.GeneralHelpers.Companion.showChooserDialog(
                        preferencesFragment.requireContext(),
                        R.string.prefs_backup_destination,
                        R.string.recording_editor_smb_configure,
                        new PreferencesAction(preferencesFragment, 9),
                        new PreferencesAction(preferencesFragment, 10),
                        new PreferencesAction(preferencesFragment, 11),
                        new PreferencesAction(preferencesFragment, 12)
                    );
                }
                return;
            }
            case 3: {
                PreferencesFragment preferencesFragment = fragment;
                preferencesFragment.updateSelectorChoiceSummary();
                preferencesFragment.refreshStudioSummary();
                return;
            }
            case 4: {
                PreferencesFragment preferencesFragment = fragment;
                preferencesFragment.refreshThemeSummary();
                preferencesFragment.refreshStudioSummary();
                return;
            }
            case 5: {
                fragment.updateCatchupOffsetLabel();
                return;
            }
            case 6: {
                fragment.refreshSectionTitles();
                return;
            }
            case 7: {
                fragment.bindTimezoneLabel();
                return;
            }
            case 8: {
                Fragment owner = fragment;
                ArrayList profilesList;
                boolean hasPinSet = false;
                new ArrayList();
                try {
                    // Case 8 reads every user and checks each against the parental lock manager.
                    // Any exception, including requireContext failing on a detached fragment,
                    // yields an empty list and no PIN.
                    profilesList = AppDatabase.getInstance(owner.requireContext()).userDao().findAll();
                    ParentalLockManager parentalMgr = ParentalLockManager.getInstance(owner.requireContext());
                    // a single PIN-protected profile is enough
                    for (Object next : profilesList) {
                        UserEntity entity = (UserEntity) next;
                        // Null entries are skipped rather than checked.
                        if (entity != null && parentalMgr.isPinProtected(entity.getUserId())) {
                            hasPinSet = true;
                            break;
                        }
                    }
                } catch (Exception ignored) {
                    profilesList = new ArrayList();
                    hasPinSet = false;
                }
                // The result goes to the UI thread as ResultRunnable code 19, and only while the
                // fragment is added, because requireActivity would throw otherwise.
                if (owner.isAdded()) {
                    owner.requireActivity().runOnUiThread(new androidx.fragment.app.ResultRunnable(owner, profilesList, hasPinSet, 19));
                }
                return;
            }
            case 9: {
                fragment.runDeferredLoad();
                return;
            }
            case 10: {
                PreferencesFragment preferencesFragment = fragment;
                // Case 10 removes the stored backup_destination key. apply() changes the in-memory
                // preferences at once and writes to disk later, so showDownloadPath already sees
                // the key as removed.
                if (preferencesFragment.isAdded()) {
                    preferencesFragment.requireContext().getApplicationContext()
                        .getSharedPreferences("backup_destination_preferences", Context.MODE_PRIVATE).edit().remove("backup_destination").apply();
                    View view = preferencesFragment.getView();
                    // The label is null when the view is gone or lacks the id; focus still moves
                    // to the destination.
                    TextView destinationView = view != null ? (TextView) view.findViewById(R.id.tvBackupDestination) : null;
                    if (destinationView != null) {
                        preferencesFragment.showDownloadPath(destinationView);
                    }
                    preferencesFragment.focusBackupDestination();
                }
                return;
            }
            case 11: {
                PreferencesFragment preferencesFragment = fragment;
                // Showing a dialog fragment after the manager's state is saved throws
                // IllegalStateException, so this step is skipped then.
                if (preferencesFragment.isAdded() && !preferencesFragment.getChildFragmentManager().isStateSaved()) {
                    // The listener is registered before the dialog is shown so its result is not
                    // missed. It is tied to the view lifecycle, so it goes away with the view.
                    preferencesFragment.getChildFragmentManager().setFragmentResultListener("backup_smb_destination_selected", preferencesFragment.getViewLifecycleOwner(),
                        new PreferencesResultHandler(preferencesFragment, 2));
                    // The tag check prevents a second dialog while one is already showing. The
                    // same string is used as the result key. The arguments mark the dialog as a
                    // backup destination rather than a restore source.
                    if (preferencesFragment.getChildFragmentManager().findFragmentByTag("backup_smb_destination_selected") == null) {
                        RecordingSmbDialogFragment dialogFragment = new RecordingSmbDialogFragment();
                        Bundle args = new Bundle();
                        args.putBoolean("backup_destination", true);
                        args.putBoolean("restore_source", false);
                        dialogFragment.setArguments(args);
                        dialogFragment.show(preferencesFragment.getChildFragmentManager(), "backup_smb_destination_selected");
                    }
                }
                return;
            }
            case 12: {
                fragment.focusBackupDestination();
                return;
            }
            case 13: {
                PreferencesFragment preferencesFragment = fragment;
                if (preferencesFragment.isAdded() && !preferencesFragment.backupRunning && !preferencesFragment.backupResultPending) {
                    if (preferencesFragment.isAdded()) {
                        // Each ChannelLink name becomes a dialog row in list order, so
                        // MultiDialogClickListener can map the chosen row index back to files.
                        ArrayList files = StringUtils.listLinks(preferencesFragment.requireContext());
                        if (!files.isEmpty()) {
                            String[] labels = new String[files.size()];
                            for (int i = 0; i < files.size(); i++) {
                                labels[i] = ((ChannelLink) files.get(i)).name;
                            }
                            AlertDialog.Builder builder = preferencesFragment.getBackupPreferences();
                            builder.setTitle(R.string.restore_pick_local_backup_title);
                            builder.setItems(labels, new androidx.media3.ui.MultiDialogClickListener(preferencesFragment, files, 28));
                            builder.setNeutralButton(R.string.restore_choose_another_file, new PreferencesDialogListener(preferencesFragment, 3));
                            // When the list dialog is shown, the method returns; the async browse
                            // below runs only when no local backup was listed.
                            PreferencesFragment.showDialog(builder.setNegativeButton(android.R.string.cancel, null), null);
                            return;
                        }
                    }
                    if (preferencesFragment.isAdded()) {
                        // Files are listed asynchronously with BackupFileFilter(3), and the
                        // results go to a DispatchHolder with code 24.
                        FileBrowserUtils.listFilesAsync(preferencesFragment.requireContext(), new BackupFileFilter(3), new DispatchHolder(preferencesFragment, 24));
                    }
                }
                return;
            }
            case 14: {
                fragment.refreshModeSummary();
                return;
            }
            case 15: {
                PreferencesFragment preferencesFragment = fragment;
                if (preferencesFragment.isAdded()) {
                    // Case 15 asks for storage permission on the external storage root and passes
                    // code 22 as the follow-up action.
                    preferencesFragment.requestStoragePermission(Environment.getExternalStorageDirectory().getAbsolutePath(),
                        new PreferencesAction(preferencesFragment, 22));
                }
                return;
            }
            case 16: {
                fragment.showPremiumRequiredDialog();
                return;
            }
            case 17: {
                PreferencesFragment preferencesFragment = fragment;
                Toast toast = PlaylistUtils.makeToast(preferencesFragment.requireContext(), R.string.recording_notification_recording, 1);
                toast.show();
                return;
            }
            case 18: {
                Toast toast = PlaylistUtils.makeToast(fragment.requireContext(), R.string.restore_failed, 1);
                toast.show();
                return;
            }
            case 19: {
                fragment.refreshSelectionAdapter();
                return;
            }
            case 20: {
                Toast toast = PlaylistUtils.makeToast(fragment.requireContext(), R.string.restore_cancelled, 1);
                toast.show();
                return;
            }
            case 21: {
                Fragment host = fragment;
                if (host.isAdded()) {
                    FileBrowserUtils.listFilesAsync(host.requireContext(), new BackupFileFilter(3),
                        new DispatchHolder(host, 24));
                }
                return;
            }
            case 22: {
                Fragment host = fragment;
                if (host.isAdded()) {
                    Context context = host.requireContext();
                    // The picker receives the chosen folder; its target is read back as the
                    // PreferencesFragment to use for the fallbacks.
                    androidx.leanback.app.p_2 picker = new androidx.leanback.app.p_2(host, 27);
                    PreferencesFragment target = (PreferencesFragment) picker.target;
                    // When isActivityAlive is false, nothing is shown and no fallback runs.
                    if (FileBrowserUtils.isActivityAlive(context)) {
                        ArrayList dirs;
                        try {
                            dirs = new ArrayList(RecordingUtils.getAllRecordingDirs(context));
                        } catch (RuntimeException ignored) {
                            // If the directories can't be listed, the step falls back to
                            // runDeferredLoad, the same as when no directory is readable.
                            if (target.isAdded()) {
                                target.runDeferredLoad();
                            }
                            return;
                        }
                        // The loop runs backwards so that remove(i) cannot shift entries that have
                        // not been checked yet.
                        for (int i = dirs.size() - 1; i >= 0; i--) {
                            if (!FileBrowserUtils.isReadableDirectory((File) dirs.get(i))) {
                                dirs.remove(i);
                            }
                        }
                        if (dirs.isEmpty()) {
                            if (target.isAdded()) {
                                target.runDeferredLoad();
                            }
                        } else {
                            // A single readable directory skips the choice dialog and opens the
                            // folder picker on it directly.
                            if (dirs.size() == 1) {
                                FileBrowserUtils.showFolderPicker(context, (File) dirs.get(0), picker);
                                return;
                            }
                            String[] labels = new String[dirs.size()];
                            for (int i = 0; i < dirs.size(); i++) {
                                File dir = (File) dirs.get(i);
                                String desc;
                                try {
                                    desc = RecordingUtils.getStorageDescription(context, dir);
                                } catch (RuntimeException ignored) {
                                    desc = dir.getAbsolutePath();
                                }
                                // The description sits above the path on two lines unless the two
                                // are equal. Example: "Internal" for /storage/emulated/0 gives
                                // "Internal\n/storage/emulated/0". If the description fails, only
                                // the path is shown.
                                labels[i] = desc.equals(dir.getAbsolutePath())
                                    ? dir.getAbsolutePath()
                                    : desc + "\n" + dir.getAbsolutePath();
                            }
                            AlertDialog.Builder builder = DialogUtils.createBuilder(context);
                            builder.setTitle(R.string.prefs_backup_destination_choose_folder);
                            builder.setItems(labels, new FilePickAction(dirs, context, picker));
                            // Cancel is routed through PreferencesClickListener with the same
                            // picker, so cancelling is reported to the picker.
                            DialogUtils.buildDialog(builder.setNegativeButton(android.R.string.cancel, new PreferencesClickListener(picker, 0)), null).show();
                        }
                    }
                }
                return;
            }
            case 23: {
                PreferencesFragment preferencesFragment = fragment;
                TextView statusView = preferencesFragment.getBackupStatusView();
                // The status view may be absent; the toast is shown in either case.
                if (statusView != null) {
                    statusView.setText(R.string.prefs_backup_destination_unavailable);
                }
                Toast toast = PlaylistUtils.makeToast(preferencesFragment.requireContext(), R.string.prefs_backup_destination_unavailable, 1);
                toast.show();
                return;
            }
            case 24: {
                PreferencesFragment preferencesFragment = fragment;
                TextView statusView = preferencesFragment.getBackupStatusView();
                if (statusView != null) {
                    statusView.setText(R.string.prefs_backup_failure);
                }
                Toast toast = PlaylistUtils.makeToast(preferencesFragment.requireContext(), R.string.prefs_backup_failure, 1);
                toast.show();
                return;
            }
            case 25: {
                PreferencesFragment preferencesFragment = fragment;
                // The progress dialog is shown only while a backup runs and the view exists.
                if (preferencesFragment.isAdded() && preferencesFragment.getView() != null && preferencesFragment.backupRunning) {
                    preferencesFragment.showBackupProgressDialog();
                }
                return;
            }
            case 26: {
                PreferencesFragment preferencesFragment = fragment;
                // This matches case 0's first branch but also requires the fragment's view.
                if (preferencesFragment.isAdded() && preferencesFragment.getView() != null && preferencesFragment.backupResultPending) {
                    preferencesFragment.startRestore();
                }
                return;
            }
            case 27: {
                fragment.refreshSectionTitles();
                return;
            }
            default: {
                PreferencesFragment preferencesFragment = fragment;
                // Cancellation happens under the token's monitor, so the completed and cancelled
                // flags are read and set together. A task that has just completed is not marked
                // cancelled, and repeated runs show the cancelling state at most once per token.
                if (preferencesFragment.backupRunning) {
                    CancellationToken task = preferencesFragment.backupTask;
                    if (task != null) {
                        Object lock = task;
                        synchronized (lock) {
                            if (task.completed || task.cancelled) {
                                return;
                            }
                            task.cancelled = true;
                        }
                        // This call is made after the lock has been released.
                        preferencesFragment.showBackupCancelling();
                    }
                }
                return;
            }
        }
    }
}
