/*
 * One TextWatcher routes text edits to one of several screens, and kind chooses both the type
 * target is cast to and the handling. afterTextChanged serves kinds 0, 1, 2, 5 and 6: sports
 * search focus and query, clearing an error text, refreshing dialog buttons, running a Runnable,
 * and starting a debounced search. onTextChanged serves kinds 1, 3 and 4 by writing the current
 * text into view-model inputs. If target is not of the type its kind expects, the cast fails on
 * the first edit.
 */
package app.sports

import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View

import androidx.appcompat.widget.SearchView

import com.google.android.material.textfield.TextInputLayout
import com.albevo.wave_iptv.AddEditProfileActivity
import com.albevo.wave_iptv.EpgChannelAssignmentListFragment
import com.albevo.wave_iptv.jalmevan.JalmeVanActivity
import com.albevo.wave_iptv.recording.RecordingSmbDialogFragment
import com.albevo.wave_iptv.tvmywave.sports.TvMyWaveSportsFragment
import app.epg3.ServerListResultHandler

// One watcher shared by several screens; kind picks the screen and field it serves.
internal class SearchTextWatcher(
    private val target: Any,
    private val kind: Int
) : TextWatcher {

    override fun afterTextChanged(s: Editable?) {
        when (kind) {
            0 -> {
                val fragment = target as TvMyWaveSportsFragment
                val text = s?.toString().orEmpty()
                // With text present, the clear button is shown and placed between the edit field
                // and the search button in the focus chain. For example, typing "a" links edit to
                // clear and clear to search. Empty text hides the clear button, and edit and
                // search then point to each other.
                fragment.clearSearchButton.visibility = if (text.isNotEmpty()) View.VISIBLE else View.GONE
                fragment.searchEdit.nextFocusRightId = when {
                    text.isNotEmpty() -> fragment.clearSearchButton.id
                    else -> fragment.searchButton.id
                }
                fragment.searchButton.nextFocusLeftId = when {
                    text.isNotEmpty() -> fragment.clearSearchButton.id
                    else -> fragment.searchEdit.id
                }

                // The query is sent only when updatingSearch is false, sports is enabled and the
                // tab is active. Focus and visibility are updated in every case.
                if (!fragment.updatingSearch) {
                    if (fragment.isSportsEnabled() && fragment.isTabActive) {
                        fragment.viewModel.setSearchQuery(text, immediate = false)
                    }
                }
            }
            1 -> {
                val b = target as JalmeVanActivity
                // Any edit to the name clears the activity's error text.
                b.errorText.text = ""
            }
            2 -> {
                val dialog = target as RecordingSmbDialogFragment
                dialog.updateDialogButtons()
            }
            // Kinds 3 and 4 do their work in onTextChanged instead.
            3, 4 -> {}
            5 -> {
                val runnable = target as Runnable
                runnable.run()
            }
            6 -> {
                val b = target as EpgChannelAssignmentListFragment
                val debouncer = b.searchDebouncer
                if (debouncer != null) {
                    // Characters with codes up to space are trimmed from both ends, so "  foo\n"
                    // becomes "foo". A null s gives "". A null debouncer skips the search
                    // entirely.
                    val query = s?.toString()?.trim { it <= ' ' }.orEmpty()
                    debouncer.startSearch(debouncer.delayMillis, query)
                }
            }
            7 -> {}
        }
    }
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        val kind = kind
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // Despite its name, count holds the changed text s. Where it is passed through toString, a
        // null s becomes the string "null".
        val count = s
        when (kind) {
            0 -> {}
            // The text is saved under the "name" key of the view model's saved state.
            1 -> { val target = target as JalmeVanActivity; target.viewModel.savedState.set("name", count.toString()) }
            2 -> {}
            3 -> {
                val target = target as AddEditProfileActivity
                target.viewModel.nameInput.setValue(count.toString())
                target.nameLayout.error = null
            }
            4 -> {
                val target = target as ServerListResultHandler
                val value = count.toString()
                // target.mode picks which field of target.activity receives the text. Any value
                // not listed goes to passwordInput.
                when (target.mode) {
                    1 -> {
                        val activity = target.activity
                        activity.viewModel.nameInput.setValue(value)
                        activity.playlistNameLayout.error = null
                    }
                    2 -> {
                        val activity = target.activity
                        activity.viewModel.m3uUrlInput.setValue(value)
                        activity.m3uUrlLayout.error = null
                    }
                    3 -> {
                        val activity = target.activity
                        // While savePending is true, edits don't reach the view model. Otherwise
                        // skipUrlCheck is set before the EPG URL input changes.
                        if (!activity.savePending) {
                            activity.viewModel.skipUrlCheck = true
                            activity.viewModel.epgUrlInput.setValue(value)
                        }
                    }
                    4 -> {
                        val activity = target.activity
                        activity.viewModel.serverUrlInput.setValue(value)
                        activity.serverUrlLayout.error = null
                        // The server list is edited only when serverListChanged is true and
                        // pendingReload is false.
                        if (!activity.pendingReload && activity.serverListChanged) {
                            val urls = activity.serverUrls
                            // The index is clamped into the list: with 3 URLs, a selected index of
                            // 5 gives 2 and -1 gives 0. An empty list gives -1 then 0, but that
                            // index is never used.
                            val index = kotlin.math.max(0, kotlin.math.min(activity.selectedServerIndex, urls.size - 1))
                            // An empty list gets the text appended only if the text is non-empty.
                            // Otherwise the entry at the clamped index is replaced in place.
                            if (urls.isEmpty()) {
                                if (value.isNotEmpty()) urls.add(value)
                            } else {
                                urls[index] = value
                            }
                            activity.updateManageButtonText()
                        }
                    }
                    5 -> {
                        val activity = target.activity
                        activity.viewModel.usernameInput.setValue(value)
                    }
                    else -> {
                        val activity = target.activity
                        activity.viewModel.passwordInput.setValue(value)
                    }
                }
            }
            5 -> {}
            6 -> {}
            else -> {}
        }
    }
}
