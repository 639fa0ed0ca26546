/*
 * Opens a SharedPreferences file named by the playlistUrl argument, encrypted with AES256-SIV keys
 * and AES256-GCM values under the MasterKeys master key. It can be passed wherever a (Context,
 * String) factory is expected.
 */
package app.recording

import android.content.Context
import android.content.SharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKeys

class EncryptedPrefsFactory : (Context, String) -> SharedPreferences {
    override fun invoke(context: Context, playlistUrl: String) = EncryptedSharedPreferences.create(
        playlistUrl,
        MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC),
        context,
        EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
        EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
    )
}
