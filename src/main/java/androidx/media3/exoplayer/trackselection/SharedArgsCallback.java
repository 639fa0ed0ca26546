/*
 * Holds one set of captured arguments and runs one of several callbacks on them, chosen by which
 * interface method the caller invokes and, in run, by the kind field. accept opens the playback
 * screen for a search result once its playback parameters arrive. run reconciles sync state: kind
 * 3 computes watchlist and watched flags for a media item, and any other kind processes one queued
 * action, then refreshes the pending count and revision. apply rewrites the stored "pins" records
 * through the DAO, removing or adding one pin. Each method casts c, d and e to its own types, so
 * an instance must be built with the arguments the method it will be called through expects.
 */
package androidx.media3.exoplayer.trackselection;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.leanback.widget.GeneralHelpers;
import androidx.media3.common.TrackGroup;

import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.simkl.persistence.SimklAction;
import com.albevo.wave_iptv.simkl.persistence.SimklDao;
import com.albevo.wave_iptv.simkl.persistence.SimklRecord;
import com.albevo.wavetvplayer.R;

import app.core.BackupWriter;
import app.core.GuardedOutputStream;
import app.core.PlaylistUtils;
import app.core.StringUtils;

import app.dao.ActionUpdateTask;
import app.dao.MediaRef;
import app.dao.ProgressAction;
import app.dao.SimklSyncQueue;
import app.dao.SyncFlags;
import app.dao.SyncJob;
import app.dao.SyncManager;

import app.epg3.ProviderHolder;
import app.epg3.SearchResultAdapter;
import app.epg3.ThrowHelper;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import app.common.media.MediaUtils;

import org.json.JSONException;
import org.json.JSONObject;

import app.playback.PlaybackParams;

import app.sync.SyncImporter;

import app.ui.LongKeyExtractor;
import app.ui.StreamKey;

import app.dao.SyncApiException;
import app.util.ArrayUtils;

public final class SharedArgsCallback implements Consumer, ProgressAction, SyncJob {
    /**
     * Only run reads this: 3 selects the watch-flag computation and every other value, including
     * the 1 set by the search constructor, selects action processing.
     */
    public final int a;
    public final Object c;
    public final Object d;
    /**
     * Its meaning depends on the method: restore search focus in accept, full sync before reading
     * (kind 3) or direct database update (other kinds) in run, and add rather than only remove in
     * apply.
     */
    public final boolean b;
    public final Object e;

    /**
     * Builds the callback used by accept; the kind is fixed at 1 and the origin entity is stored
     * in e.
     */
    public SharedArgsCallback(SearchResultAdapter adapter, String key, ChaineTVEntity origin, boolean restoreFocus) {
        super();
        this.a = 1;
        this.c = adapter;
        this.d = key;
        this.e = origin;
        this.b = restoreFocus;
    }

    /**
     * The third argument goes to e, not d, so the parameter order differs from the field order.
     */
    public SharedArgsCallback(int kind, Object first, Object second, Object third, boolean flag) {
        this.a = kind;
        this.c = first;
        this.d = second;
        this.b = flag;
        this.e = third;
    }

