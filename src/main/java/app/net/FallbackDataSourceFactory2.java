package app.net;

import androidx.annotation.NonNull;
import androidx.media3.common.util.UnstableApi;
import androidx.media3.datasource.DataSource;

import app.content.PlaylistServerUrls;
import app.history.ChannelSyncManager;

import java.util.concurrent.ConcurrentHashMap;

/** Создаёт {@link FallbackDataSource2} с общим кэшем рабочих адресов. */
@UnstableApi
public final class FallbackDataSourceFactory2 implements DataSource.Factory {
    public final FallbackDataSourceFactory sourceFactory;
    public final ChannelSyncManager portalCache;

    /**
     * Each factory owns one working-address map and holder. Every source it creates shares them,
     * so an address found by one source orders later opens.
     */
    public FallbackDataSourceFactory2(FallbackDataSourceFactory source, PlaylistServerUrls holder) {
        sourceFactory = source;
        ChannelSyncManager syncManager = new ChannelSyncManager();
        syncManager.holder = new ConcurrentHashMap<>();
        syncManager.store = holder;
        portalCache = syncManager;
    }

    @Override
    public @NonNull DataSource createDataSource() {
        return new FallbackDataSource2(sourceFactory, portalCache);
    }
}
