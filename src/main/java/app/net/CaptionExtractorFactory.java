/*
 * Builds the HLS chunk extractor for each media segment so that CEA-608 captions appear on four
 * synthetic channel formats even when the playlist declares none. When the playlist supplies muxed
 * caption formats, the delegate factory handles the chunk unchanged. Otherwise a transport-stream
 * extractor carrying channelFormats is built and sniffed; it is used only if the bytes look like a
 * transport stream, and if not, the delegate is asked again with channelFormats. Either result is
 * wrapped in WatchHistorySync. The subtitle settings are stored here and also forwarded to the
 * delegate, so both paths use the same parser factory.
 */
package app.net;

import android.net.Uri;

import androidx.annotation.Nullable;
import androidx.media3.common.Format;
import androidx.media3.common.MimeTypes;
import androidx.media3.common.util.TimestampAdjuster;
import androidx.media3.common.util.UnstableApi;
import androidx.media3.exoplayer.analytics.PlayerId;
import androidx.media3.exoplayer.hls.BundledHlsMediaChunkExtractor;
import androidx.media3.exoplayer.hls.DefaultHlsExtractorFactory;
import androidx.media3.exoplayer.hls.HlsExtractorFactory;
import androidx.media3.exoplayer.hls.HlsMediaChunkExtractor;
import androidx.media3.extractor.ExtractorInput;
import androidx.media3.extractor.text.DefaultSubtitleParserFactory;
import androidx.media3.extractor.text.SubtitleParser;
import androidx.media3.extractor.ts.DefaultTsPayloadReaderFactory;
import androidx.media3.extractor.ts.TsExtractor;

import app.history.WatchHistorySync;

import java.io.EOFException;
import java.io.IOException;
import java.util.List;
import java.util.Map;

@UnstableApi
public final class CaptionExtractorFactory implements HlsExtractorFactory {
    public static final int defaultFlags = 0;

    /**
     * One set of four channel formats per factory instance, so every chunk extracted through this
     * factory reports captions under the same ids, and a detection recorded for one chunk carries
     * over to later ones.
     */
    public final List<Format> channelFormats = Cea608Formats.createChannelFormats();
    /**
     * Handles chunks whose playlist declares caption formats and any chunk that does not sniff as
     * a transport stream.
     */
    public final DefaultHlsExtractorFactory delegateFactory =
            new DefaultHlsExtractorFactory(8, true);

    public boolean parseSubtitles;
    public SubtitleParser.Factory subtitleParserFactory = new DefaultSubtitleParserFactory();

