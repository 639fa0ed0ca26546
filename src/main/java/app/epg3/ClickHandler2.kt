/*
 * Turns one click into one of many screen actions, chosen by kind, with target as the object acted
 * on and payload as its argument. Several branches close a dialog, often one held in slot 0 of an
 * array payload, and a null slot simply skips the dismiss. Most branches make one direct call. The
 * guide branch adds a delayed scroll follow-up, the search-history branch rewrites stored history
 * and republishes it, and the update-report branch gates a reload on the current run state. The
 * fallback branch starts a Trakt device-code token poll on the sync manager's executor and hands
 * its outcome to TraktErrorHandler.
 */
package app.epg3

import androidx.lifecycle.viewModelScope
import android.app.Dialog
import android.content.SharedPreferences
import android.view.View
import app.diagnostics2.DiagnosticStatus
import app.content.CallbackDispatcher
import films.adapter.ActionItem
import app.content.ActionItemListener
import films.adapter.FilmAdapter
import films.adapter.KeywordAdapter
import films.adapter.KeywordViewHolder
import androidx.appcompat.app.AlertDialog
import kotlinx.coroutines.Dispatchers
import app.settings.panel.EntryViewHolder
import app.settings.panel.SettingsSectionsPanel
import app.theme2.SelectorChoice
import app.theme2.ThemeOptionAdapter
import trakt.sync.DeviceCode
import trakt.sync.TraktSyncManager
import app.trakt.TraktTokenPollTask
import trakt.TraktErrorHandler
import trakt.TraktStateSuspendLambda
import app.ui3.PrivaViaSyncClient
import com.albevo.wave_iptv.EpisodeEntity
import com.albevo.wave_iptv.PreferencesFragment
import com.albevo.wave_iptv.ProfileSelectionActivity
import com.albevo.wave_iptv.ProgramGuideFragment
import com.albevo.wave_iptv.SerieDetailsActivity
import com.albevo.wave_iptv.SplashActivity
import com.albevo.wave_iptv.VideoPlayerActivity
import com.albevo.wave_iptv.entity.PlaylistEntity
import com.albevo.wave_iptv.entity.UpdateReportContentEntity
import com.albevo.wave_iptv.trakt.ui.TraktSettingsFragment
import com.albevo.wave_iptv.updatereport.UpdateReportViewModel
import com.albevo.wavetvplayer.R
import java.util.ArrayList
import java.util.concurrent.CompletableFuture
import java.util.concurrent.atomic.AtomicLong
import coroutines.CoroutineLauncher
import app.core.PlayerSelectionListener

/**
 * One listener serves many screens. kind picks the branch, and target and payload must have the
 * types that branch casts to, or the click throws ClassCastException. Any kind above 28, and kinds
 * 0, 7, 9 to 12 and 14 (set apart in ClickHandler2UnbuiltKinds), runs the Trakt device-code branch.
 */
