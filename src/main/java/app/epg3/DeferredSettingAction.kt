/*
 * A single callback with two actions, chosen by which constructor built it and dispatched on
 * branch in invoke. With the recording editor activity, it opens the settings preferences and,
 * under SettingsStore.lock, writes the enabled flag. With the library dialog fragment, it either
 * loads the next page of the dialog's model or opens the people favorites page.
 */
package app.epg3

import app.recording.SettingsStore
import com.albevo.wave_iptv.TvRecordingEditorActivity
import com.albevo.wave_iptv.privavia.ui.PrivaViaLibraryDialogFragment
import com.albevo.wavetvplayer.R
import java.io.IOException

/**
 * branch is set by the constructor: 0 for the recording editor, 1 for the PrivaVia dialog.
 */
class DeferredSettingAction : () -> Unit {
    val branch: Int
    val target: Any
    val enabled: Boolean

    constructor(target: TvRecordingEditorActivity, enabled: Boolean) {
        this.branch = 0
        this.target = target
        this.enabled = enabled
    }

    constructor(enabled: Boolean, target: PrivaViaLibraryDialogFragment) {
        this.branch = 1
        this.enabled = enabled
        this.target = target
    }

    override fun invoke(): Unit {
        when (branch) {
            0 -> {
                val selfObj: TvRecordingEditorActivity = this.target as TvRecordingEditorActivity
                val applicationContext = selfObj.applicationContext
                // A null preferences object makes the whole action a no-op, and so does a null
                // result from readSettings below.
                val preferences = SettingsStore.prefsProvider.open(applicationContext, false)
                if (preferences != null) {
                    // Reading, comparing and committing inside SettingsStore.lock means other code
                    // holding the same lock cannot interleave a write between the check and the
                    // commit.
                    synchronized(SettingsStore.lock) {
                        val destination = SettingsStore.readSettings(preferences)
                        if (destination != null) {
                            // Only write when the stored flag actually changes.
                            if (destination.enabled != enabled &&
                                !preferences.edit().putBoolean("enabled", enabled).commit()
                            ) {
                                // commit() returns false when the write fails, so the IOException
                                // escapes invoke to whoever runs this callback.
                                throw IOException("Unable to persist SMB destination selection")
                            }
                        }
                    }
                }
            }
            else -> {
                val selfObj: PrivaViaLibraryDialogFragment =
                    this.target as PrivaViaLibraryDialogFragment
                // true loads the next page with false as its argument; false opens the favorites
                // path with a page size of 50.
                if (enabled) {
                    selfObj.model.loadNextPage(false)
                } else {
                    PrivaViaLibraryDialogFragment.openPage(
                        selfObj, "/people/favorites?limit=50",
                        selfObj.getString(R.string.privavia_people), "people",
                    )
                }
            }
        }
        return Unit
    }
}
