/*
 * Packs one of several deferred jobs into five generic slots (target, first, second, third and
 * index) plus a kind code, and run() casts the slots back according to kind. Kind 2 loads
 * programme previews for a catalog fragment and then hands a DispatchTask to the UI. Kind 3
 * finishes a tvg rename on the editor fragment, and kinds 8 and 9 apply subtitle-candidate and
 * skip-segment results to VideoPlayerActivity. Kind 10 reuses or builds a cached QR bitmap, and
 * every other kind applies a sync report page to its view model. Result branches compare a version
 * or key captured at construction against current state, so stale results are dropped. Callers
 * must fill the slots with the types that branch casts, or run() throws ClassCastException.
 */
package androidx.media3.exoplayer.drm

import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import androidx.media3.common.Format
import androidx.recyclerview.widget.RecyclerView
import app.actions.TraktSectionBuilder
import app.channels.ChannelListener
import app.core.AppUtils
import app.core.PlaylistUtils
import app.epg3.FavoritesPanelScope
import app.epg3.PlayerTickTask
import app.epg3.TrackDescriptor
import app.epg3.TrackInfo
import app.privavia.sync.ReportState
import app.media.model.OpenSubtitleCandidate
import app.playback.PlayerOverlayViews
import app.ratings.FeatureFlags
import browser.FileBrowser
import app.tasks.DispatchTask
import app.util.ArrayUtils
import com.google.common.util.concurrent.SettableFuture
import com.albevo.wave_iptv.EpgChannelAssignmentCatalogFragment
import com.albevo.wave_iptv.EpgChannelAssignmentEditorFragment
import com.albevo.wave_iptv.SerieEntity
import com.albevo.wave_iptv.VideoPlayerActivity
import com.albevo.wave_iptv.privavia.ui.PrivaViaSyncReportViewModel
import com.albevo.wave_iptv.viewmodels.SettingsQrCodeViewModel
import com.albevo.wavetvplayer.R
import java.io.Serializable
import java.util.Locale

/** Deferred action; [kind] selects which of the bundled tasks [run] performs. */
class BundledTaskRunnable : Runnable {
    /**
     * Chooses the branch in run(); any value other than 2, 3, 8, 9 or 10 falls to the sync-report
     * branch.
     */
    val kind: Int
    /**
     * The object the chosen branch acts on; it is cast to a fragment, activity or view model
     * depending on kind.
     */
    val target: Any?
    val first: Any?
    val index: Int
    val second: Any?
    val third: Any?

    constructor(
        viewModel: PrivaViaSyncReportViewModel?,
        scopeKey: String?,
        pageIndex: Int,
        error: Throwable?,
        snapshot: ReportState?
    ) {
        // Kind 11 has no case of its own, so run() reaches it through the else branch that handles
        // the sync report result.
        kind = 11
        target = viewModel
        first = scopeKey
        index = pageIndex
        second = error
        third = snapshot
    }

