// Kinds of BackgroundTask4 that nothing in this tree builds and that cannot compile here (classes that exist nowhere / private library members / another version of the screen); set apart as they are, out of the build.
package app.epg3

import paths.ListPaths
import mdb.MediaKey
import library.ToggleAction
import library.OpenListAction
import library.MenuAction
import app.privavia.Page
import com.albevo.wave_iptv.privavia.ui.PrivaViaLibraryDialogFragment
import actions.ArgsAction
import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import androidx.media3.common.C
import androidx.media3.common.TrackSelectionOverride
import androidx.media3.common.Tracks
import androidx.recyclerview.widget.RecyclerView
import cloud.CloudSync
import com.google.common.collect.ImmutableList
import com.albevo.wave_iptv.AppDatabase
import com.albevo.wave_iptv.EpisodeEntity
import com.albevo.wave_iptv.SerieEntity
import com.albevo.wave_iptv.VideoPlayerActivity
import com.albevo.wave_iptv.entity.GroupEntity
import com.albevo.wave_iptv.entity.UpdateReportContentEntity
import com.albevo.wave_iptv.entity.UpdateReportItemEntity
import com.albevo.wave_iptv.entity.WatchHistoryEntity
import notice.NoticeStyle
import notice.Notices
import pair.ValuePair
import playback.PlaybackIntents
import playback.StalkerGroupImporter
import refresh.RefreshKind
import refresh.RefreshManager
import reports.ReportWriter
import trakt.TraktRefs
import util.UiSupport
import actions.JsonItemAction
import app.common.media.MediaUtils
import com.albevo.wavetvplayer.R
import library.ItemActionMenu
import org.json.JSONObject
import support.JsonSupport
import ui.Toaster
import java.lang.ref.WeakReference
import app.database.adapters.AppDaoImpl
import app.onboarding.callbacks.LatencyCache
import app.privavia.sync.LongHolder
import app.privavia.sync.PrivaViaRepository
import mdb.MdbListSyncJob
import mdb.MdbListSyncState
import com.albevo.wave_iptv.entity.PlaylistEntity
import com.albevo.wave_iptv.entity.StalkerConfigEntity
import app.privavia.PrivaViaSyncController
import app.core.PlaylistUtils
import app.util.ArrayUtils

/**
 * Runnable whose kind picks one job among playback, database, focus and list-menu work; target is
 * the object acted on, payload and extra its arguments, with types that each kind casts and that
 * throw on a mismatch.
 */
