/*
 * Packs eight kinds of deferred job into one Runnable. The constructor used fixes kind, and run
 * switches on it to cast the untyped owner, payload, tag and state slots back to concrete types.
 * The three long slots change meaning per kind, so userId and playlistId may hold a generation, a
 * user id or a playlist id. Several branches compare captured generation, request, user, version
 * or revision values with live ones and drop stale results before touching UI or caches. The other
 * branches write EPG source overrides, add a custom group entry in a transaction, or merge group
 * sync state.
 */
package app.content;

import androidx.appcompat.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ListView;

import app.ui.OptionsAdapter;
import app.sports.WatchSyncHelper;
import app.epg3.ChannelMeta;
import app.epg3.DispatchTask;
import app.epg3.ChannelEpgRepository;
import app.epg3.GroupActionTask;
import app.epg3.SearchSectionItemAdapter;
import app.channels.ChannelListener;
import app.core.PlaylistUtils;
import app.core.StringUtils;
import integration.IntegrationStore;
import app.sync3.ContentGroupRepository;
import app.sync3.GroupSyncCoordinator;
import app.sync3.PendingOperations;
import account.SessionManager;
import trakt.sync.Flag;
import trakt.SyncState;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.EPGEntity;
import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.MyWaveFragment;
import com.albevo.wave_iptv.dao.GroupSyncDao;
import com.albevo.wave_iptv.entity.EpgChannelSourceOverrideEntity;
import com.albevo.wave_iptv.entity.GroupEntity;
import com.albevo.wave_iptv.entity.GroupSyncStateEntity;
import com.albevo.wave_iptv.trakt.ui.TraktWatchlistViewModel;
import com.albevo.wavetvplayer.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;

public final class DeferredAction implements Runnable {
    /**
     * Selects the branch in run. The generic constructor accepts any value, and every value
     * outside 0 to 6 runs the default branch.
     */
    public final int kind;
    public final Object owner;
    /**
     * Kinds 4, 5 and 7 keep a view or request generation here and the user id in playlistId, while
     * kind 6 keeps the playlist id here.
     */
    public final long userId;
    public final long playlistId;
    /**
     * Holds a timestamp for kinds 0, 2 and 6, a request id for kind 1, a cache version for kind 3
     * and an integration revision for kinds 4, 5 and 7.
     */
    public final long updatedAt;
    /**
     * Untyped slots that run casts back according to kind, so a mismatch between kind and slot
     * contents throws ClassCastException there.
     */
    public final Object payload;
    public final Object tag;
    public final Object state;

