package app.recording

import android.content.Context
import android.content.ContextWrapper
import android.content.SharedPreferences

// Serves the SMB recording preferences from the given store instead of the app's own files.
class SmbPreferenceContext(
    base: Context,
    private val smbPreferences: SharedPreferences
) : ContextWrapper(base) {
    /**
     * Returns itself, so code that reaches preferences through applicationContext still gets the
     * SMB store.
     */
    override fun getApplicationContext(): Context = this

    override fun getSharedPreferences(name: String, mode: Int): SharedPreferences {
        // Only this one name is redirected, and the mode is ignored for it. All other names fall
        // through.
        if (name == "recording_smb_preferences") {
            return smbPreferences
        }
        return super.getSharedPreferences(name, mode)
    }
}