    @Override  // app.dao.ProgressAction
    public final void accept(Object value) {
        SearchResultAdapter adapter = (SearchResultAdapter)this.c;
        String key = (String)this.d;
        ChaineTVEntity origin = (ChaineTVEntity)this.e;
        ProviderHolder holder = (ProviderHolder)value;
        // The key is dropped before the liveness check so the pending entry is cleared even when
        // the screen is gone or playback cannot start.
        adapter.subscribedKeys.remove(key);
        Context context = adapter.activity;
        if(!SearchResultAdapter.isContextAlive(context)) {
            return;
        }

        PlaybackParams params = holder.provider;
        // A null provider means no playback parameters were found, so only an error toast is
        // shown.
        if(params == null) {
            PlaylistUtils.makeToast(context, R.string.toast_erreur_de_lecture, 0).show();
            return;
        }

        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE);
        // Any stored value other than "search_results", including the default "tv_guide", maps to
        // "tv_guide".
        String backDestination = "search_results".equals(prefs.getString("search_playback_back_destination", "tv_guide")) ? "search_results" : "tv_guide";
        // Both conditions are needed: with launchedFromSearch false the result is false whatever
        // the preference says.
        boolean backToSearchResults = params.launchedFromSearch && "search_results".equals(backDestination);
        Intent intent = MediaUtils.buildEpgIntent(context, params, backToSearchResults);
        intent.putExtra("videoUrl", params.videoUrl);
        intent.putExtra("filmName", params.filmName);
        intent.putExtra("channelId", params.channelId);
        long groupId = params.actualGroupId;
        intent.putExtra("channelGroupId", groupId);
        intent.putExtra("logoUrl", params.channelLogo);
        long userId = params.userId;
        intent.putExtra("userId", userId);
        long playlistId = params.playlistId;
        intent.putExtra("playlistId", playlistId);
        long groupPlaylistId = params.groupPlaylistId;
        intent.putExtra("groupPlaylistId", groupPlaylistId);
        // Always true here, independent of params.launchedFromSearch, which only affects the back
        // destination above.
        intent.putExtra("launchedFromSearch", true);
        int channelId = params.actualChannelId;
        intent.putExtra("actualChannelId", channelId);
        // The same group id is sent under actualGroupId, channelGroupId and targetGroupId.
        intent.putExtra("actualGroupId", groupId);
        intent.putExtra("currentGroup", params.currentGroup);
        intent.putExtra("isCustomGroupContext", params.isCustomGroupContext);
        intent.putExtra("requestedGroupId", params.requestedGroupId);
        intent.putExtra("requestedGroupIsCustom", params.requestedGroupIsCustom);
        intent.putExtra("epgChannelTvgId", params.epgChannelTvgId);
        intent.putExtra("epgProgramTitle", params.epgProgramTitle);
        intent.putExtra("epgProgramStart", params.epgProgramStart);
        intent.putExtra("epgProgramEnd", params.epgProgramEnd);
        intent.putExtra("isReplayLaunch", params.isReplayLaunch);
        intent.putExtra("targetChannelId", channelId);
        intent.putExtra("targetGroupId", groupId);
        // -1 marks no group playlist; for example groupPlaylistId -1 with playlistId 7 sends 7,
        // and groupPlaylistId 4 sends 4.
        intent.putExtra("targetPlaylistId", groupPlaylistId != -1L ? groupPlaylistId : playlistId);
        intent.putExtra("targetUserId", userId);
        intent.putExtra("searchOriginChannelId", origin.id);
        intent.putExtra("searchOriginPlaylistId", playlistId);
        intent.putExtra("searchOriginUserId", userId);
        if(this.b) {
            intent.putExtra("restoreSearchResultFocus", true);
        }

