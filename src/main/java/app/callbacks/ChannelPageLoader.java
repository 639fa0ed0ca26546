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

/**
 * Loads one page of channels. The input is the offset, and negative offsets are treated as 0.
 */
public final class ChannelPageLoader implements Function1 {
    public final SyncManager owner;
    public final long startTime;
    public final long endTime;

    public ChannelPageLoader(SyncManager syncManager, long j, long j2) {
        this.owner = syncManager;
        this.startTime = j;
        this.endTime = j2;
    }

    @Override
    public final Object invoke(Object obj) {
        Object obj2;
        boolean z = false;
        int intValue = ((Integer) obj).intValue();
        int coerceAtLeast = RangesKt.coerceAtLeast(intValue, 0);
        SyncManager syncManager = this.owner;
        if (!syncManager.isReady()) {
            return SyncManager.emptyPage(coerceAtLeast);
        }
        long j = this.endTime;
        // The endTime value is what isStalkerPlaylist and getPlaylistStore are keyed by.
        boolean isCustomList = syncManager.isStalkerPlaylist(j);
        long j2 = this.startTime;
        if (isCustomList) {
            PlaylistStore customChannelList = syncManager.getPlaylistStore(j);
            if (customChannelList == null) {
                return SyncManager.emptyPage(coerceAtLeast);
            }
            ArrayList channels = syncManager.getDatabase().channelDao().getChannels(j2, j);
            try {
                Result.Companion companion = Result.Companion;
                // A portal playlist's channels are resolved and filtered as a whole, and the offset
                // only goes to buildPage. Any throw while resolving or filtering gives an empty list
                // instead of propagating.
                ArrayList resolved = customChannelList.resolveAll(channels);
                ArrayList visible = new ArrayList();
                for (Object obj3 : resolved) {
                    if (!((ChaineTVEntity) obj3).hidden) {
                        visible.add(obj3);
                    }
                }
                obj2 = visible;
            } catch (Throwable th) {
                Result.Companion companion2 = Result.Companion;
                obj2 = ResultKt.createFailure(th);
            }
            if (obj2 instanceof Result.Failure) {
                obj2 = CollectionsKt.emptyList();
            }
            return syncManager.buildPage(ChannelTab.FAVORITES, j, (List) obj2, MapsKt.emptyMap(), coerceAtLeast);
        }
        // The total is 0 when not ready. It is counted separately from the page, so it can differ
        // from the rows actually returned.
        int total = !syncManager.isReady() ? 0 : syncManager.getDatabase().chaineFavoriteDao().countFavorites(j2, j);
        ArrayList page = syncManager.getDatabase().chaineFavoriteDao().getFavoritesPage(coerceAtLeast, j2, j);
        // One row past 18 is fetched to detect a further page. With offset 36 and 19 rows
        // returned, hasMore is true, 18 rows are kept and nextOffset is 54.
        if (page.size() > 18) {
            z = true;
        }
        List take = CollectionsKt.take(page, 18);
        int nextOffset = take.size() + coerceAtLeast;
        LinkedHashMap programs = syncManager.loadCurrentPrograms(j, take);
        ArrayList items = new ArrayList();
        for (ChaineTVEntity chaineTVEntity : (Iterable<ChaineTVEntity>) take) {
            items.add(syncManager.toChannelItem(ChannelTab.FAVORITES, chaineTVEntity, null, (EPGEntity) programs.get(Integer.valueOf(chaineTVEntity.id))));
        }
        return new TvMyWaveSectionPage(items, z, nextOffset, total);
    }
}