    /**
     * Casts to ArrayList<*> and MutableLiveData<Any?> are not checked against element types, so a
     * wrong element type only shows up when the value is later used.
     */
    override fun run() {
        when (kind) {
            2 -> {
                val fragment = target as EpgChannelAssignmentCatalogFragment
                val playlistIds = first as ArrayList<*>
                val assignedVersion = second as Long?
                val requestVersion = index
                val playlistIdsCopy = third as ArrayList<*>
                // The batch's next programmes are loaded into its entries. Load failures are
                // swallowed. The UI task below is dispatched whether or not the load succeeded.
                try {
                    fragment.channelMatcher.loadProgramPreviews(
                        fragment.playlistId,
                        playlistIds,
                        assignedVersion
                    )
                } catch (ignored: Exception) {
                }
                // Code 13 selects the DispatchTask action. The request version and the copied id
                // list travel with it, so the UI step sees this batch's values.
                fragment.runOnUi(
                    DispatchTask(
                        fragment,
                        requestVersion,
                        playlistIdsCopy,
                        assignedVersion,
                        13
                    )
                )
            }
            3 -> {
                val fragment = target as EpgChannelAssignmentEditorFragment
                val callbackAssignmentIds = first as ArrayList<*>
                val previousLogo = second as String
                val requestVersion = index
                val callback = third as ChannelListener
                // Clearing the saving flag and the busy overlay comes first, so the editor is
                // unblocked whichever of the later steps apply.
                fragment.saving = false
                fragment.setOverlayBusy(false)
                // The tvg id field and the state's tvgId are reverted to previousLogo only when
                // this channel is in the affected list.
                if (callbackAssignmentIds.contains(fragment.localChannelId)) {
                    fragment.tvgIdEdit.setText(previousLogo)
                    fragment.tvgIdEdit.setSelection(previousLogo.length)
                    fragment.assignmentState?.apply {
                        tvgId = previousLogo
                    }
                    fragment.setTvgIdText(fragment.tvgIdText, previousLogo)
                }
                // A request version of 0 or less skips both the broadcast and the change record;
                // the toast and reload still run.
                if (requestVersion > 0) {
                    // The ids are read from the callback once and then shared by the broadcast and
                    // recordAssignmentChanges, so both see the same list.
                    val updatedAssignmentIds = callback.indexes()
                    // Nothing is broadcast when the fragment has no context; the application
                    // context is preferred and the fragment context is the fallback.
                    fragment.context?.let { context ->
                        fragment.sendMetadataChangedBroadcast(
                            context.applicationContext ?: context,
                            updatedAssignmentIds
                        )
                    }
                    fragment.getEditorActivity()?.recordAssignmentChanges(
                        false,
                        updatedAssignmentIds
                    )
                }
                // requireContext throws IllegalStateException if the fragment is detached, unlike
                // the null-tolerant context access above.
                PlaylistUtils.makeWaveToast(
                    fragment.requireContext(),
                    fragment.getString(R.string.epg_channel_assignment_tvg_rename_applied),
                    0
                ).show()
                // Reloading happens last, after the field and state may already have been
                // reverted.
                fragment.reloadAssignment()
            }
            8 -> {
                val activity = target as VideoPlayerActivity
                val requestVersion = index
                val episodeKey = first as String?
                val fileId = second as String?
                val candidates = third as List<OpenSubtitleCandidate?>?
                if (activity.isCurrentSubtitleRequest(requestVersion, episodeKey)) {
                    activity.openSubtitlesFileId = fileId
                    val subtitleTracks = ArrayList<TrackDescriptor>()
                    // The section label is always the first row, so a list of only null candidates
                    // yields a dialog with just this header.
                    subtitleTracks.add(
                        TrackDescriptor.ofLabel(
                            activity.getString(R.string.opensubtitles_more_dialog_section)
                        )
                    )
                    if (!candidates.isNullOrEmpty()) {
                        for (candidate in candidates) {
                            if (candidate == null) {
                                continue
                            }
                            var releaseName = candidate.release
                            val fileName = candidate.fileName
                            // The title falls back from release, to file name, to the
                            // unknown-release string.
                            val title = when {
                                !TextUtils.isEmpty(releaseName) -> releaseName
                                !TextUtils.isEmpty(fileName) -> fileName
                                else -> activity.getString(R.string.opensubtitles_candidate_unknown_release)
                            }
                            val detailParts = ArrayList<String?>()
                            if (TextUtils.isEmpty(releaseName)) {
                                // releaseName is reassigned by the same rule as title, so the
                                // check below drops the file name when it already is the title.
                                // With an empty release and fileName "a.srt", both become "a.srt"
                                // and no file-name detail is added.
                                releaseName = if (!TextUtils.isEmpty(fileName)) {
                                    fileName
                                } else {
                                    activity.getString(R.string.opensubtitles_candidate_unknown_release)
                                }
                            }
                            if (!TextUtils.isEmpty(fileName) && !TextUtils.equals(fileName, releaseName)) {
                                detailParts.add(fileName)
                            }
                            val votes = candidate.votes
                            if (votes != null) {
                                detailParts.add(
                                    activity.getString(
                                        R.string.opensubtitles_candidate_votes_format,
                                        votes
                                    )
                                )
                            }
                            val ratings = candidate.ratings
                            // A rating of zero or less is treated as absent and is left out of the
                            // details.
                            if (ratings != null && ratings > 0.0) {
                                detailParts.add(
                                    activity.getString(
                                        R.string.opensubtitles_candidate_rating_format,
                                        ratings
                                    )
                                )
                            }
                            val downloadCount = candidate.downloadCount
                            if (downloadCount != null) {
                                detailParts.add(
                                    activity.getString(
                                        R.string.opensubtitles_candidate_downloads_format,
                                        downloadCount
                                    )
                                )
                            }
                            // Comparing with true treats a null flag as false.
                            if (candidate.hearingImpaired == true) {
                                detailParts.add(activity.getString(R.string.opensubtitles_candidate_sdh))
                            }
                            if (candidate.trusted == true) {
                                detailParts.add(activity.getString(R.string.opensubtitles_candidate_trusted))
                            }
                            // Either translation flag adds the same single tag, never two.
                            if (candidate.aiTranslated == true || candidate.machineTranslated == true) {
                                detailParts.add(activity.getString(R.string.opensubtitles_candidate_ai))
                            }
                            // With no detail parts the row gets null details rather than an empty
                            // string.
                            val details = if (detailParts.isEmpty()) {
                                null
                            } else {
                                TextUtils.join(
                                    activity.getString(R.string.opensubtitles_candidate_metadata_separator),
                                    detailParts
                                )
                            }
                            val trackInfo = TrackInfo(10, null, null, candidate)
                            // The row starts checked when the activity reports this candidate as
                            // the current selection.
                            val checked = activity.isCandidateSelected(candidate)
                            subtitleTracks.add(TrackDescriptor(3, title, details, trackInfo, checked))
                        }
                    } else {
                        // A null or empty candidate list produces one placeholder row that carries
                        // no track info.
                        val placeholder = activity.getString(R.string.opensubtitles_no_more_subtitles_found)
                        subtitleTracks.add(TrackDescriptor(2, placeholder, null, null, false))
                    }
                    activity.showSubtitleDialog(
                        activity.getString(R.string.opensubtitles_more_dialog_title),
                        subtitleTracks
                    )
                }
            }
            9 -> {
                val activity = target as VideoPlayerActivity
                val requestVersion = index
                val episodeKey = first as String?
                val episodeLabel = second as String?
                val response = third as FileBrowser
                // The result applies only if its version still equals pendingRetries and its key
                // matches the episode the activity would build now.
                if (requestVersion == activity.pendingRetries &&
                    TextUtils.equals(episodeKey, activity.buildEpisodeKey())
                ) {
                    // This state is stored before the outcome is chosen, so the response is kept
                    // even when playback blocks it or it has no segments.
                    activity.advancedOptionsShown = false
                    activity.currentUrl2 = null
                    activity.lastRequestSignature = episodeKey
                    activity.dialogHelper = response
                    // A block reason takes precedence over the empty-segment check. Both outcomes
                    // record a signature and hide the panel with true.
                    val blockReason = activity.getPlaybackBlockReason()
                    if (blockReason != null) {
                        activity.setSignature("request_result_ignored reason=$blockReason $episodeLabel")
                        activity.cancelHideRunnable()
                        activity.hideSubtitlePanel(true)
                    } else if (response.hasNoSegments()) {
                        val reason = "segments_empty $episodeLabel segments=${VideoPlayerActivity.describeSkipSegments(response)}"
                        activity.setSignature(reason)
                        activity.cancelHideRunnable()
                        activity.hideSubtitlePanel(true)
                    } else {
                        activity.cancelHideRunnable()
                        // The tick task is stored in skipTask before it is posted, and the skip
                        // button is updated right after posting.
                        val skipRunnable = PlayerTickTask(activity, 1)
                        activity.skipTask = skipRunnable
                        activity.handler.post(skipRunnable)
                        activity.updateSkipButton()
                    }
                } else {
                    VideoPlayerActivity.trimOrPlaceholder(activity.buildEpisodeKey())
                }
            }
            10 -> {
                val model = target as SettingsQrCodeViewModel
                val cacheKey = first as String
                val enhancedContent = second as String?
                val size = index
                val state = third as MutableLiveData<Any?>
                // The cached bitmap is reused; a QR code is generated only on a cache miss while
                // the model is not disposed.
                var qrCode = model.bitmapCache[cacheKey]
                if (qrCode == null && !model.disposed) {
                    qrCode = AppUtils.createQrCode(size, enhancedContent)
                }
                // A disposed model or an interrupted thread gets nothing posted. Otherwise even a
                // null code is posted, but only non-null codes are cached. postValue, unlike
                // setValue, may be called off the main thread.
                if (!model.disposed && !Thread.currentThread().isInterrupted) {
                    if (qrCode != null) {
                        model.bitmapCache.put(cacheKey, qrCode)
                    }
                    state.postValue(qrCode)
                }
            }
            else -> {
                val viewModel = target as PrivaViaSyncReportViewModel
                val requestedScopeKey = first as String?
                val requestedPageIndex = index
                val error = second as Throwable?
                val snapshot = third as ReportState?
                viewModel.loading = false
                if (viewModel.isSessionValid()) {
                    // The result applies only if neither the scope nor the page has changed since
                    // the request. Otherwise a fresh load for the current values replaces it.
                    if (requestedScopeKey == viewModel.scopeData.getValue() &&
                        requestedPageIndex == viewModel.pageIndex
                    ) {
                        viewModel.loadingData.setValue(false)
                        // An error thrown by the load wins. If there was none, a non-blank
                        // repository status error is wrapped in IllegalStateException, and when
                        // neither exists the error is cleared with null.
                        viewModel.errorData.setValue(
                            if (error != null) {
                                ArrayUtils.errorMessageRes(error)
                            } else {
                                viewModel.syncRepository.getStatus(viewModel.sessionId).error
                                    ?.takeIf { it.isNotBlank() }
                                    ?.let { ArrayUtils.errorMessageRes(IllegalStateException(it)) }
                            }
                        )
                        if (error == null) {
                            // A page past the filtered end snaps back to the start of the last
                            // page. With filteredTotal 45, pageSize 20 and page 60: lastValidIndex
                            // is 44, 44/20 is 2, so the page becomes 40. With filteredTotal 0 the
                            // page becomes 0. snapshot must be non-null when there is no error.
                            if (requestedPageIndex > 0 && requestedPageIndex >= snapshot!!.filteredTotal) {
                                val lastValidIndex = (snapshot.filteredTotal - 1).coerceAtLeast(0)
                                viewModel.pageIndex =
                                    (lastValidIndex / viewModel.pageSize) * viewModel.pageSize
                                viewModel.refresh()
                                // Returning here skips publishing the snapshot and leaves any
                                // pending reload request for the refreshed load.
                                return
                            }
                            viewModel.stateData.setValue(snapshot)
                        }
                        // A reload asked for during the load is run 250 ms later. Removing queued
                        // callbacks first keeps at most one refresh pending.
                        if (viewModel.reloadRequested) {
                            viewModel.reloadRequested = false
                            viewModel.mainHandler.removeCallbacks(viewModel.refreshTask)
                            viewModel.mainHandler.postDelayed(viewModel.refreshTask, 250L)
                        }
                    } else {
                        viewModel.reloadRequested = false
                        viewModel.refresh()
                    }
                }
            }
        }
    }

    /**
     * This and the next two constructors differ only in parameter order, so call sites can pass
     * index in different positions; this one requires first to be Serializable.
     */
    constructor(target: Any?, index: Int, first: Serializable?, second: Any?, third: Any?, kind: Int) {
        this.kind = kind
        this.target = target
        this.index = index
        this.first = first
        this.second = second
        this.third = third
    }

    /**
     * Index comes after the second slot here.
     */
    constructor(target: Any?, first: Any?, second: Any?, index: Int, third: Any?, kind: Int) {
        this.kind = kind
        this.target = target
        this.first = first
        this.second = second
        this.index = index
        this.third = third
    }

    /**
     * Index comes last here, just before kind.
     */
    constructor(target: Any?, first: Any?, second: Any?, third: Any?, index: Int, kind: Int) {
        this.kind = kind
        this.target = target
        this.first = first
        this.second = second
        this.third = third
        this.index = index
    }
}
