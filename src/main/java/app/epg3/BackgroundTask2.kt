/*
 * Runs one deferred step for a screen or view model, chosen by the integer kind. Each constructor
 * packs its arguments into the same four generic fields, and run() casts them back to the types
 * its branch expects. A task must therefore be built with the field meanings its kind reads, or
 * the casts in run() throw. Most branches first check that the step still applies: a matching
 * search version or request id, or a group still in the adapter. They then update UI state, post
 * follow-up work or publish a value.
 */
package app.epg3

import android.content.Intent
import android.content.SharedPreferences
import android.view.View
import androidx.media3.exoplayer.audio.SharedTaskRunnable
import app.diagnostics2.DiagnosticStatus
import app.common.EpgUtils
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.FilmsActivity
import com.albevo.wave_iptv.GlobalSearchActivity
import com.albevo.wave_iptv.VideoPlayerActivity
import com.albevo.wave_iptv.updatereport.UpdateReportViewModel
import com.albevo.wavetvplayer.R
import java.util.concurrent.ExecutorService
import kotlin.jvm.internal.Ref
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.core.PlaylistUtils

// Deferred work for several screens; kind selects the branch executed by run().
class BackgroundTask2 : Runnable {
    /**
     * Fixed at construction and read only by run(); a kind with no branch in run() does nothing.
     */
    @JvmField
    val kind: Int
    /**
     * The object the step acts on (a search owner, activity or view model), cast per kind inside
     * run().
     */
    @JvmField
    val target: Any?
    @JvmField
    val payload: Any?
    @JvmField
    val groupId: Long
    /**
     * Its meaning depends on kind: emit immediately (0), rename succeeded (4), shut the executor
     * down afterwards (5), item is a favourite (6), or request finished (7).
     */
    @JvmField
    val flag: Boolean

    // Kind 3: no screen calls this constructor; its branch, which needs classes that no file holds
    // (FilmsChoiceTask, FilmsOpenTask, FilmsActivity.collectCandidates), is in BackgroundTask2UnbuiltKinds.
    constructor(owner: FilmsActivity, force: Boolean, anchor: Any?, origin: Long) {
        this.kind = 3
        this.target = owner
        this.groupId = origin
        this.flag = force
        this.payload = anchor
    }

    /**
     * The name is stored in payload and the success flag in flag, the layout the rename branch
     * (kind 4) reads.
     */
    constructor(owner: Any?, groupId: Long, customName: String?, success: Boolean, kind: Int) {
        this.kind = kind
        this.target = owner
        this.groupId = groupId
        this.payload = customName
        this.flag = success
    }

    /**
     * Same fields as the other constructors with a different argument order, so the overloads
     * differ by parameter position.
     */
    constructor(owner: Any?, groupId: Long, reindex: Boolean, query: Any?, kind: Int) {
        this.kind = kind
        this.target = owner
        this.groupId = groupId
        this.flag = reindex
        this.payload = query
    }

    /**
     * Takes the Boolean before the Long, which keeps this signature distinct from the other two
     * five-argument constructors.
     */
    constructor(owner: Any?, showLoader: Boolean, groupId: Long, token: Any?, kind: Int) {
        this.kind = kind
        this.target = owner
        this.flag = showLoader
        this.groupId = groupId
        this.payload = token
    }

