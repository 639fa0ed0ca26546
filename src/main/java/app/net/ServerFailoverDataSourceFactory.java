/*
 * Builds failover sources that all share one ChannelSyncManager. Its holder is a new map from
 * entry id to last working server URL, and its store is the given PlaylistServerUrls. So every
 * source from one factory starts from the servers the others found working.
 */
package app.net;

import androidx.annotation.NonNull;
import androidx.media3.common.util.UnstableApi;
import androidx.media3.datasource.DataSource;

import app.content.PlaylistServerUrls;
import app.history.ChannelSyncManager;

import java.util.concurrent.ConcurrentHashMap;

/** Создаёт {@link ServerFailoverDataSource} с общим кэшем рабочих адресов. */
@UnstableApi
public final class ServerFailoverDataSourceFactory implements DataSource.Factory {
    public final FallbackDataSourceFactory sourceFactory;
    public final ChannelSyncManager portalCache;

    public ServerFailoverDataSourceFactory(FallbackDataSourceFactory source, PlaylistServerUrls holder) {
        sourceFactory = source;
        ChannelSyncManager syncManager = new ChannelSyncManager();
        syncManager.holder = new ConcurrentHashMap<>();
        syncManager.store = holder;
        portalCache = syncManager;
    }

    @Override
    public @NonNull DataSource createDataSource() {
        return new ServerFailoverDataSource(sourceFactory, portalCache);
    }
}