    /**
     * Kind 2 captures what is needed to add groupName as a custom group entry for this user and
     * playlist, stamped with updatedAt.
     */
    public DeferredAction(FilmsActivity filmsActivity, GroupEntity groupEntity, Object extra, String groupName,
            long userId, long playlistId, long updatedAt) {
        this.kind = 2;
        this.owner = filmsActivity;
        this.payload = groupEntity;
        this.tag = extra;
        this.state = groupName;
        this.userId = userId;
        this.playlistId = playlistId;
        this.updatedAt = updatedAt;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                {
                    // Kind 0 applies one EPG source choice to a batch of channels. A null sourceId
                    // clears per-channel overrides, and any other value pins each channel to that
                    // source.
                    EpgChannelMatcher epgChannelMatcher = (EpgChannelMatcher) this.owner;
                    List channels = (List) this.payload;
                    long userId = this.userId;
                    long playlistId = this.playlistId;
                    Long sourceId = (Long) this.tag;
                    ChannelListener channelListener = (ChannelListener) this.state;
                    long updatedAt = this.updatedAt;
                    for (ChaineTVEntity chaineTVEntity : (List<ChaineTVEntity>) channels) {
                        // Null channels and channels with a non-positive id are skipped and never
                        // reported.
                        if (chaineTVEntity != null && chaineTVEntity.id > 0) {
                            EpgChannelSourceOverrideEntity findOverride = epgChannelMatcher.sourceOverrideDao
                                    .findOverride(chaineTVEntity.id, userId, playlistId);
                            // Clearing deletes and reports only channels that actually had an
                            // override, so untouched channels stay out of the listener.
                            if (sourceId == null) {
                                if (findOverride != null) {
                                    epgChannelMatcher.sourceOverrideDao.deleteOverride(chaineTVEntity.id, userId,
                                            playlistId);
                                    channelListener.addChannel(chaineTVEntity);
                                }
                            } else if (findOverride == null || findOverride.preferredSourceId != sourceId.longValue()
                                    || findOverride.strictMode) {
                                // Reached when no override exists, the override points at another
                                // source, or it is strict. For example, sourceId 5 rewrites an
                                // override preferring 3, but skips a non-strict one already
                                // preferring 5.
                                EpgChannelSourceOverrideEntity epgChannelSourceOverrideEntity = new EpgChannelSourceOverrideEntity();
                                if (findOverride != null) {
                                    // Carries over the found row's id only when it is positive.
                                    long overrideId = findOverride.overrideId;
                                    if (overrideId > 0) {
                                        epgChannelSourceOverrideEntity.overrideId = overrideId;
                                    }
                                }
                                epgChannelSourceOverrideEntity.userId = userId;
                                epgChannelSourceOverrideEntity.playlistId = playlistId;
                                epgChannelSourceOverrideEntity.localChannelId = chaineTVEntity.id;
                                epgChannelSourceOverrideEntity.preferredSourceId = sourceId;
                                // Every write turns strict mode off, which is why a strict
                                // override on the same source is rewritten.
                                epgChannelSourceOverrideEntity.strictMode = false;
                                epgChannelSourceOverrideEntity.updatedAt = updatedAt;
                                epgChannelMatcher.sourceOverrideDao.insertOverride(epgChannelSourceOverrideEntity);
                                channelListener.addChannel(chaineTVEntity);
                            }
                        }
                    }
                    // The change flag is true when the listener's id set holds at least one
                    // channel after the loop. refreshOverrideSources then receives that listener.
                    channelListener.changed = ((LinkedHashSet) channelListener.ids).size() > 0;
                    epgChannelMatcher.refreshOverrideSources(userId, playlistId, channelListener);
                    return;
                }
            case 1:
                {
                    // Kind 1 delivers a loaded page. It is dropped if the activity no longer
                    // matches the captured user, playlist and request id, or has switched content
                    // type.
                    FilmsActivity filmsActivity = (FilmsActivity) this.owner;
                    long userId = this.userId;
                    long playlistId = this.playlistId;
                    long requestId = this.updatedAt;
                    String contentType = (String) this.payload;
                    String pageKey = (String) this.tag;
                    ArrayList items = (ArrayList) this.state;
                    DecelerateInterpolator decelerateInterpolator = FilmsActivity.DECELERATE_INTERPOLATOR;
                    if (!filmsActivity.isStillCurrent(userId, playlistId, requestId)
                            || !Objects.equals(filmsActivity.contentType, contentType)) {
                        return;
                    }
                    // The cache gets a shallow copy, so later structural changes to the list
                    // passed to updateAdapter do not affect the cached list.
                    filmsActivity.pageCache.put(pageKey, new ArrayList(items));
                    filmsActivity.updateAdapter(items, new HashMap());
                    return;
                }
            case 2:
                {
                    // Kind 2 adds a custom group entry and hands the outcome to the UI thread.
                    FilmsActivity filmsActivity = (FilmsActivity) this.owner;
                    GroupEntity groupEntity = (GroupEntity) this.payload;
                    Object extra = this.tag;
                    String groupName = (String) this.state;
                    long userId = this.userId;
                    long playlistId = this.playlistId;
                    long updatedAt = this.updatedAt;
                    DecelerateInterpolator decelerateInterpolator = FilmsActivity.DECELERATE_INTERPOLATOR;
                    Boolean added;
                    try {
                        // A signed-out user gets a GroupActionTask with code 3 and no
                        // DispatchTask. Nothing is written.
                        if (!filmsActivity.isLoggedIn()) {
                            filmsActivity.runOnUiThread(
                                    new GroupActionTask(filmsActivity, groupEntity, extra, groupName, 3));
                            return;
                        }
                        WatchSyncHelper groupStore = filmsActivity.customGroupAdapter;
                        long groupId = groupEntity.getId();
                        GroupSyncCoordinator changeTracker = (GroupSyncCoordinator) groupStore.actionExecutor;
                        AppDatabase database = groupStore.database;
                        // The add runs inside one database transaction. A null Boolean result
                        // throws when it is unboxed in the if below, and the catch then turns it
                        // into null like any other failure.
                        added = database.runInTransaction(
                                new AddCustomGroupEntryTask(groupName, groupStore, groupId, updatedAt, playlistId, userId));
                        if (added) {
                            // Only a true result requests a sync for this user and playlist and
                            // marks groups dirty. A false result leaves sync untouched.
                            changeTracker.requestGroupSync(userId, playlistId);
                            GroupSyncCoordinator.markGroupsDirty(2, groupName, userId);
                        }
                    } catch (Exception e) {
                        // Every failure is reported as null, which keeps it distinct from false.
                        added = null;
                    }
                    String groupTitle = filmsActivity.getGroupTitle(groupEntity);
                    // DispatchTask receives true, false or null, together with the group title and
                    // the group name.
                    filmsActivity.runOnUiThread(new DispatchTask(0, filmsActivity, added, groupTitle, groupName));
                    return;
                }
            case 3:
                {
                    // Kind 3 resolves display metadata for the channel of an EPG entry and caches
                    // it under cacheKey.
                    SearchSectionItemAdapter adapter = (SearchSectionItemAdapter) this.owner;
                    EPGEntity ePGEntity = (EPGEntity) this.payload;
                    long userId = this.userId;
                    long playlistId = this.playlistId;
                    long version = this.updatedAt;
                    String cacheKey = (String) this.tag;
                    String pendingKey = (String) this.state;
                    ChannelMeta channelMeta;
                    try {
                        ChaineTVEntity channel = ChannelEpgRepository.findChannelForEpg(adapter.appContext,
                                ePGEntity, userId, playlistId);
                        // A missing channel and any exception both produce a ChannelMeta whose
                        // four values are null. That result is cached like a real one.
                        if (channel == null) {
                            channelMeta = new ChannelMeta(null, null, null, null);
                        } else {
                            String displayName = channel.getDisplayName();
                            // An empty display name falls back to the channel name passed through
                            // trimToNull.
                            if (TextUtils.isEmpty(displayName)) {
                                displayName = SearchSectionItemAdapter.trimToNull(channel.name);
                            }
                            channelMeta = new ChannelMeta(channel.logoUrl, channel.getCategory(),
                                    StringUtils.normalizeLogoMode(channel.scaleMode), displayName);
                        }
                    } catch (Exception e) {
                        channelMeta = new ChannelMeta(null, null, null, null);
                    }
                    synchronized (adapter.epgCache) {
                        // The result is stored only while the adapter's data version still equals
                        // the version captured in this action. Lookups that finish after a reload
                        // are discarded.
                        if (version == adapter.dataVersion) {
                            adapter.epgCache.put(cacheKey, channelMeta);
                        }
                    }
                    // The pending key is removed whether or not the result was stored, so the key
                    // can be requested again. The two collections are locked one after the other,
                    // never together.
                    synchronized (adapter.pendingEpgKeys) {
                        adapter.pendingEpgKeys.remove(pendingKey);
                    }
                    // Posted even when the result was dropped as stale, so the main handler hears
                    // about every finished lookup.
                    adapter.mainHandler.post(
                            new androidx.media3.common.video.TaskRunnable(adapter, cacheKey, version, 16));
                    return;
                }
            case 4:
                {
                    // Kind 4 fills secondary texts into an open chooser. The guard requires the
                    // fragment to be attached with a view, the same view generation, this dialog
                    // still being the chooser and showing, and an unchanged active user and
                    // integration revision.
                    MyWaveFragment myWaveFragment = (MyWaveFragment) this.owner;
                    long generation = this.userId;
                    AlertDialog alertDialog = (AlertDialog) this.tag;
                    long userId = this.playlistId;
                    long revision = this.updatedAt;
                    OptionsAdapter optionsAdapter = (OptionsAdapter) this.state;
                    List values = (List) this.payload;
                    if (myWaveFragment.isAdded() && myWaveFragment.getView() != null
                            && generation == myWaveFragment.viewGeneration
                            && myWaveFragment.chooserDialog == alertDialog && alertDialog.isShowing()
                            && userId == myWaveFragment.settings.getActiveUserId()
                            && revision == IntegrationStore.getRevision(myWaveFragment.requireContext(), userId)) {
                        ListView listView = alertDialog.getListView();
                        if (listView != null) {
                            ArrayList secondary = (ArrayList) optionsAdapter.secondary;
                            // Builds a list exactly as long as secondary, padding with null and
                            // ignoring extra values. For example, 3 secondary entries and 2 values
                            // give v0, v1, null.
                            ArrayList items = new ArrayList(secondary.size());
                            for (int index = 0; index < secondary.size(); index++) {
                                items.add(index < values.size() ? (String) values.get(index) : null);
                            }
                            optionsAdapter.items = items;
                            // rebind only the rows currently on screen
                            int firstVisiblePosition = listView.getFirstVisiblePosition()
                                    - listView.getHeaderViewsCount();
                            // Child indexes count from the first visible row with header rows
                            // subtracted. With first visible 5 and one header, child 0 binds
                            // adapter position 4.
                            for (int child = 0; child < listView.getChildCount(); child++) {
                                int position = firstVisiblePosition + child;
                                // Positions outside the secondary list, such as header rows, are
                                // not bound.
                                if (position >= 0 && position < secondary.size()) {
                                    optionsAdapter.bindItem(position, listView.getChildAt(child));
                                }
                            }
                        }
                    }
                    return;
                }
            case 5:
                {
                    // Kind 5 finishes a queued action. It uses the same staleness guard as kind 4
                    // but checks no dialog.
                    MyWaveFragment myWaveFragment = (MyWaveFragment) this.owner;
                    long generation = this.userId;
                    long userId = this.playlistId;
                    long revision = this.updatedAt;
                    View view = (View) this.payload;
                    Throwable error = (Throwable) this.tag;
                    Dialog dialog = (Dialog) this.state;
                    if (myWaveFragment.isAdded() && myWaveFragment.getView() != null
                            && generation == myWaveFragment.viewGeneration
                            && userId == myWaveFragment.settings.getActiveUserId()
                            && revision == IntegrationStore.getRevision(myWaveFragment.requireContext(), userId)) {
                        if (view != null) {
                            // The view is re-enabled on success and on error alike.
                            view.setEnabled(true);
                        }
                        PlaylistUtils.makeWaveToast(myWaveFragment.requireContext(),
                                myWaveFragment.getString(error == null ? R.string.privavia_queued : R.string.privavia_error),
                                0).show();
                        // Only success dismisses the dialog, so it stays open after an error.
                        if (error == null) {
                            dialog.dismiss();
                        }
                    }
                    return;
                }
            case 6:
                {
                    ContentGroupRepository contentGroupRepository = (ContentGroupRepository) this.owner;
                    // for this kind the userId field holds the playlist id and playlistId holds the user id
                    long playlistId = this.userId;
                    long userId = this.playlistId;
                    Long remoteCursor = (Long) this.tag;
                    PendingOperations pendingOperations = (PendingOperations) this.payload;
                    String payloadJson = (String) this.state;
                    long cachedAt = this.updatedAt;
                    // Kind 6 writes a fresh sync state row for the playlist, merging the new
                    // values over the stored row when there is one.
                    GroupSyncDao groupSyncDao = contentGroupRepository.groupSyncDao;
                    GroupSyncStateEntity findState = groupSyncDao.findState(playlistId);
                    GroupSyncStateEntity groupSyncStateEntity = new GroupSyncStateEntity();
                    groupSyncStateEntity.playlistId = playlistId;
                    groupSyncStateEntity.userId = userId;
                    groupSyncStateEntity.enabled = true;
                    // Dirty and localVersion are always carried over from the stored row, or false
                    // and 0 when none exists. The enabled flag is forced true.
                    groupSyncStateEntity.dirty = findState != null && findState.dirty;
                    groupSyncStateEntity.localVersion = findState != null ? findState.localVersion : 0L;
                    // A non-null remoteCursor replaces the stored cursor. A null one keeps the
                    // stored cursor, or 0 if there is no row, so null over a stored 42 saves 42.
                    groupSyncStateEntity.remoteCursor = remoteCursor != null ? remoteCursor.longValue()
                            : findState != null ? findState.remoteCursor : 0L;
                    // The payload and cachedAt change together, and only when pendingOperations is
                    // non-null. In that case payloadJson is stored even if it is null.
                    groupSyncStateEntity.cachedPayloadJson = pendingOperations != null ? payloadJson
                            : findState != null ? findState.cachedPayloadJson : null;
                    groupSyncStateEntity.cachedAt = pendingOperations != null ? cachedAt
                            : findState != null ? findState.cachedAt : 0L;
                    groupSyncDao.saveState(groupSyncStateEntity);
                    return;
                }
            default:
                {
                    // The default branch (kind 7) publishes a watchlist flag result to the view
                    // model's state.
                    TraktWatchlistViewModel traktWatchlistViewModel = (TraktWatchlistViewModel) this.owner;
                    long generation = this.userId;
                    String requestKey = (String) this.payload;
                    Throwable error = (Throwable) this.tag;
                    Flag flag = (Flag) this.state;
                    long userId = this.playlistId;
                    long revision = this.updatedAt;
                    Application application = traktWatchlistViewModel.getApplication();
                    // Results from an older generation or for a key other than lastKey are dropped
                    // with no state change. requestKey must be non-null here.
                    if (generation != traktWatchlistViewModel.generation
                            || !requestKey.equals(traktWatchlistViewModel.lastKey)) {
                        return;
                    }
                    // The result counts only with no error, a non-null flag, and the captured user
                    // and revision still matching the active user and the stored revision.
                    boolean current = error == null && flag != null
                            && SessionManager.getInstance(application).getActiveUserId() == userId
                            && revision == IntegrationStore.getRevision(application, userId);
                    // A current result gives state 2 with the flag's value, anything else gives
                    // state 3 with false. flag.value is read only when current, which already
                    // guarantees a non-null flag.
                    traktWatchlistViewModel.state.setValue(new SyncState(current ? 2 : 3, current && flag.value, false));
                    return;
                }
        }
    }

    /**
     * Kind 4 puts generation in userId, the user id in playlistId and the revision in updatedAt,
     * matching the reads in run.
     */
    public DeferredAction(MyWaveFragment myWaveFragment, long generation, AlertDialog alertDialog, long userId,
            long revision, OptionsAdapter optionsAdapter, List values) {
        this.kind = 4;
        this.owner = myWaveFragment;
        this.userId = generation;
        this.tag = alertDialog;
        this.playlistId = userId;
        this.updatedAt = revision;
        this.state = optionsAdapter;
        this.payload = values;
    }

    /**
     * Kind 7 uses the same long-slot layout as kind 4, with the request key, error and flag in the
     * object slots.
     */
    public DeferredAction(TraktWatchlistViewModel traktWatchlistViewModel, long generation, String requestKey,
            Throwable error, Flag flag, long userId, long revision) {
        this.kind = 7;
        this.owner = traktWatchlistViewModel;
        this.userId = generation;
        this.payload = requestKey;
        this.tag = error;
        this.state = flag;
        this.playlistId = userId;
        this.updatedAt = revision;
    }

    /**
     * Kind 0 treats a null sourceId as clear overrides. The listener collects each channel whose
     * override was written or deleted.
     */
    public DeferredAction(EpgChannelMatcher epgChannelMatcher, List channels, long userId, long playlistId,
            Long sourceId, ChannelListener channelListener, long updatedAt) {
        this.kind = 0;
        this.owner = epgChannelMatcher;
        this.payload = channels;
        this.userId = userId;
        this.playlistId = playlistId;
        this.tag = sourceId;
        this.state = channelListener;
        this.updatedAt = updatedAt;
    }

    /**
     * Takes kind explicitly. It is the only constructor shown that can build kinds 1 and 5, and
     * the caller must fill the slots the way that branch reads them.
     */
    public DeferredAction(Object owner, long userId, long playlistId, long updatedAt, Object payload,
            Serializable tag, Object state, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.userId = userId;
        this.playlistId = playlistId;
        this.updatedAt = updatedAt;
        this.payload = payload;
        this.tag = tag;
        this.state = state;
    }

    /**
     * Kind 3 stores version, which is compared with the adapter's data version when the lookup
     * finishes.
     */
    public DeferredAction(SearchSectionItemAdapter adapter, EPGEntity ePGEntity, long userId,
            long playlistId, long version, String cacheKey, String pendingKey) {
        this.kind = 3;
        this.owner = adapter;
        this.payload = ePGEntity;
        this.userId = userId;
        this.playlistId = playlistId;
        this.updatedAt = version;
        this.tag = cacheKey;
        this.state = pendingKey;
    }

    /**
     * Kind 6 stores the playlist id in userId and the user id in playlistId, the layout the kind 6
     * branch reads back.
     */
    public DeferredAction(ContentGroupRepository contentGroupRepository, long playlistId, long userId,
            Long remoteCursor, PendingOperations pendingOperations, String payloadJson, long cachedAt) {
        this.kind = 6;
        this.owner = contentGroupRepository;
        this.userId = playlistId;
        this.playlistId = userId;
        this.tag = remoteCursor;
        this.payload = pendingOperations;
        this.state = payloadJson;
        this.updatedAt = cachedAt;
    }
}
