/*
 * Loads one page of channels for the favourites tab from a start offset and returns it as a page
 * object. It returns an empty page when the manager is not ready, then branches. Portal playlists
 * are resolved and filtered in memory and paged by buildPage, while ordinary favourites are read a
 * page at a time from the database together with each channel's current program. The startTime and
 * endTime captured at construction are passed to every DAO query.
 */
package app.callbacks;

import app.sync3.SyncManager;

import stalker.PlaylistStore;

import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.EPGEntity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function1;
import kotlin.ranges.RangesKt;

public final class ChannelPageLoader implements Function1 {
    public final SyncManager owner;
    public final long startTime;
    public final long endTime;

    public ChannelPageLoader(SyncManager syncManager, long startTime, long endTime) {
        this.owner = syncManager;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    @Override
    public final Object invoke(Object obj) {
        Object filtered;
        boolean hasMore = false;
        int requestedOffset = ((Integer) obj).intValue();
        // Negative offsets are clamped to 0, so -5 loads the first page.
        int offset = RangesKt.coerceAtLeast(requestedOffset, 0);
        SyncManager syncManager = this.owner;
        if (!syncManager.isReady()) {
            return SyncManager.emptyPage(offset);
        }
        long j = this.endTime;
        // The endTime value is what isStalkerPlaylist and getPlaylistStore are keyed by.
        boolean isCustomList = syncManager.isStalkerPlaylist(j);
        long j2 = this.startTime;
        if (isCustomList) {
            PlaylistStore customChannelList = syncManager.getPlaylistStore(j);
            if (customChannelList == null) {
                return SyncManager.emptyPage(offset);
            }
            ArrayList channels = syncManager.getDatabase().channelDao().getChannels(j2, j);
            try {
                Result.Companion companion = Result.Companion;
                // A portal playlist's channels are resolved and filtered as a whole, and the offset
                // only goes to buildPage. Any throw while resolving or filtering gives an empty list
                // instead of propagating.
                ArrayList resolved = customChannelList.resolveAll(channels);
                ArrayList visible = new ArrayList();
                for (Object channel : resolved) {
                    // Channels flagged hidden are dropped from the resolved playlist.
                    if (!((ChaineTVEntity) channel).hidden) {
                        visible.add(channel);
                    }
                }
                filtered = visible;
            } catch (Throwable th) {
                Result.Companion companion2 = Result.Companion;
                filtered = ResultKt.createFailure(th);
            }
            // A failure result is turned into an empty list, so buildPage always receives a list.
            if (filtered instanceof Result.Failure) {
                filtered = CollectionsKt.emptyList();
            }
            return syncManager.buildPage(ChannelTab.FAVORITES, j, (List) filtered, MapsKt.emptyMap(), offset);
        }
        // The total counts all favourites and does not depend on the offset.
        int total = !syncManager.isReady() ? 0 : syncManager.getDatabase().chaineFavoriteDao().countFavorites(j2, j);
        ArrayList page = syncManager.getDatabase().chaineFavoriteDao().getFavoritesPage(offset, j2, j);
        // A 19th row shows that another page exists; only the first 18 are kept. For example,
        // offset 36 with 19 rows gives hasMore true, 18 items and nextOffset 54, while 7 rows give
        // hasMore false and nextOffset 43.
        if (page.size() > 18) {
            hasMore = true;
        }
        List take = CollectionsKt.take(page, 18);
        int nextOffset = take.size() + offset;
        LinkedHashMap programs = syncManager.loadCurrentPrograms(j, take);
        ArrayList items = new ArrayList();
        for (ChaineTVEntity chaineTVEntity : (Iterable<ChaineTVEntity>) take) {
            // Programs are looked up by channel id; a channel with no entry in the map gets null
            // as its program.
            items.add(syncManager.toChannelItem(ChannelTab.FAVORITES, chaineTVEntity, null, (EPGEntity) programs.get(Integer.valueOf(chaineTVEntity.id))));
        }
        return new TvMyWaveSectionPage(items, hasMore, nextOffset, total);
    }
}
