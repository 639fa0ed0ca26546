/*
 * Implements a one-argument callback whose work is picked by mode, with owner and extra cast to
 * different types on each path. In mode 0 it turns a requested offset into one page of history-tab
 * channel items. For non-Stalker playlists it pages watch history from the database in batches
 * until 18 visible entries are found, then attaches each channel's current program. For Stalker
 * playlists it reads all history and filters channels from the PlaylistStore. Any other mode takes
 * a group and, if the EPG fragment is attached and the network is up, launches
 * RemoveFromGroupAction.removeFromGroup in the view lifecycle scope.
 */
package app.callbacks;

import android.content.Context;

import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.EPGEntity;
import com.albevo.wave_iptv.EpgFragment;
import com.albevo.wave_iptv.entity.GroupEntity;
import com.albevo.wave_iptv.entity.WatchHistoryEntity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function1;
import kotlin.ranges.RangesKt;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

import coroutines.CoroutineLauncher;
import app.epg3.ChannelMutationContext;
import app.epg3.DisplayedProgramGuideSnapshot;
import app.epg3.RemoveFromGroupAction;
import stalker.PlaylistStore;
import app.sync3.SyncManager;

/**
 * invoke returns a TvMyWaveSectionPage in mode 0 and Unit.INSTANCE in every other mode.
 */
public final class HistoryLambda implements Function1 {

    /**
     * 0 selects history paging; any other value selects the remove-from-group path.
     */
    public final int mode;

    /**
     * A SyncManager in mode 0, an EpgFragment otherwise; the cast in invoke throws if the type
     * does not match the mode.
     */
    public final Object owner;

    /**
     * In mode 0 it bounds every DAO query; otherwise it is forwarded to RemoveFromGroupAction.
     */
    public final long startTime;

    public final long endTime;

    /**
     * The playlist visibility map (may be null) in mode 0, a ChannelMutationContext otherwise.
     */
    public final Object extra;