    override fun run() {
        when (this.kind) {
            0 -> {
                val owner = this.target as DebouncedSearch
                val version = this.groupId
                val query = this.payload as String
                val immediate = this.flag
                // Acts only on the latest request: a task built with version 3 is dropped once the
                // owner has moved to version 4 or the query text has changed.
                if (!owner.cancelled && version == owner.version && query == owner.query) {
                    owner.pendingFuture = null
                    owner.searching = false
                    owner.ready = false
                    owner.callback.onVisibilityChanged(immediate)
                }
            }
            // Kind 1 (EpgFragment.loadGroup) is built nowhere: BackgroundTask2UnbuiltKinds.
            1 -> return
            4 -> {
                val owner = this.target as FilmsActivity
                val customName = this.payload as String
                val success = this.flag
                val groupId = this.groupId
                // On failure a toast is shown and finishRename still runs, so the rename ends on
                // both paths.
                if (!success) {
                    kotlin.collections.unsigned.CommonHelpers.toastString(owner, R.string.error_erreur_lors_du_renommage, owner, 0)
                    owner.finishRename(groupId)
                } else {
                    val adapter = owner.filmsAdapter
                    if (adapter != null) {
                        val position = adapter.indexOfGroup(groupId)
                        // A negative index means the group is no longer listed, and the item
                        // update is skipped.
                        if (position >= 0) {
                            val entity = adapter.groupAt(position)
                            if (entity != null) {
                                entity.customName = customName
                                adapter.notifyItemChanged(position)
                            }
                        }
                    }
                    // The header changes only when the renamed group is the one currently
                    // selected.
                    if (owner.selectedGroupId == groupId) {
                        owner.groupTitle = customName
                        owner.groupLabel = customName
                        owner.updateGroupHeader(customName, owner.headerMode)
                    }
                    owner.refreshGroupList()
                    owner.reloadGroup(groupId)
                    PlaylistUtils.makeWaveToast(owner, owner.getString(R.string.ui_groupe_renomm_avec_succs), 0).show()
                    LocalBroadcastManager.getInstance(owner).sendBroadcast(Intent("com.albevo.wave_iptv.ACTION_GROUP_NAME_CHANGED"))
                    // Called last, after the list, header, toast and broadcast have been updated.
                    owner.finishRename(groupId)
                }
            }
            5 -> {
                val owner = this.target as GlobalSearchActivity
                val executor = this.payload as ExecutorService
                val userId = this.groupId
                // A failed load still yields an empty list, so the UI always gets a result for
                // this user id.
                val results = try {
                    owner.database.playlistDao().findByUser(userId)
                } catch (e: Exception) {
                    ArrayList()
                }
                owner.runOnUiThread(SearchResultTask(owner, userId, results, 0))
                // When flag is set this task shuts the executor down after posting results;
                // ExecutorService.shutdown lets already submitted tasks finish but accepts no new
                // ones.
                if (this.flag) {
                    executor.shutdown()
                }
            }
            6 -> {
                val owner = this.target as VideoPlayerActivity
                val url = this.payload as String
                val isFavorite = this.flag
                val resumePosition = this.groupId
                val handler = owner.handler
                // The status text is shown and the error and overlays are cleared before playback
                // starts, so the screen never shows a stale error during loading.
                owner.statusText.text = owner.statusMessage()
                owner.statusText.visibility = View.VISIBLE
                owner.setErrorMessage(null)
                owner.resetPlayerUi()
                owner.hideOverlays()
                // A favourite with a saved position above zero resumes 500 ms after playback
                // starts; otherwise the resume counts as resolved at once (PlayerTask kind 0, for the
                // player just started).
                if (isFavorite && resumePosition > 0L) {
                    owner.startPlayback(url, false)
                    handler.postDelayed(SharedTaskRunnable(owner, resumePosition, 8), 500L)
                } else {
                    owner.startPlayback(url, false)
                    handler.post(PlayerTask(owner, owner.player, 0))
                }
                owner.updateControls()
            }
            7 -> {
                val owner = this.target as UpdateReportViewModel
                val status = this.payload as DiagnosticStatus
                val done = this.flag
                // refreshing is cleared even for a stale result, but only a result whose request id
                // matches the current one reaches the state.
                if (done) {
                    owner.refreshing = false
                }
                // For example, a task carrying request id 5 while requestCounter is 6 is dropped,
                // as is any result after the view model is cleared.
                if (!owner.isCleared && this.groupId == owner.requestCounter) {
                    owner.requestLiveData.setValue(status)
                }
            }
            // Kinds other than 0 to 7 (the Trakt sync reset) are built nowhere: BackgroundTask2UnbuiltKinds.
        }
    }
}
