/*
 * Runs one of several background jobs chosen by kind, using six untyped slots plus a request id.
 * Each job casts the slots back to the types it expects. Each secondary constructor fixes the kind
 * and the slot order for one caller, so the casts in run() must follow that order. The jobs save
 * EPG placeholder preferences, resolve a group title, apply a watchlist result, or finish a trial
 * lookup. Each job hands its outcome on through a runnable or callback.
 */
package app.epg3

import android.content.Context
import android.text.TextUtils
import android.widget.Toast
import moreinfo.AdapterHolder
import app.content.DispatchTask as ContentDispatchTask
import app.core.PlaylistUtils
import app.core.StringUtils
import app.dao.MediaRef
import app.dao.SyncFlags
import app.dao.SyncManager
import app.ui.MediaItem2
import app.ui.StreamKey
import app.privavia.sync.ListSession
import app.privavia.sync.LookupResult
import com.albevo.wave_iptv.ContentMoreInfoActivity
import com.albevo.wave_iptv.EpgChannelAssignmentEditorFragment
import com.albevo.wavetvplayer.R
import entitlement.TrialManager
import app.util.ArrayUtils

/** Runnable that performs one of several posted tasks, selected by [kind]. */
class TaskRunnable2(
    @JvmField val target: Any?,
    @JvmField val requestId: Long,
    @JvmField val payload: Any?,
    @JvmField val secondary: Any?,
    @JvmField val extra: Any?,
    @JvmField val tertiary: Any?,
    @JvmField val kind: Int,
) : Runnable {

    /**
     * Argument order differs from field order: previousItem goes to extra and holder to tertiary,
     * matching the casts in the KIND_MOREINFO_MW branch (set apart in TaskRunnable2UnbuiltKinds).
     */
    constructor(
        activity: ContentMoreInfoActivity,
        requestId: Long,
        error: Throwable?,
        item: MediaItem2?,
        holder: AdapterHolder?,
        previousItem: MediaItem2?
    ) : this(activity, requestId, error, item, previousItem, holder, KIND_MOREINFO_MW)

    /**
     * Maps targetId to requestId, context to payload, scope to secondary, mode to extra and text
     * to tertiary, as the KIND_MOREINFO_EW branch reads them.
     */
    constructor(
        fragment: EpgChannelAssignmentEditorFragment,
        context: Context,
        scope: String?,
        targetId: Long,
        mode: String?,
        text: String?
    ) : this(fragment, targetId, context, scope, mode, text, KIND_MOREINFO_EW)

    /**
     * Uses the literal kind 6, which run() handles in its else branch. Error goes to payload,
     * token to secondary, session to extra and result to tertiary.
     */
    constructor(
        manager: TrialManager,
        requestId: Long,
        token: Any?,
        session: ListSession,
        error: Throwable?,
        result: LookupResult?
    ) : this(manager, requestId, error, token, session, result, 6)

    /**
     * groupId goes to payload and holder to secondary, so the KIND_MOREINFO_HW branch reads the
     * group id from payload.
     */
    constructor(
        loader: SearchSectionItemAdapter,
        groupId: Long?,
        holder: GlobalSearchViewHolder,
        tag: String?,
        requestId: Long,
        title: String?
    ) : this(loader, requestId, groupId, holder, tag, title, KIND_MOREINFO_HW)

    @Suppress("UNCHECKED_CAST")
    override fun run() {
        when (kind) {
            KIND_MOREINFO_EW -> {
                val c = target as EpgChannelAssignmentEditorFragment
                val d = payload as Context
                val e = secondary as String?
                val b = requestId
                val f = extra as String?
                val n = tertiary as String?
                var saved = false
                val accountId = c.userId
                val playlistId = c.playlistId
                // Writes happen only when the account and playlist ids are positive, the scope is
                // channel, group or playlist, and the mode is custom or channel_name. Otherwise
                // saved stays false.
                if (accountId > 0L && playlistId > 0L && ("channel" == e || "group" == e || "playlist" == e)
                    && ("custom" == f || "channel_name" == f)) {
                    val key = StringUtils.placeholderKey(accountId, playlistId, b, e)
                    // commit() writes synchronously and returns whether the write succeeded, so
                    // saved reflects the storage outcome. A null text is stored as an empty
                    // string, and updated_at holds the save time in epoch milliseconds.
                    saved = d.applicationContext.getSharedPreferences("epg_placeholder_preferences_v1", Context.MODE_PRIVATE).edit()
                        .putString(key + ".mode", f)
                        .putString(key + ".text", n?.trim() ?: "")
                        .putLong(key + ".updated_at", System.currentTimeMillis()).commit()
                }
                // The result runnable is handed over whether or not anything was saved, and kind 4
                // selects its handling.
                c.runOnUiThreadIfAttached(androidx.fragment.app.ResultRunnable(c, saved, e, 4))

                return
            }

            KIND_MOREINFO_HW -> {
                val onStreamExpired = target as SearchSectionItemAdapter
                val d = payload as Long?
                val e = secondary as GlobalSearchViewHolder
                val f = extra as String?
                val b = requestId
                val n = tertiary as String?
                var result: String? = null
                try {
                    // A null group id makes d!! throw inside the try, and any exception leaves
                    // result null.
                    val group = onStreamExpired.database.groupDao().getGroupById(d!!)
                    if (group != null) {
                        // Falls back from the custom name to the original name to the category id,
                        // taking the first one that is not empty.
                        result = SearchSectionItemAdapter.trimToNull(group.customName)
                        if (TextUtils.isEmpty(result)) result = SearchSectionItemAdapter.trimToNull(group.originalName)
                        if (TextUtils.isEmpty(result)) result = SearchSectionItemAdapter.trimToNull(group.categoryId)
                    }
                } catch (_: Exception) {}
                // The id leaves the pending set even when the lookup failed or found nothing. Only
                // a non-empty title is cached, so failures are not remembered. Each collection is
                // locked on itself.
                synchronized(onStreamExpired.pendingTitleIds) { onStreamExpired.pendingTitleIds.remove(d) }
                if (!TextUtils.isEmpty(result)) {
                    synchronized(onStreamExpired.titleCache) { onStreamExpired.titleCache.put(d, result) }
                }
                // Posts to the holder's view so the update runs on the UI thread, passing result
                // even when it is null.
                e.itemView.post(ContentDispatchTask(onStreamExpired, e, f, b, result, n))
                return
            }

            KIND_MOREINFO_XT -> {
                val c = target as WatchlistController
                val b = requestId
                val d = payload as SyncManager
                val e = secondary as StreamKey
                val f = extra as MediaRef
                val n = tertiary as SyncFlags
                // Applies the response only if b still equals c.requestSeq, so a response to an
                // older request is ignored, and only if the account check passes.
                if (b == c.requestSeq && androidx.leanback.widget.GeneralHelpers.isActiveAccount(c.context as Context, c.onClear as androidx.lifecycle.LifecycleOwner, d, e)) {
                    c.onRequest = f
                    c.inWatchlist = n.playbackSynced
                    (c.onBeforeSync as Runnable).run()
                }
                return
            }

            else -> {
                val c = target as TrialManager
                val b = requestId
                val e = secondary
                val f = extra as ListSession
                val d = payload as Throwable?
                val n = tertiary as LookupResult?
                if (b != c.requestId) return

                // Cleared as soon as the request id matches, before the active, token and session
                // checks that may still return early.
                c.actionPending = false
                // The token must be the same object as c.currentRequest, not merely equal.
                if (!c.isActive() || e !== c.currentRequest || !f.isSessionValid()) return
                // State changes only on success; the toast and onUpdate run for success and error
                // alike.
                if (d == null) c.state = n
                // For example, a null error gives privavia_queued, while any error is turned into
                // a message resource by ArrayUtils.errorMessageRes.
                val message = if (d == null) R.string.privavia_queued else ArrayUtils.errorMessageRes(d)
                PlaylistUtils.makeWaveToast(c.context, c.context.getString(message), Toast.LENGTH_SHORT).show()
                (c.onUpdate as Runnable).run()
                return
            }
        }
    }

    /**
     * Kind 6, the kinds set apart in TaskRunnable2UnbuiltKinds (0, 2, 3) and any other value not
     * listed here go to the TrialManager branch.
     */
    companion object {
        private const val KIND_MOREINFO_MW = 0
        private const val KIND_MOREINFO_EW = 1
        private const val KIND_MOREINFO_KR = 2
        private const val KIND_MOREINFO_TR = 3
        private const val KIND_MOREINFO_HW = 4
        private const val KIND_MOREINFO_XT = 5
    }
}
