/*
 * Turns results from the recording editor's dialogs and pickers into changes on the owning
 * TvRecordingEditorActivity, choosing the branch by caseId. The branches set shared activity
 * state: startMillis, endMillis, smbConfig, recordingFolder, persistableGrants and the folder
 * label view. Case 3 builds the folder option list and opens a picker whose selection returns
 * through a new instance with case 4. Case 4 then sends each folder kind to text entry, a chain of
 * system pickers, or the storage browser. Folder paths are committed inside ensureFolderAccess
 * callbacks, and any caseId without its own branch formats a playlist name instead.
 */
package app.epg3

import android.content.Intent
import android.os.Build
import android.os.storage.StorageManager
import android.provider.DocumentsContract
import android.text.InputType
import android.widget.EditText
import android.widget.FrameLayout
import app.recording.RecordingUtils
import app.recording.SettingsStore
import app.recording.SmbConfig
import ui.DialogUtils
import com.albevo.wave_iptv.TvRecordingEditorActivity
import com.albevo.wave_iptv.entity.PlaylistEntity
import com.albevo.wave_iptv.recording.RecordingSmbDialogFragment
import com.albevo.wavetvplayer.R
import java.io.File

/**
 * Each instance is bound to one caseId for its whole life. Cases 0 to 7 return Unit, and any other
 * caseId returns a String label. Casting the argument to the wrong type throws ClassCastException,
 * so callers must pass the type the branch expects.
 */
