/*
 * Supplies extractors for progressive media and wraps each transport-stream extractor the default
 * factory creates in a CaptionTsExtractor, so its caption tracks are probed. Each createExtractors
 * call first installs a fresh set of four synthetic CEA-608 channel formats. The methods are
 * synchronized, so that install and the creation that follows cannot interleave with another call
 * or with a settings change. Other settings pass straight to the delegate.
 */
package app.net;

import android.net.Uri;

import androidx.media3.common.util.UnstableApi;
import androidx.media3.extractor.DefaultExtractorsFactory;
import androidx.media3.extractor.Extractor;
import androidx.media3.extractor.ExtractorsFactory;
import androidx.media3.extractor.text.SubtitleParser;
import androidx.media3.extractor.ts.TsExtractor;

import java.util.Collections;
import java.util.List;
import java.util.Map;

@UnstableApi
public final class CaptionExtractorsFactory implements ExtractorsFactory {
    public final DefaultExtractorsFactory delegate = new DefaultExtractorsFactory();

    @Override
    public synchronized Extractor[] createExtractors(
            Uri uri, Map<String, List<String>> responseHeaders) {
        // New channel formats on each call give every set of extractors its own ids, registered as
        // undetected in Cea608Formats.captionDetected.
        delegate.setTsSubtitleFormats(Cea608Formats.createChannelFormats());
        final Extractor[] extractors = delegate.createExtractors(uri, responseHeaders);
        // Extractors are replaced in place, so the array keeps the delegate's order and length.
        for (int i = 0; i < extractors.length; i++) {
            final Extractor extractor = extractors[i];
            if (extractor instanceof TsExtractor) {
                extractors[i] = new CaptionTsExtractor(extractor);
            }
        }
        return extractors;
    }

    @Override
    public synchronized ExtractorsFactory experimentalSetCodecsToParseWithinGopSampleDependencies(
            int codecsToParseWithinGopSampleDependenciesFlags) {
        delegate.experimentalSetCodecsToParseWithinGopSampleDependencies(
                codecsToParseWithinGopSampleDependenciesFlags);
        return this;
    }

    @Override
    public synchronized ExtractorsFactory experimentalSetTextTrackTranscodingEnabled(
            boolean textTrackTranscodingEnabled) {
        delegate.experimentalSetTextTrackTranscodingEnabled(textTrackTranscodingEnabled);
        return this;
    }

    @Override
    public synchronized ExtractorsFactory setSubtitleParserFactory(
            SubtitleParser.Factory subtitleParserFactory) {
        delegate.setSubtitleParserFactory(subtitleParserFactory);
        return this;
    }

    @Override
    public Extractor[] createExtractors() {
        return createExtractors(Uri.EMPTY, Collections.EMPTY_MAP);
    }
}
