/*
 * Chooses how a media item is loaded. Plain HLS items go to an HLS factory that is given a new
 * CaptionExtractorFactory each time, and all other items go to a default factory built on
 * CaptionExtractorsFactory. Both factories read through the same data source factory, and every
 * configuration setter forwards to both, so a setting applies whichever route an item later takes.
 * createMediaSource is synchronized because it sets the extractor factory on the shared HLS
 * factory and then creates the source, and these two steps must stay paired.
 */
package app.net;

import androidx.annotation.NonNull;
import androidx.media3.common.C;
import androidx.media3.common.MediaItem;
import androidx.media3.common.util.UnstableApi;
import androidx.media3.common.util.Util;
import androidx.media3.exoplayer.drm.DrmSessionManagerProvider;
import androidx.media3.exoplayer.hls.HlsMediaSource;
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory;
import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.exoplayer.upstream.CmcdConfiguration;
import androidx.media3.exoplayer.upstream.LoadErrorHandlingPolicy;
import androidx.media3.extractor.text.SubtitleParser;

import androidx.media3.exoplayer.util.ReleasableExecutor;
import com.google.common.base.Supplier;

@UnstableApi
public final class CaptionMediaSourceFactory implements MediaSource.Factory {
    public final DefaultMediaSourceFactory defaultFactory;
    public final HlsMediaSource.Factory hlsFactory;

    @Override
    public synchronized MediaSource createMediaSource(MediaItem mediaItem) {
        MediaItem.LocalConfiguration localConfiguration = mediaItem.localConfiguration;
        // Only HLS items with no side-loaded subtitles, no ads and no clipping take the HLS route;
        // for example, an item whose URI ends in .m3u8 but has a clipping start position goes to
        // the default factory.
        if (localConfiguration != null
                && Util.inferContentTypeForUriAndMimeType(
                        localConfiguration.uri, localConfiguration.mimeType)
                        == C.CONTENT_TYPE_HLS
                && localConfiguration.subtitleConfigurations.isEmpty()
                && localConfiguration.adsConfiguration == null
                && mediaItem.clippingConfiguration.equals(MediaItem.ClippingConfiguration.UNSET)) {
            // A fresh CaptionExtractorFactory per source gives each source its own four synthetic
            // channel ids, so detection state is not shared between sources.
            return hlsFactory
                    .setExtractorFactory(new CaptionExtractorFactory())
                    .createMediaSource(mediaItem);
        }
        return defaultFactory.createMediaSource(mediaItem);
    }

    @Override
    public int[] getSupportedTypes() {
        return defaultFactory.getSupportedTypes();
    }

    @Override
    public MediaSource.Factory setCmcdConfigurationFactory(CmcdConfiguration.Factory cmcdConfigurationFactory) {
        // This setter and the ones after it apply their value to both factories and return this
        // for chaining.
        defaultFactory.setCmcdConfigurationFactory(cmcdConfigurationFactory);
        hlsFactory.setCmcdConfigurationFactory(cmcdConfigurationFactory);
        return this;
    }

    @Override
    public MediaSource.Factory setDownloadExecutor(Supplier<ReleasableExecutor> downloadExecutor) {
        defaultFactory.setDownloadExecutor(downloadExecutor);
        hlsFactory.setDownloadExecutor(downloadExecutor);
        return this;
    }

    @Override
    public MediaSource.Factory setDrmSessionManagerProvider(
            DrmSessionManagerProvider drmSessionManagerProvider) {
        defaultFactory.setDrmSessionManagerProvider(drmSessionManagerProvider);
        hlsFactory.setDrmSessionManagerProvider(drmSessionManagerProvider);
        return this;
    }

    @Override
    public MediaSource.Factory setLoadErrorHandlingPolicy(
            LoadErrorHandlingPolicy loadErrorHandlingPolicy) {
        defaultFactory.setLoadErrorHandlingPolicy(loadErrorHandlingPolicy);
        hlsFactory.setLoadErrorHandlingPolicy(loadErrorHandlingPolicy);
        return this;
    }

    @Override
    public MediaSource.Factory setSubtitleParserFactory(
            SubtitleParser.Factory subtitleParserFactory) {
        defaultFactory.setSubtitleParserFactory(subtitleParserFactory);
        hlsFactory.setSubtitleParserFactory(subtitleParserFactory);
        return this;
    }

    @Override
    public MediaSource.Factory experimentalParseSubtitlesDuringExtraction(
            boolean parseSubtitlesDuringExtraction) {
        defaultFactory.experimentalParseSubtitlesDuringExtraction(parseSubtitlesDuringExtraction);
        hlsFactory.experimentalParseSubtitlesDuringExtraction(parseSubtitlesDuringExtraction);
        return this;
    }

    @Override
    public MediaSource.Factory experimentalSetCodecsToParseWithinGopSampleDependencies(
            int codecsToParseWithinGopSampleDependenciesFlags) {
        defaultFactory.experimentalSetCodecsToParseWithinGopSampleDependencies(
                codecsToParseWithinGopSampleDependenciesFlags);
        hlsFactory.experimentalSetCodecsToParseWithinGopSampleDependencies(
                codecsToParseWithinGopSampleDependenciesFlags);
        return this;
    }

    public CaptionMediaSourceFactory(@NonNull StalkerDataSourceFactory dataSourceFactory) {
        var extractorsFactory = new CaptionExtractorsFactory();
        defaultFactory = new DefaultMediaSourceFactory(dataSourceFactory, extractorsFactory);
        // With chunkless preparation off, preparing the source loads media chunks, so track
        // formats, including caption channels exposed by the extractor, come from chunk data
        // rather than from the playlist alone.
        hlsFactory = new HlsMediaSource.Factory(dataSourceFactory)
                .setAllowChunklessPreparation(false);
    }
}
