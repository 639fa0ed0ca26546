// Kinds of DialogClickListener that nothing in this tree builds and that cannot compile here (classes that exist nowhere / private library members / another version of the screen); set apart as they are, out of the build.
package app.callbacks2

import androidx.lifecycle.viewModelScope
import android.content.DialogInterface
import app.lists.ListDialogController
import app.privavia.sync.ListSession
import app.playback.PlaybackParams
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.opensubtitles.ui.OpenSubtitlesSettingsFragment
import com.albevo.wavetvplayer.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * kind picks the branch, and target, p0 and p1 are cast differently in each branch.
 */
class DialogClickListenerUnbuiltKinds(
    @JvmField val target: Any?,
    @JvmField val p0: Any?,
    @JvmField val p1: Any?,
    @JvmField val kind: Int
) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        when (kind) {
            3 -> {
    // openLogin
                val usernameInput = target as android.widget.EditText
                val passwordInput = p0 as android.widget.EditText
                val fragment = p1 as OpenSubtitlesSettingsFragment
                // Null text becomes an empty string, so the blank check also covers missing input.
                val username = usernameInput.text?.toString().orEmpty()
                val password = passwordInput.text?.toString().orEmpty()
                val viewModel = fragment.viewModel
                val message = viewModel.message
                // The checks run in order (API key, premium, then both fields), and the first one
                // that fails sets its message and starts no login. A null LiveData value counts as
                // not configured.
                val ok = viewModel.apiKeyConfigured.getValue() as Boolean? == true
                if (!ok) message.setValue(R.string.opensubtitles_api_key_missing)
                else if (!viewModel.isPremium()) message.setValue(R.string.opensubtitles_premium_required)
                else if (username.isBlank() || password.isBlank()) message.setValue(R.string.opensubtitles_login_missing_fields)
                else {
                    viewModel.isLoading.k(true)
                    // The login runs on IO in viewModelScope, so it is cancelled when the view
                    // model is cleared.
                    viewModel.viewModelScope.launch(Dispatchers.IO) {
                        viewModel.login(username, password)
                    }
                }
            }
            4 -> {
    // action picked
                val entries = target as List<Pair<String, () -> Unit>>
                val fragment = p0 as EpgFragment
                val channel = p1 as PlaybackParams
                // which indexes the entries; a negative or out-of-range value gives null, so the
                // dialog closes and nothing is invoked.
                val action = entries.getOrNull(which)?.second
                dialog.dismiss()
                // The chosen action runs only if playback may start for this channel in the
                // current session.
                if (action != null && fragment.canStartPlayback(fragment.playbackSession, channel)) {
                    action.invoke()
                }
            }
            else -> {
                val controller = target as ListDialogController
                val session = p1 as ListSession
                // The choice counts only while the clicked dialog is still the controller's active
                // one and the session is active; which 0 is passed as true, any other button as
                // false.
                if (p0 === controller.activeDialog && session.isActive()) {
                    controller.onChoice(session, which == 0)
                }
            }
        }
    }
}