    @Override
    public HlsMediaChunkExtractor createExtractor(
            Uri uri,
            Format chunkFormat,
            @Nullable List<Format> muxedCaptionFormats,
            TimestampAdjuster timestampAdjuster,
            Map<String, List<String>> responseHeaders,
            ExtractorInput sniffingExtractorInput,
            PlayerId playerId)
            throws IOException {
        // Captions declared by the playlist take precedence, and the synthetic channels are then
        // not added.
        if (muxedCaptionFormats != null && !muxedCaptionFormats.isEmpty()) {
            return delegateFactory.createExtractor(
                    uri, chunkFormat, muxedCaptionFormats, timestampAdjuster, responseHeaders,
                    sniffingExtractorInput, playerId);
        }
        // Every transport-stream extractor built here ignores splice info streams and has
        // access-unit detection on; the codec checks below may add more ignore flags.
        int payloadReaderFactoryFlags =
                DefaultTsPayloadReaderFactory.FLAG_IGNORE_SPLICE_INFO_STREAM
                        | DefaultTsPayloadReaderFactory.FLAG_DETECT_ACCESS_UNITS;
        // Ignore AAC and H.264 streams that the codecs attribute does not list.
        if (chunkFormat.codecs != null && !chunkFormat.codecs.isEmpty()) {
            if (!MimeTypes.containsCodecsCorrespondingToMimeType(
                    chunkFormat.codecs, MimeTypes.AUDIO_AAC)) {
                payloadReaderFactoryFlags |= DefaultTsPayloadReaderFactory.FLAG_IGNORE_AAC_STREAM;
            }
            if (!MimeTypes.containsCodecsCorrespondingToMimeType(chunkFormat.codecs, MimeTypes.VIDEO_H264)) {
                payloadReaderFactoryFlags |= DefaultTsPayloadReaderFactory.FLAG_IGNORE_H264_STREAM;
            }
        }

        // channelFormats is passed as the closed-caption format list, so CEA-608 data found in the
        // video stream is emitted on the synthetic channels; the subtitle parser factory is used
        // only when parseSubtitles is set.
        var tsExtractor = new TsExtractor(
                TsExtractor.MODE_HLS,
                parseSubtitles ? 0 : 1,
                parseSubtitles
                        ? subtitleParserFactory
                        : SubtitleParser.Factory.UNSUPPORTED,
                timestampAdjuster,
                new DefaultTsPayloadReaderFactory(
                        payloadReaderFactoryFlags,
                        channelFormats),
                TsExtractor.DEFAULT_TIMESTAMP_SEARCH_BYTES);

        boolean usePositionHolderEof = false;
        // The peek position is reset before sniffing so the check starts at the chunk's first
        // byte, and again afterwards so whichever extractor reads next also starts there.
        sniffingExtractorInput.resetPeekPosition();
        try {
            // usePositionHolderEof holds the sniff result, true only when the bytes look like a
            // transport stream; a chunk too short for the sniff raises EOFException and counts as
            // not a transport stream.
            usePositionHolderEof = tsExtractor.sniff(sniffingExtractorInput);
        } catch (EOFException e) {
            usePositionHolderEof = false;
        } finally {
            sniffingExtractorInput.resetPeekPosition();
        }
        // The sniffed extractor itself becomes the chunk extractor.
        if (usePositionHolderEof) {
            var bundledExtractor = new BundledHlsMediaChunkExtractor(
                    tsExtractor, chunkFormat, timestampAdjuster);
            return new WatchHistorySync(bundledExtractor);
        }
        // Chunks that did not sniff as a transport stream go to the delegate, which is now given
        // channelFormats as the muxed caption formats.
        var bundledExtractor = delegateFactory.createExtractor(
                uri, chunkFormat, channelFormats, timestampAdjuster, responseHeaders,
                sniffingExtractorInput, playerId);
        return new WatchHistorySync(bundledExtractor);
    }

    @Override
    public HlsExtractorFactory experimentalParseSubtitlesDuringExtraction(boolean parseSubtitles) {
        // Stored for later createExtractor calls; extractors already created keep their setting.
        this.parseSubtitles = parseSubtitles;
        delegateFactory.experimentalParseSubtitlesDuringExtraction(parseSubtitles);
        return this;
    }

    @Override
    public HlsExtractorFactory experimentalSetCodecsToParseWithinGopSampleDependencies(
            int codecsToParseWithinGopSampleDependenciesFlags) {
        // This setting applies to the extractors the delegate creates.
        delegateFactory.experimentalSetCodecsToParseWithinGopSampleDependencies(
                codecsToParseWithinGopSampleDependenciesFlags);
        return this;
    }

    @Override
    public Format getOutputTextFormat(Format sourceFormat) {
        return delegateFactory.getOutputTextFormat(sourceFormat);
    }

    @Override
    public HlsExtractorFactory setSubtitleParserFactory(
            SubtitleParser.Factory subtitleParserFactory) {
        // Like parseSubtitles, this is used by transport-stream extractors created afterwards and
        // is also passed to the delegate.
        this.subtitleParserFactory = subtitleParserFactory;
        delegateFactory.setSubtitleParserFactory(subtitleParserFactory);
        return this;
    }
}