    public HistoryLambda(Object owner, long startTime, long endTime, Object extra, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.startTime = startTime;
        this.endTime = endTime;
        this.extra = extra;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.mode) {
            case 0: {
                SyncManager syncManager = (SyncManager) this.owner;
                // Playlist id -> visibility flag, or null when no filter applies
                Map historyFilter = (Map) this.extra;
                int requestedOffset = (Integer) obj;
                int index = 0;
                // Negative offsets start at the beginning, for example -5 becomes 0.
                int offset = RangesKt.coerceAtLeast(requestedOffset, 0);
                long endTime = this.endTime;
                // endTime is the key given to isStalkerPlaylist, getPlaylistStore and
                // loadCurrentPrograms, and both times go to every DAO query. Stalker playlists are read
                // from the PlaylistStore; all others are paged from the database.
                boolean isStalker = syncManager.isStalkerPlaylist(endTime);
                long startTime = this.startTime;
                if (!isStalker) {
                    List hiddenPlaylistIds;
                    // Only playlists with a positive id whose flag is false are gathered; with no
                    // map the list stays empty and the plain count is used.
                    if (historyFilter != null) {
                        LinkedHashMap hiddenPlaylists = new LinkedHashMap<>();
                        for (Map.Entry entry : (Set<Map.Entry>) historyFilter.entrySet()) {
                            long playlistId = ((Number) entry.getKey()).longValue();
                            boolean visible = (Boolean) entry.getValue();
                            if (playlistId > 0L && !visible) {
                                hiddenPlaylists.put(entry.getKey(), entry.getValue());
                            }
                        }
                        Set keys = hiddenPlaylists.keySet();
                        if (keys != null) {
                            hiddenPlaylistIds = CollectionsKt.toList(keys);
                        } else {
                            hiddenPlaylistIds = null;
                        }
                    } else {
                        hiddenPlaylistIds = null;
                    }
                    List channelIds = hiddenPlaylistIds == null ? CollectionsKt.emptyList() : hiddenPlaylistIds;
                    // total counts rows for the whole query, not only the visible rows gathered
                    // below.
                    int total = channelIds.isEmpty()
                            ? syncManager.getDatabase().watchHistoryDao().countEpisodes(startTime, endTime)
                            : syncManager.getDatabase().watchHistoryDao().countInPlaylists(channelIds, startTime, endTime);
                    // Collect up to 18 history entries whose channel belongs to a visible playlist
                    ArrayList filtered = new ArrayList<>();
                    boolean hasMore = false;
                    while (filtered.size() < 18) {
                        int deltaLimit;
                        // Each pass reads 19 rows without a map and 72 with one.
                        if (historyFilter == null) {
                            deltaLimit = 19;
                        } else {
                            deltaLimit = 72;
                        }
                        ArrayList watchHistoryPage = syncManager.getDatabase().watchHistoryDao()
                                .findPage(deltaLimit, offset, startTime, endTime);
                        if (!watchHistoryPage.isEmpty()) {
                            ArrayList contentIds = new ArrayList<>();
                            for (Object item : watchHistoryPage) {
                                String contentId = ((WatchHistoryEntity) item).contentId;
                                Integer integer;
                                if (contentId != null) {
                                    integer = StringsKt.toIntOrNull(contentId);
                                } else {
                                    integer = null;
                                }
                                if (integer != null) {
                                    contentIds.add(integer);
                                }
                            }
                            // Duplicate and non-numeric content ids are dropped so each channel is
                            // looked up once per page.
                            List uniqueContentIds = CollectionsKt.distinct(contentIds);
                            Map channelFilterMap;
                            if (uniqueContentIds.isEmpty()) {
                                channelFilterMap = MapsKt.emptyMap();
                            } else {
                                ArrayList channels = syncManager.getDatabase().channelDao()
                                        .findByIds(uniqueContentIds, startTime, endTime);
                                // Map capacity is derived from the channel count and never goes
                                // below 16.
                                int minCapacity = RangesKt.coerceAtLeast(MapsKt.mapCapacity(CollectionsKt.collectionSizeOrDefault(channels, 10)),
                                        16);
                                channelFilterMap = new LinkedHashMap<>(minCapacity);
                                for (Object channel : channels) {
                                    channelFilterMap.put(((ChaineTVEntity) channel).id, channel);
                                }
                            }
                            int processed = 0;
                            for (Object item : watchHistoryPage) {
                                WatchHistoryEntity history = (WatchHistoryEntity) item;
                                // processed counts every row consumed, including skipped ones, so
                                // offset advances past rows that had no channel or were hidden.
                                processed++;
                                String historyContentId = history.contentId;
                                if (historyContentId != null) {
                                    Integer integer = StringsKt.toIntOrNull(historyContentId);
                                    if (integer != null) {
                                        // Rows whose content id is not numeric or matches no
                                        // loaded channel are skipped.
                                        ChaineTVEntity channel = (ChaineTVEntity) channelFilterMap.get(integer);
                                        if (channel != null) {
                                            Long contentPlaylistId = channel.sourceId;
                                            Boolean flag;
                                            boolean visible;
                                            // A channel is hidden only when a map exists, its
                                            // sourceId is positive and the map holds false for it;
                                            // a missing entry means visible.
                                            if (historyFilter != null && contentPlaylistId != null && contentPlaylistId > 0L
                                                    && (flag = (Boolean) historyFilter.get(contentPlaylistId)) != null) {
                                                visible = flag;
                                            } else {
                                                visible = true;
                                            }
                                            if (visible) {
                                                filtered.add(TuplesKt.to(channel, history));
                                                if (filtered.size() == 18) {
                                                    // Stopping here leaves processed at the row that
                                                    // filled the page, so the next call resumes just
                                                    // after it; for example, the 18th match at row 40 of
                                                    // 72 gives offset +40 and hasMore true.
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            offset += processed;
                            // hasMore is true if rows were left unread or the page came back full,
                            // since more rows may follow.
                            hasMore = processed < watchHistoryPage.size() || watchHistoryPage.size() == deltaLimit;
                            // The loop fetches again only when the whole page was consumed and it
                            // was full; a short page means the query is exhausted.
                            if (processed >= watchHistoryPage.size() && watchHistoryPage.size() >= deltaLimit) {
                                continue;
                            }
                            break;
                        }
                        // An empty page ends the loop with hasMore false.
                        hasMore = false;
                        break;
                    }
                    ArrayList matchedChannels = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(filtered, 10));
                    for (Object item : filtered) {
                        matchedChannels.add((ChaineTVEntity) ((Pair) item).getFirst());
                    }
                    // Current programs are loaded in one call for all matched channels and looked
                    // up by channel id; a missing entry passes null to toChannelItem.
                    LinkedHashMap epgMap = syncManager.loadCurrentPrograms(endTime, matchedChannels);
                    ArrayList result = new ArrayList<>();
                    for (Object item : filtered) {
                        Pair pair = (Pair) item;
                        ChaineTVEntity channel = (ChaineTVEntity) pair.component1();
                        WatchHistoryEntity history = (WatchHistoryEntity) pair.component2();
                        result.add(syncManager.toChannelItem(ChannelTab.HISTORY, channel, history,
                                (EPGEntity) epgMap.get(Integer.valueOf(channel.id))));
                    }
                    // The returned offset is where the next call should start reading.
                    return new TvMyWaveSectionPage(result, hasMore, offset, total);
                }
                PlaylistStore playlistStore = syncManager.getPlaylistStore(endTime);
                TvMyWaveSectionPage block;
                // Without a store the page is empty but keeps the requested offset.
                if (playlistStore == null) {
                    block = SyncManager.emptyPage(offset);
                } else {
                    // A limit of Integer.MAX_VALUE reads all matching history rows in one query.
                    Iterable watchHistoryAll = (Iterable) syncManager.getDatabase().watchHistoryDao()
                            .findByStatus(Integer.MAX_VALUE, startTime, endTime);
                    ArrayList historyIntIds = new ArrayList<>();
                    for (WatchHistoryEntity item : (Iterable<WatchHistoryEntity>) watchHistoryAll) {
                        String contentId = item.contentId;
                        Integer integer;
                        if (contentId != null) {
                            integer = StringsKt.toIntOrNull(contentId);
                        } else {
                            integer = null;
                        }
                        if (integer != null) {
                            historyIntIds.add(integer);
                        }
                    }
                    Map latestHistoryByContentId = new LinkedHashMap<>();
                    for (WatchHistoryEntity item : (Iterable<WatchHistoryEntity>) watchHistoryAll) {
                        String contentId = item.contentId;
                        if (contentId != null) {
                            Number number = StringsKt.toIntOrNull(contentId);
                            if (number != null) {
                                // putIfAbsent keeps the first row seen for each content id in
                                // query order; later duplicates are ignored.
                                latestHistoryByContentId.putIfAbsent(number.intValue(), item);
                            }
                        }
                    }
                    List channels;
                    try {
                        // historyIntIds is not deduplicated, so it can hold the same id more than
                        // once.
                        ArrayList found = playlistStore.getChannelsByIds(historyIntIds);
                        ArrayList visibleChannels = new ArrayList<>();
                        int size = found.size();
                        // Reuses index from the top of the method, still 0 here, as the loop
                        // counter.
                        while (index < size) {
                            Object item = found.get(index);
                            index++;
                            ChaineTVEntity channel = (ChaineTVEntity) item;
                            Long contentPlaylistId = channel.sourceId;
                            Boolean flag;
                            boolean visible;
                            if (historyFilter != null && contentPlaylistId != null && contentPlaylistId > 0L
                                    && (flag = (Boolean) historyFilter.get(contentPlaylistId)) != null) {
                                visible = flag;
                            } else {
                                visible = true;
                            }
                            if (visible) {
                                visibleChannels.add(item);
                            }
                        }
                        channels = visibleChannels;
                    } catch (Throwable e) {
                        // Any failure in the lookup or filtering gives an empty channel list, so
                        // buildPage still returns a page instead of throwing.
                        channels = CollectionsKt.emptyList();
                    }
                    // Paging from offset is left to buildPage, which receives all visible channels
                    // plus the history map.
                    block = syncManager.buildPage(ChannelTab.HISTORY, endTime, channels, latestHistoryByContentId, offset);
                }
                return block;
            }
            default: {
                EpgFragment fragment = (EpgFragment) this.owner;
                ChannelMutationContext mutationContext = (ChannelMutationContext) this.extra;
                GroupEntity group = (GroupEntity) obj;
                Regex regex = EpgFragment.REGEX;
                Context context = fragment.getContext();
                // A detached fragment has no context, so nothing is launched and the callback just
                // returns Unit.
                if (context != null) {
                    Context applicationContext = context.getApplicationContext();
                    if (applicationContext != null) {
                        // The application context is preferred for the network check and the
                        // launched action, falling back to the fragment's own context.
                        context = applicationContext;
                    }
                    if (EpgFragment.isNetworkAvailable(context)) {
                        Object referenceTime;
                        // Any failure reading the guide's reference time falls back to the current
                        // clock.
                        try {
                            referenceTime = fragment.epgState.referenceTime;
                        } catch (Throwable e) {
                            referenceTime = System.currentTimeMillis();
                        }
                        long timeMillis = ((Number) referenceTime).longValue();
                        // The snapshot and time are captured before launch, so the coroutine works
                        // on the guide state at the time of the call.
                        DisplayedProgramGuideSnapshot snapshot = fragment.getGuideSnapshot();
                        Context launchContext = context;
                        CoroutineLauncher.launch(kotlin.collections.unsigned.CommonHelpers.viewLifecycleScope(fragment), null,
                                (scope, continuation) -> new RemoveFromGroupAction(fragment, timeMillis,
                                        this.startTime, this.endTime).removeFromGroup(mutationContext, snapshot, group,
                                        launchContext, (kotlin.coroutines.Continuation) continuation), 3);
                    }
                }
                return Unit.INSTANCE;
            }
        }
    }
}
