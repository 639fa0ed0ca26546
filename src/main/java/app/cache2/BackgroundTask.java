/*
 * Runs one of three background jobs picked by kind, with up to seven argument slots whose types
 * change from job to job. Kind 1 applies a track choice to the activity's player. Kind 2 builds
 * and inserts a playlist row and reports the result through the view model's live data. Any other
 * kind, including 0, records a queued outbox item in the stored report state and then stores the
 * outbox entity. Each branch casts its slots before any try block, so an argument of the wrong
 * type throws out of run.
 */
package app.cache2;

import android.text.TextUtils;

import androidx.media3.common.Format;
import androidx.media3.common.TrackSelectionOverride;
import androidx.media3.common.TrackSelectionParameters;
import androidx.media3.common.Tracks;

import com.albevo.wave_iptv.VideoPlayerActivity;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.privavia.persistence.PrivaViaDao;
import com.albevo.wave_iptv.privavia.persistence.PrivaViaOutboxEntity;
import com.albevo.wave_iptv.viewmodels.AddPlaylistViewModel;
import com.albevo.wavetvplayer.R;

import app.privavia.sync.PrivaViaOutboxWorker;
import app.privavia.sync.PrivaViaRepository;
import app.privavia.sync.SyncReporter;
import app.onboarding.callbacks.LatencyCache;
import com.google.common.collect.ImmutableList;
import app.playlist.PlaylistResult;
import listeningActive.TrackPair;

import java.io.Serializable;

import org.json.JSONObject;

/** Runnable holding up to seven arguments for one of several background jobs, chosen by kind. */
public final class BackgroundTask implements Runnable {
    /**
     * Picks the branch in run: 1 selects a track, 2 inserts a playlist, and any other value takes
     * the outbox branch.
     */
    public final int kind;
    /**
     * Argument slots with no fixed meaning; run casts each one to the type its branch expects. In
     * the outbox branch the fifth slot is a boolean array that serves as an output.
     */
    public final Object first;
    public final Object second;
    public final Serializable third;
    public final Serializable fourth;
    public final Serializable fifth;
    public final Object sixth;
    public final Serializable seventh;

    public BackgroundTask(Object first, Object second, Serializable third, Serializable fourth,
            Serializable fifth, Object sixth, Serializable seventh, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
        this.fifth = fifth;
        this.sixth = sixth;
        this.seventh = seventh;
    }