class RecordingEditorCallback(
    val activity: TvRecordingEditorActivity,
    val caseId: Int,
) : Function1<Any?, Any?> {

    override fun invoke(value: Any?): Any? {
        when (caseId) {
        0 -> {
            // A null value clears the end time (0 = unset, as showDateTimePicker reads it). Case 2
            // does the same for the start time.
            activity.endMillis = (value as Long?) ?: 0L
            activity.updateTimeLabels()
            return Unit}
        1 -> {
            val smb = value as SmbConfig?
            // Kept for the destination picker's "use SMB" choice.
            activity.smbConfig = smb
            // The label shows the decoded SMB address only when smb is non-null, enabled, and
            // decodeAddress returns non-null. Otherwise it falls back to the resolved local
            // folder: a null smb, disabled=true or an undecodable address all show the local path.
            activity.recordingFolderValueView.text = if (smb?.enabled == true) SettingsStore.decodeAddress(smb.address) ?: RecordingUtils.resolveStoragePath(activity, activity.recordingFolder) else RecordingUtils.resolveStoragePath(activity, activity.recordingFolder)
            return Unit}
        2 -> {
            activity.startMillis = (value as Long?) ?: 0L
            activity.updateTimeLabels()
            return Unit}
        3 -> {
            val it = value as RecordingDestinationChoice
            when (it.action) {
                RecordingDestinationAction.CONFIGURE_SMB -> {
                    // Two checks come first. isStateSaved prevents showing the dialog after the
                    // activity has saved its state, where a fragment commit would throw. The tag
                    // lookup stops a second tap from stacking a duplicate SMB dialog.
                    if (!activity.supportFragmentManager.isStateSaved && activity.supportFragmentManager.findFragmentByTag("recording_smb_picker") == null) {
                        RecordingSmbDialogFragment().show(activity.supportFragmentManager, "recording_smb_picker")
                    }
                }
                // Precondition: smbConfig must already be non-null, normally set by case 1. The
                // save block returns true, and the string resource is the failure message.
                RecordingDestinationAction.USE_SMB -> activity.runBusyAction(R.string.recording_smb_save_failed, { SettingsStore.saveSmbConfig(activity, activity.smbConfig!!); true }) {
                    // Runs as the second block of runBusyAction: it shows the saved SMB address
                    // as the recording destination.
                    activity.recordingFolderValueView.text = SettingsStore.decodeAddress(activity.smbConfig!!.address) ?: RecordingUtils.resolveStoragePath(activity, activity.recordingFolder)
                }
                // Skipped while a folder picker is already showing, so options never open twice.
                RecordingDestinationAction.USE_LOCAL_FOLDER -> if (!activity.isFolderPickerActive) {
                    // Options appear in this order: browse, edit path, the system picker if a
                    // document tree can be opened, the all-files request on API 30+ without
                    // access, storage browse items when access exists, and then one entry per
                    // recording directory. For example, on API 30 without access and with document
                    // trees available, there are four fixed rows plus the directories.
                    val options = ArrayList<RecordingFolderChoice>()
                    options.add(RecordingFolderChoice(
                        activity.getString(R.string.recording_editor_folder_option_choose),
                        activity.recordingFolderPath() ?: RecordingUtils.getRecordingDirectory(activity).absolutePath,
                        FolderKind.BROWSE_FOLDERS,
                        null,
                    ))
                    options.add(RecordingFolderChoice(
                        activity.getString(R.string.recording_editor_folder_option_edit_path),
                        activity.recordingFolderPath() ?: RecordingUtils.getRecordingDirectory(activity).absolutePath,
                        FolderKind.EDIT_PATH,
                        null,
                    ))
                    if (activity.canOpenDocumentTree()) {
                        options.add(RecordingFolderChoice(
                            activity.getString(R.string.recording_editor_folder_option_system_picker),
                            activity.recordingFolder?.let { folder -> RecordingUtils.resolveStoragePath(activity, folder) },
                            FolderKind.SYSTEM_PICKER,
                            null,
                        ))
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !TvRecordingEditorActivity.hasAllFilesAccess()) {
                        options.add(RecordingFolderChoice(
                            activity.getString(R.string.recording_editor_folder_option_full_access),
                            activity.getString(R.string.recording_editor_folder_option_full_access_summary),
                            FolderKind.REQUEST_ALL_FILES_ACCESS,
                            null,
                        ))
                    }
                    if (TvRecordingEditorActivity.hasAllFilesAccess()) {
                        // Storage browse items are appended directly into the same list, keeping
                        // the order above.
                        activity.listStorageBrowseItems().toCollection(options)
                    }
                    for (directory in RecordingUtils.getRecordingDirs(activity)) {
                        val absolutePath = directory.absolutePath
                        // The absolute path fills both the subtitle and the path field. Case 4's
                        // APP_DIRECTORY branch commits the path field.
                        options.add(RecordingFolderChoice(
                            RecordingUtils.getStorageDescription(activity, directory),
                            absolutePath,
                            FolderKind.APP_DIRECTORY,
                            absolutePath,
                        ))
                    }
                    if (options.isNotEmpty()) {
                        // The label and subtitle lambdas cast each element back to
                        // RecordingFolderChoice. The chosen row goes to a fresh callback with case
                        // 4.
                        activity.showPickerDialog(
                            R.string.recording_editor_field_folder, options, false,
                            label = { choice -> (choice as RecordingFolderChoice).title },
                            subtitle = { choice -> (choice as RecordingFolderChoice).subtitle },
                            onSelected = RecordingEditorCallback(activity, 4),
                        )
                    }
                }
                // ensureFolderAccess is called with a null path here, and the folder chooser opens
                // from its callback.
                RecordingDestinationAction.USE_DOWNLOADS -> activity.ensureFolderAccess(null) { activity.openFolderChooser() }
            }
            return Unit}
        4 -> {
            val it = value as RecordingFolderChoice
            when (it.action) {
                FolderKind.EDIT_PATH -> {
                    val input = EditText(activity)
                    // The field is prefilled the same way as the option subtitles, and the cursor
                    // is then placed after the last character.
                    input.setText(activity.recordingFolderPath() ?: RecordingUtils.getRecordingDirectory(activity).absolutePath)
                    input.hint = activity.getString(R.string.recording_editor_field_folder)
                    input.inputType = InputType.TYPE_CLASS_TEXT
                    input.setSelection(input.text?.length ?: 0)
                    val container = FrameLayout(activity).apply {
                        id = R.id.dialogSurface
                        val padding = resources.getDimensionPixelSize(R.dimen.player_dialog_content_padding)
                        setPadding(padding, padding, padding, padding)
                        addView(input, FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.WRAP_CONTENT,
                        ))
                    }
                    val builder = DialogUtils.createBuilder(activity)
                    builder.setTitle(R.string.recording_editor_field_folder)
                    DialogUtils.showStyled(builder.setView(container).setPositiveButton(android.R.string.ok) { _, _ ->
                        val target = input.text?.toString()?.trim().orEmpty()
                        // The folder and its label are updated only inside the access callback.
                        activity.ensureFolderAccess(target) { activity.recordingFolder = target; activity.recordingFolderValueView.text = RecordingUtils.resolveStoragePath(activity, target) }
                    }.setNegativeButton(android.R.string.cancel, null), null).show()
                }
                FolderKind.SYSTEM_PICKER -> {
                    // Without document-tree support, the in-app folder chooser is used directly.
                    if (!activity.canOpenDocumentTree()) {
                        activity.openFolderChooser()
                    } else if (!activity.tryLaunchPicker(activity.resolveFolderPickerIntents())) {
                        val candidates = ArrayList<RecordingFolderPickerCandidate>()
                        // On API 29+, each storage volume contributes its own open-tree intent.
                        // Volumes that throw are skipped by runCatching, and identical intents are
                        // dropped by comparing their URI strings. These candidates ask for
                        // persistable permission.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            activity.getSystemService(StorageManager::class.java)?.storageVolumes
                                ?.mapNotNull { volume -> runCatching { volume.createOpenDocumentTreeIntent() }.getOrNull() }
                                ?.distinctBy { intent -> intent.toUri(Intent.URI_INTENT_SCHEME) }
                                ?.onEach { intent -> intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION or Intent.FLAG_GRANT_PREFIX_URI_PERMISSION) }
                                ?.forEach { intent -> candidates += RecordingFolderPickerCandidate(intent, persistablePermission = true) }
                        }
                        // This OpenIntents directory pick gets the current folder as its start
                        // path when one is set. The grant it returns is not persistable.
                        candidates += RecordingFolderPickerCandidate(Intent("org.openintents.action.PICK_DIRECTORY").apply { addCategory(Intent.CATEGORY_DEFAULT); addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION); putExtra("org.openintents.extra.TITLE", activity.getString(R.string.recording_editor_field_folder)); activity.recordingFolderPath()?.let { path -> putExtra("org.openintents.extra.ABSOLUTE_PATH", path) } }, false)
                        // OPEN_DOCUMENT with the directory MIME type is the only fallback
                        // candidate flagged persistable.
                        candidates += RecordingFolderPickerCandidate(Intent(Intent.ACTION_OPEN_DOCUMENT).apply { addCategory(Intent.CATEGORY_OPENABLE); type = DocumentsContract.Document.MIME_TYPE_DIR; addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION) }, true)
                        candidates += RecordingFolderPickerCandidate(Intent(Intent.ACTION_GET_CONTENT).apply { addCategory(Intent.CATEGORY_OPENABLE); type = DocumentsContract.Document.MIME_TYPE_DIR; addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION) }, false)
                        candidates += RecordingFolderPickerCandidate(Intent(Intent.ACTION_PICK).apply { type = DocumentsContract.Document.MIME_TYPE_DIR; addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION) }, false)
                        // Duplicates are removed across all candidates by intent URI before
                        // launching, and a false result moves on to the launcher chain.
                        if (!activity.tryLaunchPicker(ArrayList(candidates.distinctBy { candidate -> candidate.intent.toUri(Intent.URI_INTENT_SCHEME) }))) {
                            // Each launcher is tried in turn; the in-app chooser is the last resort.
                            try {
                                // persistableGrants is set before every launch so the result
                                // handling knows which grant type to expect. Trace: the tree
                                // launcher throws, then document open is tried, then the
                                // permission launcher with the MIME string, and finally the in-app
                                // chooser.
                                activity.persistableGrants = true
                                activity.openTreeLauncher.launch(activity.selectedFolderTreeUri())
                            } catch (e: Exception) {
                                try {
                                    activity.persistableGrants = true
                                    activity.openDocumentLauncher.launch(arrayOf(DocumentsContract.Document.MIME_TYPE_DIR))
                                } catch (e1: Exception) {
                                    try {
                                        // This path yields no persistable grant, so the flag is
                                        // cleared.
                                        activity.persistableGrants = false
                                        activity.requestPermissionLauncher.launch(DocumentsContract.Document.MIME_TYPE_DIR)
                                    } catch (e2: Exception) {
                                        activity.openFolderChooser()
                                    }
                                }
                            }
                        }
                    }
                }
                // The chooser opens from the callback passed to runWithAllFilesAccess.
                FolderKind.REQUEST_ALL_FILES_ACCESS -> activity.runWithAllFilesAccess(action = { activity.openFolderChooser() })
                FolderKind.BROWSE_FOLDERS -> {
                    // On API 30+ without all-files access, the browser opens from the
                    // runWithAllFilesAccess callback instead of directly.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !TvRecordingEditorActivity.hasAllFilesAccess()) {
                        activity.runWithAllFilesAccess(action = { activity.openStorageBrowser() })
                    } else {
                        activity.openStorageBrowser()
                    }
                }
                // A null path does nothing. Otherwise browsing starts at that root through
                // browseFolderWithAccess.
                FolderKind.STORAGE_ROOT -> it.path?.let { p -> activity.browseFolderWithAccess(File(p)) }
                // Commits the same way as case 5: the folder and its label change only after
                // access is confirmed, and a null path is ignored.
                FolderKind.APP_DIRECTORY -> it.path?.let { path -> activity.ensureFolderAccess(path) { activity.recordingFolder = path; activity.recordingFolderValueView.text = RecordingUtils.resolveStoragePath(activity, path) } }
            }
            return Unit}
        5 -> {
            // Commits a directory picked from a list. A choice without a path is ignored.
            val item = value as RecordingFolderChoice
            item.path?.let { path -> activity.ensureFolderAccess(path) { activity.recordingFolder = path; activity.recordingFolderValueView.text = RecordingUtils.resolveStoragePath(activity, path) } }
            return Unit}
        6 -> {
            val item = value as RecordingFolderBrowserEntry
            // An entry marked selectDirectory commits its directory. Any other entry opens that
            // directory for further browsing.
            if (item.selectDirectory) {
                val path = item.directory.absolutePath
                activity.ensureFolderAccess(path) { activity.recordingFolder = path; activity.recordingFolderValueView.text = RecordingUtils.resolveStoragePath(activity, path) }
            } else activity.browseFolderWithAccess(item.directory)
            return Unit}
        7 -> {
            val item = value as RecordingFolderChoice
            // Opens the browser at the choice's path, or does nothing if the path is null.
            item.path?.let { activity.browseFolderWithAccess(File(it)) }
            return Unit}
        else -> {
            val playlist = value as PlaylistEntity
            val name = playlist.name
            // Null or blank names, such as "   ", fall back to the localized unknown-playlist
            // label. Any other name is returned unchanged.
            if (name == null || name.isBlank()) return activity.getString(R.string.recording_editor_playlist_unknown)
            return name}
        }
    }
}
