/*
 * A Function1 whose behaviour is chosen by the kind fixed at construction, with the receiver and
 * argument cast to types that depend on that kind. Kind 2 opens an SMB share from an SmbConfig,
 * using guest mode when the username is blank, and closes the created context if opening fails.
 * Kind 5 checks whether the receiver set holds the given number. Any other kind builds the list of
 * recording destinations for a TvRecordingEditorActivity and shows it in a picker dialog,
 * returning Unit.
 */
package app.sports

import android.os.Environment
import app.epg3.FieldSelectorFunction
import app.epg3.RecordingDestinationAction
import app.epg3.RecordingDestinationChoice
import app.epg3.RecordingEditorCallback
import app.recording.RecordingUtils
import app.recording.SettingsStore
import app.recording.SmbConfig
import com.albevo.wave_iptv.TvRecordingEditorActivity
import com.albevo.wavetvplayer.R
import org.codelibs.jcifs.smb.context.BaseContext
import org.codelibs.jcifs.smb.context.SingletonContext

/**
 * The receiver is not read for kind 2, must be a Set for kind 5, and must be a
 * TvRecordingEditorActivity for any other kind.
 */
class RecordingFunctionRef(
    private val kind: Int,
    private val receiver: Any?
) : Function1<Any?, Any?> {
    override fun invoke(value: Any?): Any? {
        return when (kind) {
            2 -> {
                val config = value as SmbConfig
                // Blank covers whitespace-only names as well as empty ones, so a username of " "
                // also selects guest mode.
                val isGuest = config.username.isBlank()
                val context = BaseContext(androidx.leanback.app.GuestSigningConfiguration(SingletonContext.getInstance().config, isGuest))
                try {
                    RecordingUtils.openShare(config, context)
                } catch (error: Exception) {
                    // On success the context stays open and the result of openShare is returned.
                    // On failure a close is attempted, any error it throws is swallowed, and the
                    // original exception is rethrown.
                    runCatching { context.close() }
                    throw error
                }
            }

            // The value must be a Number and is widened to Long first, so an Int 7 matches a
            // stored 7L; boxed Integer and Long values are never equal to each other.
            5 -> (receiver as Set<*>).contains((value as Number).toLong())
            else -> {
                // A null config leaves out the SMB entry and gives the configure entry no
                // subtitle.
                val params = value as SmbConfig?
                val editor = receiver as TvRecordingEditorActivity
                // A locked editor shows no dialog, and the result is still Unit.
                if (!editor.locked) {
                    val choices = ArrayList<RecordingDestinationChoice>()
                    // The subtitle is the resolved path of the chosen folder, or the system-picker
                    // text when no folder is set.
                    choices.add(
                        RecordingDestinationChoice(
                            editor.getString(R.string.recording_editor_destination_local_folder),
                            editor.recordingFolder?.let { RecordingUtils.resolveStoragePath(editor, it) } ?: editor.getString(R.string.recording_editor_folder_option_system_picker),
                            RecordingDestinationAction.USE_LOCAL_FOLDER
                        )
                    )
                    // The Downloads path itself is used as the title, and this entry has no
                    // subtitle.
                    val downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).absolutePath
                    choices.add(
                        RecordingDestinationChoice(
                            downloads,
                            null,
                            RecordingDestinationAction.USE_DOWNLOADS
                        )
                    )
                    params?.let {
                        // When decodeAddress returns null, the raw address is shown instead.
                        val label = SettingsStore.decodeAddress(it.address) ?: it.address
                        choices.add(
                            RecordingDestinationChoice(
                                label,
                                null,
                                RecordingDestinationAction.USE_SMB
                            )
                        )
                    }
                    // The configure entry is always added last and shows the current address as
                    // its subtitle when a config exists.
                    choices.add(
                        RecordingDestinationChoice(
                            editor.getString(R.string.recording_editor_smb_configure),
                            params?.let { SettingsStore.decodeAddress(it.address) ?: it.address },
                            RecordingDestinationAction.CONFIGURE_SMB
                        )
                    )
                    // The choices appear in a fixed order: local folder, Downloads, SMB if
                    // configured, then configure. Search is turned off.
                    editor.showPickerDialog(
                        titleResId = R.string.recording_editor_field_folder,
                        items = choices,
                        searchable = false,
                        label = FieldSelectorFunction(22),
                        subtitle = FieldSelectorFunction(23),
                        onSelected = RecordingEditorCallback(editor, 3)
                    )
                }
                Unit
            }
        }
    }
}