class BackgroundTask4UnbuiltKinds(
    val target: Any?,
    val payload: Any?,
    val extra: Any?,
    val kind: Int,
) : Runnable {

    /**
     * Builds kind 7 from a context, a history row and a series; the two strings are not kept.
     */
    constructor(
        context: Context,
        history: WatchHistoryEntity,
        serie: SerieEntity,
        ignoredTitle: String?,
        ignoredNote: String?,
    ) : this(context, history, serie, 7)

    override fun run() {
        when (kind) {
            // Built only by AppDaoImpl.enqueue(LatencyCache), which nothing calls.
            22 -> retryFetch()
            // Built by PrivaViaSyncErrorHandler mode 0 (running); the recovered body calls
            // JsonSupport.isOwnedList, which exists nowhere. BackgroundTask4 kind 28 does the rest.
            28 -> {
                showListItems()
            }
            // Built by PlaylistSyncHelper (running); the recovered body calls playlistContentDao and
            // playlistStateDao, which AppDatabase has under no name. BackgroundTask4 kind 19 does the rest.
            19 -> {
                // Kind 19: the playlist row is written first, then its content and state rows are
                // deleted by its id, and the Stalker config is saved last.
                val db = target as AppDatabase
                val playlistEntity = payload as PlaylistEntity
                val stalkerConfig = extra as StalkerConfigEntity
                db.playlistDao().insertPlaylist(playlistEntity)
                db.playlistContentDao().deleteForPlaylist(playlistEntity.playlistId)
                db.playlistStateDao().deleteForPlaylist(playlistEntity.playlistId)
                db.stalkerConfigDao().saveConfig(stalkerConfig)
            }
            // Kind 2 attaches the current episode to the intent and sets the series title and
            // traktRef only when the intent is series playback, the activity's serieId, playlistId
            // and userId equal the series' providerId, episodeNumber and serieId as written, and
            // an episode is current. traktRef comes from the series, or from the title when
            // fromSerie gives null.
            2 -> (target as VideoPlayerActivity).run {
                val series = extra as SerieEntity
                val current = payload as String
                if (PlaybackIntents.isSeriesPlayback(intent) && serieId == series.providerId &&
                    playlistId == series.episodeNumber &&
                    userId == series.serieId && currentEpisode != null
                ) {
                    seriesTitle = current
                    traktRef = TraktRefs.fromSerie(series) ?: TraktRefs.fromTitle(current)
                    PlaybackIntents.attachEpisode(intent, series, currentEpisode!!)
                }
            }
            4 -> (target as VideoPlayerActivity).run {
                // Tries each subtitle preference in order; the last one leaves the choice to the
                // first usable text track below.
                val subtitles = extra as ArrayList<ValuePair?>
                // payload is the preferred label, which may be null; extra holds pairs of a
                // language id set and a language code. Null entries, entries without a set and
                // empty sets are skipped.
                val preferredLabel = payload as String?
                for (i in 0 until subtitles.size) {
                    val que = subtitles[i] ?: continue
                    val languages = que.first ?: continue
                    val qu = languages as Set<Int>
                    if (qu.isNotEmpty()) {
                        // The last entry marks selectFirstAvailable: it skips the fallback search
                        // and is not stopped by a hidden selected track.
                        val selectFirstAvailable = i == subtitles.size - 1
                        val qmlanguage = que.second as String?
                        var shortname = ""

                        val pl = player
                        if (pl != null) {
                            // An exception from any track call is swallowed, and the loop goes on
                            // with the next preference.
                            try {
                                val qtracks = pl.currentTracks
                                if (qtracks != null) {
                                    // Scans the text tracks now selected: a hidden one only sets
                                    // hasTextTrackSelectionOverride, while a visible one matching
                                    // the language set, and of the preferred label's labelType
                                    // when a label is given, means the current choice fits and the
                                    // task ends.
                                    var hasMatchingVisibleSelectedTrack = false
                                    var hasTextTrackSelectionOverride = false
                                    for (trackGroup in qtracks.groups) {
                                        if (trackGroup.type != C.TRACK_TYPE_TEXT) {
                                            continue
                                        }
                                        for (trackIndex in 0 until trackGroup.length) {
                                            if (!trackGroup.isTrackSelected(trackIndex)) {
                                                continue
                                            }
                                            val format = trackGroup.getTrackFormat(trackIndex)
                                            // A selected track with no format counts as hidden.
                                            val selectedHidden = format?.let(VideoPlayerActivity::isHiddenTextFormat)
                                                ?: true
                                            if (selectedHidden) {
                                                hasTextTrackSelectionOverride = true
                                                continue
                                            }
                                            if (VideoPlayerActivity.matchesTextSelection(format, qu) &&
                                                (
                                                    VideoPlayerActivity.labelType(
                                                        format.label,
                                                    ) == VideoPlayerActivity.labelType(preferredLabel) ||
                                                        preferredLabel == null
                                                    )
                                            ) {
                                                hasMatchingVisibleSelectedTrack = true
                                                break
                                            }
                                        }
                                        if (hasMatchingVisibleSelectedTrack) {
                                            break
                                        }
                                    }
                                    if (hasMatchingVisibleSelectedTrack && qu.isNotEmpty()) {
                                        return@run
                                    }

                                    val preLanguage = if (qu.isEmpty()) {
                                        null
                                    } else {
                                        // First try: the preferred track, matched with the
                                        // language set, the code and the label.
                                        VideoPlayerActivity.findPreferredTextTrack(qtracks.groups, qu, qmlanguage, preferredLabel)
                                    }
                                    if (preLanguage != null) {
                                        val group = preLanguage.first as Tracks.Group
                                        val index = preLanguage.second as Int
                                        val format = group.getTrackFormat(index)
                                        // The preferred language is the track's own code, else the
                                        // entry's code, else the empty string.
                                        if (!TextUtils.isEmpty(format.language)) {
                                            shortname = format.language!!
                                        } else if (!TextUtils.isEmpty(qmlanguage)) {
                                            shortname = qmlanguage!!
                                        }

                                        val defaultOverride = TrackSelectionOverride(
                                            group.mediaTrackGroup,
                                            ImmutableList.of(index),
                                        )
                                        // Clears every text override, enables text, pins this one
                                        // track, prefers subtitle or caption roles and refuses
                                        // undetermined languages; once set, the task ends.
                                        player!!.trackSelectionParameters =
                                            player!!.trackSelectionParameters
                                                .buildUpon()
                                                .clearOverridesOfType(C.TRACK_TYPE_TEXT)
                                                .setTrackTypeDisabled(C.TRACK_TYPE_TEXT, false)
                                                .setOverrideForType(defaultOverride)
                                                .setPreferredTextLanguage(
                                                    if (!TextUtils.isEmpty(shortname)) shortname else "",
                                                )
                                                .setPreferredTextRoleFlags(
                                                    C.ROLE_FLAG_SUBTITLE or C.ROLE_FLAG_CAPTION,
                                                )
                                                .setSelectUndeterminedTextLanguage(false)
                                                .build()
                                        return@run
                                    }

                                    // A hidden track already selected is left in place unless this
                                    // is the last entry.
                                    if (hasTextTrackSelectionOverride && !selectFirstAvailable) {
                                        return@run
                                    }

                                    val fallback = if (selectFirstAvailable) {
                                        null
                                    } else {
                                        // Second try, without the label; the last entry never gets
                                        // one.
                                        VideoPlayerActivity.findFallbackTextTrack(qtracks.groups, qu, qmlanguage)
                                    }
                                    if (fallback != null) {
                                        val group = fallback.first as Tracks.Group
                                        val index = fallback.second as Int
                                        val format = group.getTrackFormat(index)
                                        if (!TextUtils.isEmpty(format.language)) {
                                            shortname = format.language!!
                                        } else if (!TextUtils.isEmpty(qmlanguage)) {
                                            shortname = qmlanguage!!
                                        }

                                        val defaultOverride = TrackSelectionOverride(
                                            group.mediaTrackGroup,
                                            ImmutableList.of(index),
                                        )
                                        // Same parameters as the preferred case, applied to the
                                        // fallback track.
                                        player!!.trackSelectionParameters =
                                            player!!.trackSelectionParameters
                                                .buildUpon()
                                                .clearOverridesOfType(C.TRACK_TYPE_TEXT)
                                                .setTrackTypeDisabled(C.TRACK_TYPE_TEXT, false)
                                                .setOverrideForType(defaultOverride)
                                                .setPreferredTextLanguage(
                                                    if (!TextUtils.isEmpty(shortname)) shortname else "",
                                                )
                                                .setPreferredTextRoleFlags(
                                                    C.ROLE_FLAG_SUBTITLE or C.ROLE_FLAG_CAPTION,
                                                )
                                                .setSelectUndeterminedTextLanguage(false)
                                                .build()
                                        return@run
                                    }
                                }
                            } catch (e: Exception) {
                            }
                        }
                    }
                }

                // Reached when no entry set a track: the first text track that is supported or
                // already selected and not hidden is chosen, else the first hidden one, else
                // nothing. With tracks [hidden cc, visible en] in one group, en is chosen.
                player?.let { pl ->
                    try {
                        val qtracks = pl.currentTracks
                        var hiddenCandidate: ValuePair? = null
                        for (trackGroup in qtracks.groups) {
                            if (trackGroup.type != C.TRACK_TYPE_TEXT) {
                                continue
                            }
                            for (trackIndex in 0 until trackGroup.length) {
                                if (!(trackGroup.isTrackSupported(trackIndex) || trackGroup.isTrackSelected(trackIndex))) {
                                    continue
                                }
                                val format = trackGroup.getTrackFormat(trackIndex)
                                if (VideoPlayerActivity.isTextFormat(format)) {
                                    val selection = ValuePair(trackGroup, trackIndex)
                                    if (!VideoPlayerActivity.isHiddenTextFormat(format)) {
                                        selectTextTrack(selection)
                                        return@run
                                    }
                                    if (hiddenCandidate == null) {
                                        hiddenCandidate = selection
                                    }
                                }
                            }
                        }
                        if (hiddenCandidate != null) {
                            selectTextTrack(hiddenCandidate)
                        }
                    } catch (e: Exception) {
                    }
                }
            }
            // Kind 6 finds the series by the cached poster URL and the current episode's seriesId
            // and seriesRef, then posts a BackdropLoader with its backdrop URL, null when no
            // series is found, for the ImageView in extra. Errors are swallowed.
            6 -> {
                val videoPlayerActivity = target as VideoPlayerActivity
                val cachedPosterUrl = payload as String
                val serieName = extra as ImageView
                try {
                    val database = AppDatabase.getInstance(videoPlayerActivity.applicationContext)
                    val serie = videoPlayerActivity.currentEpisode
                    val id = serie?.seriesId
                    val og = serie?.seriesRef
                    val sqlres = videoPlayerActivity.findSerie(database, cachedPosterUrl, id, og)
                    val google_backdrop = sqlres?.backdropUrl
                    val poster = BackdropLoader(
                        videoPlayerActivity,
                        google_backdrop,
                        serieName,
                    )
                    videoPlayerActivity.postToUi(poster)
                } catch (e: Exception) {
                }
            }
            // Kind 7 syncs the series history with no episode, marks history stale for the row's
            // user and playlist, then schedules the vod_history cloud sync; an exception silently
            // skips the remaining steps.
            7 -> {
                val activity = target as Context
                val historyEntity = payload as WatchHistoryEntity
                val serieEntity = extra as SerieEntity
                try {
                    VideoPlayerActivity.syncSeriesHistory(
                        AppDatabase.getInstance(activity),
                        historyEntity,
                        null as EpisodeEntity?,
                        serieEntity,
                    )
                    RefreshManager.getInstance(activity)
                        .markStale(historyEntity.userId, historyEntity.playlistId, RefreshKind.HISTORY, false)
                    CloudSync.schedule(activity, "vod_history", false, false)
                } catch (e: Exception) {
                }
            }
            8 -> {
                // Kind 8 reads the activity through a weak reference and passes whatever get
                // returns, null once collected, to Notices.show.
                val activityRef = target as WeakReference<*>
                val message = payload as String
                val background = extra as NoticeStyle
                Notices.show(activityRef.get() as Activity?, message, background)
            }
            10 -> {
                val content = payload as UpdateReportContentEntity
                val items = extra as ArrayList<UpdateReportItemEntity>
                val dao = ((target as ReportWriter).database as AppDatabase).updateReportDao()
                // Kind 10 replaces the content row for its runId and contentType: update, delete,
                // then insert. The new id is stamped onto each item before the batch insert; with
                // no items only the content row is written.
                dao.updateContent(content.runId, content.contentType)
                dao.deleteContent(content.runId, content.contentType)
                val id = dao.insertContent(content)
                if (items.isNotEmpty()) {
                    for (item in items) item.contentReportId = id
                    dao.insertContentBatch(items)
                }
            }
            // Kind 17 merges each group shell in order: a stored group is looked up by findGroup,
            // then by original name within the playlist and type, and kept only when isSameGroup
            // accepts it; otherwise a new group is inserted.
            17 -> {
                val db = (target as StalkerGroupImporter).database
                val shellBatch = payload as List<GroupEntity>
                val resultBatch = extra as ArrayList<GroupEntity>
                val groupDao = db.groupDao()
                for (shell in shellBatch) {
                    val playlistId = target.playlistId
                    var existing: GroupEntity? = target.findGroup(groupDao, shell)
                    if (!target.isSameGroup(existing, shell)) {
                        existing = groupDao.findGroupByOriginalName(playlistId, shell.originalName, shell.type)
                        if (!target.isSameGroup(existing, shell)) {
                            existing = null
                        }
                    }
                    if (existing == null) {
                        val created = GroupEntity().apply {
                            this.playlistId = shell.playlistId
                            categoryId = shell.categoryId
                            originalName = shell.originalName
                            customName = shell.customName
                            type = shell.type
                            order = shell.order
                            addedOn = shell.addedOn
                            isVisible = shell.isVisible
                            userId = shell.userId
                            isCustom = false
                            isAllPlaylists = false
                            accentColor = shell.accentColor ?: ""
                        }
                        // A positive id means a new row: the id is stored on the entity, which
                        // joins the results without the update step below.
                        val id = groupDao.insertOrIgnoreGroup(created)
                        if (id > 0L) {
                            created.id = id
                            resultBatch.add(created)
                            continue
                        }
                        // The insert lost a race; look the stored shell up again.
                        existing = target.findGroup(groupDao, shell)
                        if (!target.isSameGroup(existing, shell)) {
                            existing = groupDao.findGroupByOriginalName(
                                playlistId,
                                shell.originalName,
                                shell.type,
                            )
                            if (!target.isSameGroup(existing, shell)) {
                                existing = null
                            }
                        }
                        // Neither lookup matched even after the insert: ThrowHelper is called with
                        // the message and the batch stops there, leaving earlier results in
                        // resultBatch.
                        if (!target.isSameGroup(existing, shell)) {
                            com.google.protobuf.ThrowHelper.throwIllegalStateMessage("Unable to persist Stalker group shell")
                            return
                        }
                    }
                    if (existing != null) {
                        // The custom name counts as untouched when null, blank or equal to the
                        // original. Only then does a new original name replace it too: custom and
                        // original both Sports, new original Sport, both become Sport; a custom My
                        // Sports stays.
                        val nameUntouched = existing.customName == null ||
                            existing.customName!!.trim { it <= ' ' }.isEmpty() ||
                            java.util.Objects.equals(existing.customName, existing.originalName)
                        var changed = false
                        if (!java.util.Objects.equals(existing.categoryId, shell.categoryId)) {
                            existing.categoryId = shell.categoryId
                            changed = true
                        }
                        if (!java.util.Objects.equals(existing.originalName, shell.originalName)) {
                            existing.originalName = shell.originalName
                            if (nameUntouched) {
                                existing.customName = shell.originalName
                            }
                            changed = true
                        } else if (existing.customName == null) {
                            existing.customName = shell.originalName
                            changed = true
                        }
                        if (!java.util.Objects.equals(existing.userId, shell.userId)) {
                            existing.userId = shell.userId
                            changed = true
                        }
                        // A null accent colour is stored as the empty string.
                        if (existing.accentColor == null) {
                            existing.accentColor = ""
                            changed = true
                        }
                        // The row is written only when a field changed.
                        if (changed) {
                            groupDao.updateGroup(existing)
                        }
                    }
                    // Every path reaching this line has a matching stored group in existing.
                    resultBatch.add(existing!!)
                }
            }
            18 -> {
                // Kind 18: target is the list, payload the adapter and extra the gate view. The
                // list must also be attached, shown, non-empty and free of pending adapter
                // updates; any failed check leaves focus as it is.
                val recycler = target as RecyclerView
                val adapter = payload as androidx.recyclerview.widget.RecyclerView.Adapter<*>
                val gateView = extra as View
                // Restore focus only while the same adapter is shown and the gate view still holds focus.
                if (
                    recycler.isAttachedToWindow &&
                    recycler.isShown &&
                    recycler.adapter === adapter &&
                    adapter.itemCount != 0 &&
                    !recycler.hasPendingAdapterUpdates() &&
                    recycler.rootView.findFocus() === gateView
                ) {
                    UiSupport.restoreFocus(recycler)
                }
            }
            else -> {
                // Any other kind builds a choice menu for one JSON item of a Page, chosen by the
                // page's kind string: lists (ending in lists), people, or a media item.
                val fragment = target as Page
                val dialog = payload as PrivaViaLibraryDialogFragment
                val rawItem = extra as JSONObject
                val source = fragment.kind
                // For list sources the nested list object is used when present, else the item
                // itself.
                val item = if (source.endsWith("lists")) rawItem.optJSONObject("list") ?: rawItem else rawItem
                if (source.endsWith("lists")) {
                    val id = MediaUtils.getId(item)
                    // The base path follows the source: official, external user, or user lists for
                    // every other lists source; a blank path shows nothing.
                    val articlePath = ListPaths.listPath(
                        item,
                        when (source) {
                            "official_lists" -> "/lists/official"
                            "external_lists" -> "/external/lists/user"
                            else -> "/lists/user"
                        },
                    )
                    if (articlePath.isNotBlank()) {
                        // Each list opens with a 50-item limit and the unified, poster,
                        // description and ratings extras in the query.
                        val path = "$articlePath?limit=50&unified=true&append_to_response=poster,description,ratings"
                        // Only user_lists items that isOwnedList accepts get edit and delete.
                        val owned = source == "user_lists" && JsonSupport.isOwnedList(item)
                        val pinned = dialog.model.client.pinnedLists(dialog.model.profile).contains(articlePath)
                        val labels = arrayListOf(
                            dialog.getString(R.string.privavia_open_list),
                            dialog.getString(if (pinned) R.string.privavia_unpin_list else R.string.privavia_pin_list),
                        )
                        val actions = arrayListOf<() -> Unit>(
                            OpenListAction(dialog, path, item, owned, id),
                            ToggleAction(dialog, pinned, articlePath, item),
                        )
                        // Official and external lists get no like row; liked_lists offers unlike
                        // and other sources like.
                        if (source != "official_lists" && source != "external_lists") {
                            labels.add(dialog.getString(if (source == "liked_lists") R.string.privavia_unlike_list else R.string.privavia_like_list))
                            actions.add(ArgsAction(dialog, id, source, 9))
                        }
                        if (owned) {
                            labels.add(dialog.getString(R.string.privavia_edit_list))
                            actions.add(JsonItemAction(dialog, item, 21))
                            labels.add(dialog.getString(R.string.ui_delete))
                            actions.add(ArgsAction(dialog, item, id, 10))
                        }
                        dialog.showChoiceDialog(
                            MediaUtils.getTitle(item),
                            labels,
                            actions,
                        )
                    }
                } else if (source == "people" || source == "people_search") {
                    val own = source == "people"
                    // The person id is the first non-blank of tmdb, tmdb_id and id; the menu shows
                    // only when it parses as a long, with remove on the people page and add on
                    // people_search.
                    val personId = MediaUtils.firstNonBlankString(item, "tmdb", "tmdb_id", "id")
                    if (personId.toLongOrNull() != null) {
                        dialog.showChoiceDialog(
                            MediaUtils.getTitle(item),
                            listOf(dialog.getString(if (own) R.string.privavia_people_remove else R.string.privavia_people_add)),
                            listOf(ToggleAction(dialog, personId, own, item)),
                        )
                    }
                } else {
                    val rateCount = fragment.writableListId
                    // Nothing happens once the dialog is no longer added.
                    if (dialog.isAdded) {
                        val type = MediaUtils.withMediaType(item)
                        val kind = JsonSupport.typeOf(item)
                        val episode = item.optJSONObject("episode")
                        // A season is kept only when 0 or more and a number only when above 0.
                        val season = episode?.optInt("season", -1)?.takeIf { it >= 0 }
                        val number = episode?.optInt("number", -1)?.takeIf { it > 0 }
                        val mediaKey = try {
                            // A key is built only for a movie or show, and for an episode only
                            // when both season and number passed: season 2 number 0 drops the
                            // number, so no key and a toast.
                            if ((kind == "movie" || kind == "show") &&
                                (episode == null || season != null && number != null)
                            ) {
                                val media = MediaUtils.withMediaType(item)
                                val ids = media.optJSONObject("ids")
                                val tmdbId = (ids?.let { MediaUtils.firstNonBlankString(it, "tmdb") } ?: "")
                                    .ifBlank { MediaUtils.firstNonBlankString(media, "tmdb_id", "tmdb", "tmdbid") }
                                val imdbIds = type.optJSONObject("ids")
                                // The TMDB id is kept only when it parses to a positive long, else
                                // empty; the IMDb id comes from ids.imdb, else imdb_id or imdb.
                                // Season and number are set only for a show with both. An
                                // IllegalArgumentException while building gives no key.
                                MediaKey(
                                    kind,
                                    tmdbId.takeIf { it.toLongOrNull()?.let { value -> value > 0L } == true } ?: "",
                                    (
                                        (imdbIds?.let { MediaUtils.firstNonBlankString(it, "imdb") } ?: "")
                                            .ifBlank { MediaUtils.firstNonBlankString(type, "imdb_id", "imdb") }
                                        ),
                                    if (kind == "show" && number != null) season else null,
                                    if (kind == "show" && season != null) number else null,
                                    0L,
                                    0L,
                                )
                            } else {
                                null
                            }
                        } catch (e: IllegalArgumentException) {
                            null
                        }
                        if (mediaKey == null) {
                            Toaster.make(dialog.requireContext(), dialog.getString(R.string.privavia_content_unresolved), 1).show()
                        } else {
                            // The watchlist row's label follows the item's watchlist flag, which
                            // counts as false when absent.
                            val inWatchlist = item.optBoolean("watchlist", false)
                            val name = MediaUtils.getTitle(item)
                            val listPath = rateCount
                            val action = ItemActionMenu(dialog, mediaKey, name, inWatchlist, listPath, item)
                            // An inactive menu shows nothing; an active one is registered as a
                            // lifecycle observer of the dialog before it is shown.
                            if (!action.isActive()) {
                                return
                            }
                            dialog.lifecycle.addObserver(action)
                            val labels = arrayListOf(
                                dialog.getString(if (inWatchlist) R.string.privavia_watchlist_remove else R.string.privavia_watchlist_add),
                                dialog.getString(R.string.privavia_rate),
                                dialog.getString(R.string.privavia_add_to_list),
                            )
                            // MenuAction numbers are fixed per action, not per row: with
                            // media_result set but no list path, details is the fourth row and
                            // still runs action 4.
                            val actions = arrayListOf<() -> Unit>(
                                MenuAction(action, 0),
                                MenuAction(action, 1),
                                MenuAction(action, 2),
                            )
                            // writableListId, read above, serves as the list path; only when it is
                            // non-null is a remove-from-list row added.
                            if (listPath != null) {
                                labels.add(dialog.getString(R.string.privavia_remove_from_list))
                                actions.add(MenuAction(action, 3))
                            }
                            // The details row appears only when the dialog's arguments carry
                            // media_result set to true.
                            if (dialog.arguments?.getBoolean("media_result", false) == true) {
                                labels.add(dialog.getString(R.string.details))
                                actions.add(MenuAction(action, 4))
                            }
                            action.show(name, labels, actions)
                        }
                    }
                }
            }
        }
    }

    // Runs the sync for the profile; if the ticket's generation changed meanwhile, it runs again.
    private fun retryFetch() {
        val registry = target as AppDaoImpl
        val profile = payload as LatencyCache
        val ticket = extra as LongHolder
        // registry.owner is the running map keyed by profile.describe(); its monitor guards both
        // the map and the ticket's generation value.
        val running = registry.owner as HashMap<Any?, Any?>
        while (true) {
            try {
                // When no sync is due the loop falls through to dropping this ticket's entry and
                // returning.
                val due = ((registry.helper as PrivaViaRepository).syncState as MdbListSyncState).isSyncDue(profile)
                if (due) {
                    // The generation is read before the job and compared after it; a change makes
                    // the loop sync again and keeps the entry in the map.
                    val generation = synchronized(running) { ticket.value }
                    MdbListSyncJob(registry.helper as PrivaViaRepository).execute(profile)
                    val superseded = synchronized(running) {
                        if (generation != ticket.value) {
                            true
                        } else {
                            // Two-argument remove drops the entry only while it still maps to this
                            // ticket, so an entry replaced by another ticket stays.
                            running.remove(profile.describe(), ticket)
                            false
                        }
                    }
                    if (superseded) {
                        continue
                    }
                }
            } catch (e: Exception) {
                // A failed sync is recorded through setError and the entry dropped below; if
                // setError itself throws, the entry is dropped and that throwable rethrown, as for
                // any non-Exception throwable.
                try {
                    (registry.helper as PrivaViaRepository).setError(profile, PrivaViaRepository.errorCode(e))
                } catch (t: Throwable) {
                    synchronized(running) {
                        running.remove(profile.describe(), ticket)
                    }
                    throw t
                }
            } catch (t: Throwable) {
                synchronized(running) {
                    running.remove(profile.describe(), ticket)
                }
                throw t
            }
            synchronized(running) {
                running.remove(profile.describe(), ticket)
            }
            return
        }
    }

    /**
     * Turns a list response into the add-to-list picker. A disallowed sync cancels quietly; an
     * error or an empty result shows a toast and cancels. With no error the response must be
     * non-null, or the !! throws.
     */
    private fun showListItems() {
        val menu = target as PrivaViaSyncController
        val context = menu.context
        val error = payload as Throwable?
        val response = extra as JSONObject?
        if (!menu.isSyncAllowed()) {
            menu.cancel()
            return
        }
        if (error != null) {
            PlaylistUtils.makeWaveToast(context, context.getString(ArrayUtils.errorMessageRes(error)), 1).show()
            menu.cancel()
            return
        }
        val lists = MediaUtils.extractResults(response!!)
        val editable = ArrayList<Any?>()
        for (entry in lists) {
            val list = entry as JSONObject
            // Only lists with a numeric id that isOwnedList accepts can be offered.
            if (MediaUtils.getId(list).toLongOrNull() != null && JsonSupport.isOwnedList(list)) {
                editable.add(entry)
            }
        }
        if (editable.isEmpty()) {
            PlaylistUtils.makeWaveToast(context, context.getString(R.string.privavia_empty), 1).show()
            menu.cancel()
            return
        }
        val title = menu.fragment.getString(R.string.privavia_add_to_list)
        // Labels and actions keep the order of editable, so row i adds the item to list i.
        val labels = editable.mapTo(ArrayList(editable.size)) { MediaUtils.getTitle(it as JSONObject) }
        // Picking a list adds the item to it.
        val actions = editable.mapTo(ArrayList(editable.size)) { { menu.syncItem(MediaUtils.getId(it as JSONObject), true) } }
        menu.showChoiceDialog(title, labels, actions)
    }
}