        context.startActivity(intent);
    }

    @Override  // app.dao.SyncJob
    public final Object run() throws InterruptedException, InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException, SyncApiException {
        switch(this.a) {
            case 3: {
                SyncManager manager = (SyncManager)this.c;
                StreamKey key = (StreamKey)this.d;
                MediaRef media = (MediaRef)this.e;
                SyncImporter importer = (SyncImporter)manager.generation;
                // The session check comes first on both paths; any failure it throws ends run
                // before anything is read or written.
                manager.checkSession(key);
                boolean fullSync = this.b;
                // A full sync refreshes the stored list before the entry lookup below, so queued
                // intents need not be replayed.
                if(fullSync) {
                    manager.runFullSync(key);
                }

                MediaRef resolved = GeneralHelpers.Companion.resolveBinding(manager, key, media);
                JSONObject entry = ArrayUtils.findListEntry(manager, key, resolved);
                // Starts from the list entry alone; a missing entry counts as not planned.
                boolean planToWatch = entry != null && "plantowatch".equals(entry.optString("status"));
                // Without a full sync the list may lag behind queued intents, so matching intents
                // are replayed to correct the plan-to-watch flag.
                if(!fullSync) {
                    List intents = importer.listEntries(key, "intents");
                    // Sorted by the long key LongKeyExtractor(9) gives, so the last matching
                    // intent in that order decides the flag.
                    intents.sort(Comparator.comparingLong(new LongKeyExtractor(9)));
                    for(JSONObject intent : (List<JSONObject>)intents) {
                        MediaRef intentMedia = MediaRef.fromJson(intent.getJSONObject("media"));
                        if(!ArrayUtils.isSameMedia(intentMedia, resolved)) {
                            continue;
                        }

                        String kind = intent.optString("kind");
                        // An add sets the flag; the loop continues, so a later remove or watch can
                        // clear it again.
                        if("watchlist_add".equals(kind)) {
                            planToWatch = true;
                            continue;
                        }

                        // An "unwatched" intent for a single season leaves the watchlist state alone.
                        if(!"watchlist_remove".equals(kind) && (!"unwatched".equals(kind) || intentMedia.season != null)
                                && !"watched".equals(kind)) {
                            continue;
                        }

                        // Reached for watchlist_remove, watched, or an unwatched intent with no
                        // season.
                        planToWatch = false;
                    }
                }

                // The second flag is true when the list entry counts as watched or a playback
                // entry contains the unresolved media, and false only when neither holds.
                return new SyncFlags(planToWatch, !ArrayUtils.isWatchedEntry(entry) && !ArrayUtils.containsPlayback(importer.listEntries(key, "playback"), media) ? false : true);
            }
            default: {
                SyncManager manager = (SyncManager)this.c;
                StreamKey key = (StreamKey)this.d;
                SimklAction action = (SimklAction)this.e;
                SyncImporter importer = (SyncImporter)manager.generation;
                manager.checkSession(key);
                process: {
                    // With the flag set, the action is handed to ActionUpdateTask in the database
                    // and no confirmation is tried.
                    if(this.b) {
                        importer.runInDatabase(key, new ActionUpdateTask(key, action, 3));
                    }
                    else {
                        SimklSyncQueue queue = new SimklSyncQueue(manager);
                        // Confirmation is tried only when isDuplicatePause is true; otherwise only
                        // the pending count and revision below change.
                        if(queue.isDuplicatePause(key, action)) {
                            // The list is refreshed first so the entry compared below reflects the
                            // server state.
                            manager.runFullSync(key);
                            JSONObject payload = new JSONObject(action.payloadJson);
                            MediaRef media = MediaRef.fromJson(payload.getJSONObject("media"));
                            JSONObject entry = ArrayUtils.findListEntry(manager, key, media);
                            confirm: {
                                // If either check passes, the action is confirmed at once; only
                                // when both fail are the title-specific checks below applied.
                                if(!SimklSyncQueue.validateProgress(action.title, media, entry) && !queue.hasSamePausedTime(key, action, media, payload)) {
                                    if("playback_remove".equals(action.title)) {
                                        // A removal is confirmed once no matching playback entry is left.
                                        Iterator iterator = importer.listEntries(key, "playback").iterator();
                                        do {
                                            if(!iterator.hasNext()) {
                                                break confirm;
                                            }
                                        }
                                        while(!ArrayUtils.matchesMedia((JSONObject)iterator.next(), media));
                                    }

                                    // A playback_remove reaching here always fails, since its
                                    // title is not playback_stop; a stop is confirmed only if its
                                    // payload is completed and the list entry covers the media.
                                    if(!"playback_stop".equals(action.title) || !SimklSyncQueue.isCompleted(payload) || !ArrayUtils.coversMedia(entry, media)) {
                                        // Leaves the action unconfirmed but still updates the
                                        // pending count and the revision below.
                                        break process;
                                    }
                                }
                            }

                            // Only confirmed actions are marked synced and bump the pull revision.
                            queue.markActionSynced(key, action);
                            manager.bumpPullRevision(key);
                        }
                    }
                }

                // The pending count and the revision are updated on every path that does not throw.
                new SimklSyncQueue(manager).updatePendingCount(key);
                // Runs on both branches of the flag, after confirmation or not.
                manager.bumpRevision(key);
                return null;
            }
        }
    }

    @Override  // io.reactivex.functions.Consumer
    public final Object apply(SimklDao dao) {
        // Every throwable, checked or not, is caught and rethrown unchanged through sneakyThrow,
        // so JSON errors leave apply undeclared.
        try {
            StreamKey key = (StreamKey)this.c;
            String id = (String)this.d;
            JSONObject pin = (JSONObject)this.e;
            long ownerId = key.ownerId;
            String source = key.source;
            // Reads the stored pins for this key's owner, position and source.
            ArrayList records = dao.listActionsByType(ownerId, key.position, source, "pins");
            ArrayList pins = new ArrayList<>();
            int size = records.size();
            int recordIndex = 0;
            while(recordIndex < size) {
                SimklRecord record = (SimklRecord)records.get(recordIndex);
                recordIndex++;
                JSONObject json = new JSONObject(record.payloadJson);
                // Every record with the same trimmed id is left out, so a pin is removed, or
                // replaced when adding, rather than duplicated.
                if(!id.equals(MediaRef.readTrimmedId(json, "id"))) {
                    pins.add(json);
                }
            }

            if(this.b) {
                // The limit is counted after the old copy is removed: with 20 pins that include
                // this id, 19 remain and re-adding succeeds, while a new id at 20 is refused.
                if(pins.size() >= 20) {
                    ThrowHelper.throwFailure("pin_limit");
                    // Returns before setActionPayload, so the stored pins are left unchanged.
                    return null;
                }

                pins.add(pin);
            }

            dao.setActionPayload(key.ownerId, key.position, key.source, "pins");
            int index = 0;
            while(index < pins.size()) {
                // Each pin gets a two-digit key from its list position, formatted with Locale.ROOT
                // so the digits do not vary by locale: position 0 gives "00", 12 gives "12".
                dao.insertRecord(SyncImporter.buildSnapshotRecord(key, "pins", String.format(Locale.ROOT, "%02d", Integer.valueOf(index)), ((JSONObject)pins.get(index))));
                ++index;
            }

            return null;
        }
        catch(Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast is erased, so the original throwable is thrown as is; the
        // RuntimeException return type only lets callers write throw.
        throw (T) thrown;
    }
}