class ClickHandler2(val target: Any?, val payload: Any?, val kind: Int) : View.OnClickListener {
    /**
     * The clicked view is never read, so everything comes from the constructor fields. Negative
     * kinds also land in the else branch.
     */
    override fun onClick(view: View?) {
        val action = kind
        when(action)
        {
            1 -> {
                val fragment = target as PreferencesFragment
                val preferences = payload as SharedPreferences

                // The work is handed to runWhenReady rather than done here, with BackupChoiceTask
                // built in its mode 0 over the same fragment and preferences.
                fragment.runWhenReady(BackupChoiceTask(fragment, preferences, 0))
            }
            2 -> {
                val callback = target as ResultCallback
                val choice = payload as PreferenceChoice

                callback.handle(choice)
            }
            3 -> {
                val activity = target as ProfileSelectionActivity
                val dialog = payload as AlertDialog

                // The dialog closes before the view model's cancel runs.
                dialog.dismiss()

                activity.viewModel.cancel()
            }
            4 -> {
                // A null holder makes kinds 4 and 5 do nothing, but payload is still cast first,
                // so it must be a non-null PlaylistEntity either way.
                val holder = target as ProfileSelectionHolder?
                val playlist = payload as PlaylistEntity

                if(holder != null)
                {
                    val activity = holder.activity
                    val dialogRef = holder.choices
                    // The playlist is activated before the dialog in slot 0 of choices is
                    // dismissed.
                    activity.activatePlaylist(playlist)

                    val dialog = dialogRef[0]
                    dialog?.dismiss()
                }
            }
            5 -> {
                val holder = target as ProfileSelectionHolder?
                val playlist = payload as PlaylistEntity

                if(holder != null)
                {
                    val activity = holder.activity
                    val dialogRef = holder.choices

                    // Selection runs only when chooserUserId holds a value, which must be a Long.
                    // With no value the dialog is still dismissed.
                    activity.viewModel.chooserUserId.value?.let { profileId ->
                        activity.viewModel.selectPlaylist(profileId as Long, playlist)
                    }

                    val dialog = dialogRef[0]
                    dialog?.dismiss()
                }
            }
            6 -> {
                val fragment = target as ProgramGuideFragment<*>
                val anchor = payload as View

                // Scroll-to-now runs only when the guide reports no filter support; otherwise the
                // click is ignored.
                if(!fragment.isFilterSupported())
                {
                    val guideState = fragment.guideState

                    ProgramGuideFragment.scrollToNow(fragment, false, 3)

                    val selected = fragment.getInitialFocusPosition()
                    // Only a position from 0 up to, but not including, channels.size is scrolled
                    // to. With 10 channels, a position of 4 scrolls smoothly and posts
                    // FilmsUpdateTask, while 10, a null or a negative value just focuses the grid.
                    if (selected != null && selected >= 0) {
                        if (selected < guideState.channels.size) {
                            fragment.gridView?.smoothScrollToPosition(selected)

                            // FilmsUpdateTask runs 300 ms after the smooth scroll to the selected
                            // channel.
                            fragment.gridView?.postDelayed(FilmsUpdateTask(fragment, anchor, selected, (27)), 300)
                        } else {
                            guideState.getChannelCount()
                            fragment.gridView?.requestFocus()
                        }
                    } else {
                        fragment.gridView?.requestFocus()
                    }

                }
            }
            8 -> {
                val listener = target as RelatedItemsAdapter
                val holder = payload as RelatedItemViewHolder

                // bindingAdapterPosition is NO_POSITION once the holder is unbound, and the size
                // check drops a stale index, so only a live row switches the host's content. A
                // null host does nothing.
                val adapterPosition = holder.bindingAdapterPosition
                val player = listener.host
                if (player != null && adapterPosition != androidx.recyclerview.widget.RecyclerView.NO_POSITION && adapterPosition < listener.items.size) {
                    val item = listener.items[adapterPosition] as RelatedItem
                    player.switchContent(item.entity)
                }
            }
            13 -> {
                val activity = target as SerieDetailsActivity
                val episode = payload as EpisodeEntity

                activity.playEpisode(episode)
            }
            15 -> {
                val activity = target as SplashActivity
                val dialog = payload as Dialog

                // The flag is written with apply, which updates memory at once and writes to disk
                // in the background. This happens before the dialog closes and the launch
                // continues with false.
                activity.getSharedPreferences("app_prefs", android.content.Context.MODE_PRIVATE)
                    .edit().putBoolean("tv_recommendation_shown", true).apply()
                dialog.dismiss()
                activity.launchFromIntent(false)
            }
            16 -> {
                val activity = target as VideoPlayerActivity
                val anchor = payload as View

                // The toggle is anchored to the clicked view and carries PlayerActionRunnable kind
                // 5 as its action.
                activity.showSettingToggle(anchor,  R.string.dialog_settings_audio_passthrough, PlayerActionRunnable(activity, 5))
            }
            17 -> {
                val activity = target as VideoPlayerActivity
                val dialogRef = payload as Array<AlertDialog?>

                // Acts as a toggle. Turning offload off leaves the dialog alone, while turning it
                // on first dismisses the dialog in slot 0 if it is showing.
                if (activity.audioOffloadActive) {
                    activity.setAudioOffload(false)
                } else {
                    val dialog = dialogRef[0]
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss()
                    }

                    activity.setAudioOffload(true)
                }
            }
            18 -> {
                val adapter = target as SubtitleOptionsAdapter
                val track = payload as TrackDescriptor

                // With no selection listener the click does nothing.
                adapter.selectionListener?.attachDrmSession(track)
            }
            19 -> {
                val listener = target as ActionItemListener
                val item = payload as ActionItem
                listener.onActionClicked(item)
            }
            20 -> {
                val adapter = target as FilmAdapter
                val film = payload
                // The film is passed on uncast, and the listener must be a FilmsActivityHandler.
                // With no listener nothing opens.
                val itemListener = adapter.itemClickListener

                if (itemListener != null) {
                    val activity = (itemListener as FilmsActivityHandler).activity

                    activity.openEntity(film)
                }
            }
            21 -> {
                val adapter = target as KeywordAdapter
                val keyword = payload as String?

                val appState = SearchHistoryStore.getInstance(adapter.activity)
                // Only a keyword that is not blank after trimming characters up to and including
                // space is removed; for example "  news " removes "news". The popup is dismissed
                // in every case.
                if(keyword != null && !keyword.trim { it <= ' ' }.isEmpty()) {
                    val trimmed = keyword.trim { it <= ' ' }
                    val historyList = appState.getSearchHistory()
                    historyList.remove(trimmed)
                    appState.saveSearchHistory(historyList)

                    (appState.historyData as androidx.lifecycle.MutableLiveData<Any?>).setValue(ArrayList(historyList))
                }
                adapter.popupWindow.dismiss()
            }
            22 -> {
                val holder = target as KeywordViewHolder
                val keyword = payload as String

                // A null click listener makes this a no-op. Otherwise the listener must be a
                // GlobalSearchCallback, and setQuery with true submits the keyword as a search.
                val clickListener = holder.adapter.keywordClickListener
                if (clickListener != null) {
                    val screen = (clickListener as GlobalSearchCallback).activity

                    screen.searchView.setQuery(keyword, true)
                }
            }
            23 -> {
                val viewModel = target as UpdateReportViewModel
                val content = payload as UpdateReportContentEntity
                val runId = content.runId
                val runState = viewModel.requestLiveData.value as DiagnosticStatus?

                // A reload runs only for the current, idle run with state 1, and only when
                // nothing is already refreshing. refreshing is set first, so repeated clicks are
                // dropped.
                if (!viewModel.isCleared && !viewModel.refreshing && runState != null && runState.runId == runId && !runState.busy && runState.state == 1) {
                    viewModel.refreshing = true
                    viewModel.requestReport(runId, true)
                }
            }
            24 -> {
                val adapter = target as SettingsAdapter
                val holder = payload as EntryViewHolder
                val bindingAdapterPosition = holder.bindingAdapterPosition
                // NO_POSITION means the holder is no longer bound, so the click is dropped.
                if (bindingAdapterPosition != androidx.recyclerview.widget.RecyclerView.NO_POSITION) {
                    // Clicks are ignored while the panel is released or suppressed. The owner must be
                    // an PrivaViaSyncClient.
                    val screen = (adapter.owner as PrivaViaSyncClient).delegate as SettingsSectionsPanel
                    if (!screen.released && !screen.suppressed) {
                        screen.selectSection(bindingAdapterPosition, true)
                        screen.isAnimating()
                    }
                }
            }
            26 -> {
                val runnable = target as Runnable
                val dialogRef = payload as Array<AlertDialog?>
                // The runnable runs before the dialog in slot 0 is dismissed.
                runnable.run()

                val alertDialog = dialogRef[0]
                alertDialog?.dismiss()
            }
            27 -> {
                val adapter = target as ThemeOptionAdapter
                val choice = payload as SelectorChoice
                adapter.listener.onAction(choice)
            }
            28 -> {
                val dialog = target as AlertDialog
                val fragment = payload as TraktSettingsFragment

                dialog.dismiss()

                val model = fragment.viewModel
                val scope = model.viewModelScope
                // The dialog is closed first. The tutorial-dismiss task (TraktStateSuspendLambda
                // kind 0, as the last page's next button runs it) then runs on Dispatchers.IO in a
                // scope taken from the view model.
                CoroutineLauncher.launch(scope, Dispatchers.IO, TraktStateSuspendLambda(model, 0), 2)
            }
            25 -> {
                val listener = target as PlayerSelectionListener
                val dialogRef = payload as Array<AlertDialog?>
                // The "ask each time" row picks no player: the listener's no-argument outcome,
                // onCancelled, runs before the dialog in slot 0 is dismissed.
                listener.onCancelled()

                val alertDialog = dialogRef[0]
                alertDialog?.dismiss()
            }
            else -> {
                val fragment = target as TraktSettingsFragment
                val deviceCode = payload as DeviceCode

                val model = fragment.viewModel
                val messages = model.errorMessage
                val connecting = model.connecting

                // While connecting is true the click is a no-op; a null value counts as not
                // connecting.
                if (connecting.value != true) {
                    val code = deviceCode.code
                    // Each failed check has its own outcome. A blank code posts
                    // trakt_connect_failed, a pollId of 0 or less posts trakt_profile_unavailable,
                    // and a session that no longer matches pollId and epoch cancels polling.
                    if (code.isNotBlank()) {
                        val profileId = model.pollId
                        if (profileId > 0) {
                            val sessionId = model.epoch
                            if (model.matchesSession(profileId, sessionId)) {
                                // connecting is set before the async work starts, so further
                                // clicks are ignored until it is cleared.
                                connecting.setValue(true)
                                val syncManager = model.tokenStorage
                                // The session generation and access token are read now and handed
                                // to the poll task, which ties the poll to the token state at
                                // click time.
                                val revision = syncManager.tokenStore.getSessionGeneration(profileId)
                                val stateKey = syncManager.tokenStore.getAccessToken(profileId)
                                // Each poll gets a fresh sequence number per profile
                                val sequence = TraktSyncManager.sessionCounters.computeIfAbsent(profileId, java.util.function.Function { AtomicLong() })
                                    .incrementAndGet()
                                // computeIfAbsent creates the counter at 0 on first use, so a
                                // profile's first poll gets sequence 1 and the next gets 2. The
                                // poll itself runs on syncManager.executor.
                                val future = CompletableFuture.supplyAsync(TraktTokenPollTask(syncManager, profileId, deviceCode,
                                    revision, stateKey, sequence), syncManager.executor)

                                val resultHandler = TraktErrorHandler(model, profileId, sessionId, (1))
                                // whenComplete fires on both success and failure. It passes the
                                // result and the exception to CallbackDispatcher kind 11, which
                                // holds a TraktErrorHandler bound to this profile and session.
                                future.whenComplete(CallbackDispatcher(resultHandler, 11))
                            } else {
                                model.cancelPolling()
                            }
                        } else {
                            messages.setValue(R.string.trakt_profile_unavailable)
                        }
                    } else {
                        messages.setValue(R.string.trakt_connect_failed)
                    }
                }
            }
        }
    }
}