    @Override
    public void run() {
        switch (kind) {
            case 1:
                // Selects the matching text track, or falls back to the activity's subtitle handling.
                VideoPlayerActivity activity = (VideoPlayerActivity) first;
                String entityType = (String) second;
                String groupId = (String) third;
                String mimeType = (String) fourth;
                String language = (String) fifth;
                Integer groupIndex = (Integer) sixth;
                Integer trackIndex = (Integer) seventh;
                try {
                    // Returns null when no track in the current tracks fits the six criteria, and
                    // that sends control to applySubtitleTracks instead.
                    TrackPair pair = VideoPlayerActivity.findMatchingTrack(
                            activity.player.getCurrentTracks(),
                            entityType, groupId, mimeType, language, groupIndex, trackIndex);
                    if (pair != null) {
                        Tracks.Group matchedGroup = (Tracks.Group) pair.group;
                        Integer matchedIndex = (Integer) pair.index;
                        Format matchedFormat = matchedGroup.getTrackFormat(matchedIndex);
                        // Pins exactly one track, the matched index inside the matched group.
                        TrackSelectionOverride override = new TrackSelectionOverride(
                                matchedGroup.getMediaTrackGroup(),
                                ImmutableList.of(matchedIndex));
                        // Overrides of type 3 are cleared before the new override is set, so only
                        // this override remains for that type. The preferred language becomes an
                        // empty string when the format has none.
                        TrackSelectionParameters params = activity.player.getTrackSelectionParameters().buildUpon()
                                .clearOverridesOfType(3)
                                .setTrackTypeDisabled(3, false)
                                .setOverrideForType(override)
                                .setPreferredTextLanguage(matchedFormat.language != null ? matchedFormat.language : "")
                                .build();
                        activity.player.setTrackSelectionParameters(params);
                    } else {
                        activity.applySubtitleTracks();
                    }
                } catch (Exception e) {
                }
                break;
            case 2:
                // Inserts a new playlist and posts the result.
                AddPlaylistViewModel viewModel = (AddPlaylistViewModel) first;
                String fmt = (String) second;
                String playlistName = (String) third;
                String url = (String) fourth;
                String epgUrl = (String) fifth;
                String dnsUrls = (String) sixth;
                String importId = (String) seventh;
                try {
                    "id".equals(fmt);
                    PlaylistEntity playlist = new PlaylistEntity();
                    playlist.setUserOwnerId(viewModel.selectedId);
                    // A null name throws here, and the catch below turns that into a failed result
                    // that carries the exception message.
                    playlist.setName(playlistName.trim());
                    playlist.setType(fmt);
                    playlist.setServerUrl(url);
                    // Only when fmt equals "id" do the fifth and sixth arguments become the
                    // username and password. For every other format both are null.
                    playlist.setUsername("id".equals(fmt) ? epgUrl : null);
                    playlist.setPassword("id".equals(fmt) ? dnsUrls : null);
                    // The EPG URL is importId when fmt is "M3U_URL" or importId is non-empty, and
                    // null otherwise. For example, fmt "M3U_URL" with importId "" stores "", while
                    // any other format with importId "" stores null.
                    playlist.setEpgUrl("M3U_URL".equals(fmt) || !TextUtils.isEmpty(importId) ? importId : null);
                    playlist.setDisplayOrder(viewModel.playlistDao.nextDisplayOrder(viewModel.selectedId));
                    // A result of zero or less counts as a failed insert and posts the
                    // database-error message with id -1.
                    long newId = viewModel.playlistDao.insertPlaylist(playlist);
                    if (newId > 0) {
                        viewModel.importer.saveEpgUrl(viewModel.selectedId, newId,
                                playlist.getEpgUrl());
                        // The count includes the row just inserted, so a size of 1 means this is
                        // the user's first playlist, and it becomes the active one.
                        if (viewModel.playlistDao.findByUser(viewModel.selectedId).size() == 1) {
                            viewModel.settings.setActivePlaylistId(newId, false);
                        }
                        viewModel.busyLiveData.postValue(
                                new PlaylistResult(true, null, viewModel.selectedId, newId));
                    } else {
                        viewModel.busyLiveData.postValue(
                                new PlaylistResult(false,
                                        viewModel.getApplication().getString(R.string.error_insertion_base_donnees),
                                        viewModel.selectedId, -1));
                    }
                } catch (Exception ex) {
                    viewModel.busyLiveData.postValue(
                            new PlaylistResult(false, ex.getMessage(), viewModel.selectedId, -1));
                } finally {
                    // Posts false on every path, success, failure and exception alike, after the
                    // result value has been posted.
                    viewModel.enabledLiveData.postValue(Boolean.FALSE);
                }
                break;
            default:
                // Queues an outbox item and updates the stored report state.
                PrivaViaOutboxWorker worker = (PrivaViaOutboxWorker) first;
                LatencyCache outboxEntry = (LatencyCache) second;
                String traktId = (String) third;
                String payload = (String) fourth;
                // Only the duplicate case below writes into this array, setting slot 0 to false.
                // Nothing else writes to it.
                boolean[] result = (boolean[]) fifth;
                PrivaViaOutboxEntity capturedWorkItem = (PrivaViaOutboxEntity) sixth;
                String actionKey = (String) seventh;
                PrivaViaRepository queueRepo = worker.client;
                PrivaViaDao queueDao = queueRepo.getDao();
                long queueMaxSize = outboxEntry.maxSize;
                String queueStore = (String) outboxEntry.store;
                long queueCurrentSize = outboxEntry.currentSize;
                // Looks for an outbox row already bound to the same maxSize, currentSize, store
                // and third argument.
                PrivaViaOutboxEntity existingByBinding = queueDao.findOutboxEntry(queueMaxSize, queueCurrentSize, queueStore, traktId);
                // When a payload is given and a matching row exists, nothing is written and the
                // branch ends. So the superseding block below only runs when payload is null.
                if (payload != null && existingByBinding != null) {
                    result[0] = false;
                    break;
                }
                SyncReporter queueReporter = queueRepo.queueRecorder;
                PrivaViaRepository queueDaoRef = queueReporter.store;
                JSONObject snapshot = queueReporter.loadSnapshot(outboxEntry, "report:state");
                // Starts a fresh "actions" operation with running false in two cases. The first is
                // when the stored snapshot has no id. The second is when payload is null and the
                // stored operation is idle: not running, no pending count, and an operation other
                // than "actions". For example, {id "x", running false, counts {pending 0},
                // operation "import"} with a null payload is replaced.
                if (snapshot.optString("id").isEmpty()
                        || (payload == null
                                && !snapshot.optBoolean("running")
                                && (snapshot.optJSONObject("counts") == null
                                        || snapshot.optJSONObject("counts")
                                                .optInt("pending") == 0)
                                && !"actions".equals(snapshot.optString("operation")))) {
                    snapshot = SyncReporter.newOperation("actions");
                    SyncReporter.putValue(snapshot, "running", Boolean.FALSE);
                }
                // The earlier row for this binding is marked excluded and superseded. Its report
                // is stored under a key built from "report:done:" and its binding id.
                if (existingByBinding != null) {
                    JSONObject superseded = queueReporter.buildItemReport(outboxEntry,
                            existingByBinding, null);
                    queueDaoRef.getDao().updateBindingField(outboxEntry.maxSize,
                            outboxEntry.currentSize, (String) outboxEntry.store,
                            SyncReporter.itemReportKey(superseded));
                    SyncReporter.applyOperationId(snapshot, superseded);
                    SyncReporter.transitionStatus(snapshot, superseded, "excluded", "superseded");
                    queueReporter.refreshItemReport(outboxEntry, snapshot, superseded);
                    queueReporter.saveSnapshot(outboxEntry,
                            androidx.media3.exoplayer.hls.InflateAndConcat.concat("report:done:",
                                    existingByBinding.bindingId),
                            superseded);
                    // If the earlier row was already sent, its pending report is overwritten with
                    // the superseded report. Otherwise its pending key is passed to
                    // updateBindingField.
                    if (existingByBinding.sent) {
                        queueReporter.saveSnapshot(outboxEntry,
                                SyncReporter.pendingReportKey(
                                        existingByBinding.bindingId),
                                superseded);
                    } else {
                        queueDaoRef.getDao().updateBindingField(
                                outboxEntry.maxSize, outboxEntry.currentSize,
                                (String) outboxEntry.store,
                                SyncReporter.pendingReportKey(
                                        existingByBinding.bindingId));
                    }
                }
                JSONObject queued = queueReporter.buildItemReport(outboxEntry,
                        capturedWorkItem, actionKey);
                // The new item joins the payload's operation when a payload is given. Otherwise it
                // joins the snapshot's operation, and its source is marked as "queue" instead of
                // "import".
                SyncReporter.putValue(queued, "operationId",
                        payload != null ? payload : snapshot.optString("id"));
                SyncReporter.putValue(queued, "source",
                        payload != null ? "import" : "queue");
                SyncReporter.putStatus(queued, "pending", "queued");
                String queuedOpId = queued.optString("operationId");
                String snapshotOpId = snapshot.optString("id");
                // The snapshot's pending count rises only when the item belongs to the snapshot's
                // own operation. An imported item whose payload id differs leaves the count
                // unchanged.
                if (snapshotOpId.equals(queuedOpId)) {
                    SyncReporter.adjustCount(1, "pending", snapshot);
                }
                // The pending report, the refreshed item, the snapshot and the binding cleanup are
                // all written before the outbox row is inserted.
                queueReporter.saveSnapshot(outboxEntry,
                        SyncReporter.pendingReportKey(capturedWorkItem.bindingId),
                        queued);
                queueReporter.refreshItemReport(outboxEntry, snapshot, queued);
                queueReporter.saveSnapshot(outboxEntry, "report:state", snapshot);
                queueDaoRef.getDao().deleteBindings(outboxEntry.maxSize,
                        outboxEntry.currentSize, (String) outboxEntry.store);
                queueRepo.getDao().insertOutbox(capturedWorkItem);
                break;
        }
    }
}
