/*
 * Swaps a media3 video renderer for one that, for clear Dolby Vision video in Matroska, can offer
 * plain HEVC decoders instead of Dolby Vision ones and feed them a base-layer format.
 * replaceRenderer installs it into a renderer list. supportsFormat and getDecoderInfos both run
 * canUseHevcFallback, getHevcDecoderInfos and shouldUseFallbackDecoders to decide whether to
 * report and return the HEVC decoders. When the chosen codec is H.265, getMediaFormat rewrites the
 * format through HevcBaseLayerFormats so the codec is configured with the base-layer mime type and
 * codecs string. Formats with DRM data or a nonzero crypto type never take the fallback path.
 */
package decoder;

import android.content.Context;
import android.media.MediaFormat;
import android.os.Handler;
import android.view.Display;
import android.view.WindowManager;

import androidx.media3.common.Format;
import androidx.media3.common.MimeTypes;
import androidx.media3.exoplayer.Renderer;
import androidx.media3.exoplayer.RendererCapabilities;
import androidx.media3.exoplayer.mediacodec.MediaCodecAdapter;
import androidx.media3.exoplayer.mediacodec.MediaCodecInfo;
import androidx.media3.exoplayer.mediacodec.MediaCodecSelector;
import androidx.media3.exoplayer.mediacodec.MediaCodecUtil;
import androidx.media3.exoplayer.video.MediaCodecVideoRenderer;
import androidx.media3.exoplayer.video.VideoRendererEventListener;

import app.support.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Video renderer that transparently uses the HEVC base-layer decoder when the full Dolby Vision
 * decoder cannot be used (no Dolby Vision display or no Dolby Vision decoder for the content).
 *
 * <p>Does nothing for non-Dolby Vision content.
 */
public final class HevcFallbackRenderer extends MediaCodecVideoRenderer {

    /**
     * Application context, used for decoder format checks and for the display lookup in
     * shouldUseFallbackDecoders.
     */
    public final Context context;
    /**
     * Set to true the first time getDecoderInfos returns the HEVC list; this class only sets it
     * and never clears it.
     */
    public boolean fallbackUsed;

    /**
     * Takes the same settings as a stock MediaCodecVideoRenderer, so replaceRenderer can build one
     * with the caller's configuration.
     */
    public HevcFallbackRenderer(
            Context context,
            MediaCodecAdapter.Factory codecAdapterFactory,
            MediaCodecSelector mediaCodecSelector,
            long allowedJoiningTimeMs,
            boolean enableDecoderFallback,
            Handler eventHandler,
            VideoRendererEventListener eventListener) {
        // Builds the parent through its Builder with the same settings; the maximum dropped frames
        // to notify is fixed at 50 rather than taken from the caller.
        super(new Builder(context)
                .setCodecAdapterFactory(codecAdapterFactory)
                .setMediaCodecSelector(mediaCodecSelector)
                .setAllowedJoiningTimeMs(allowedJoiningTimeMs)
                .setEnableDecoderFallback(enableDecoderFallback)
                .setEventHandler(eventHandler)
                .setEventListener(eventListener)
                .setMaxDroppedFramesToNotify(50));
        // Keeping the application context means the renderer does not hold the caller's context,
        // such as an activity, alive.
        this.context = context.getApplicationContext();
    }

    /** Returns {@code true} if this format qualifies for HEVC base-layer fallback. */
    public static boolean canUseHevcFallback(Format format) {
        // All five checks must pass. The last one repeats the DRM and Dolby Vision tests, but it
        // also proves that a base-layer codecs string can be built from the initialization data,
        // so later derivations for the same format should not return null.
        return format.drmInitData == null
                && format.cryptoType == 0
                && "video/x-matroska".equals(format.containerMimeType)
                && AppUtils.isDolbyVisionFormat(format)
                && HevcBaseLayerFormats.toHevcBaseLayerFormat(format) != null;
    }

    /**
     * Replaces the first {@link MediaCodecVideoRenderer} in {@code renderers} at or after
     * {@code rendererIndex} with an {@link HevcFallbackRenderer}.
     */
    public static void replaceRenderer(
            Context context,
            MediaCodecAdapter.Factory codecAdapterFactory,
            MediaCodecSelector mediaCodecSelector,
            boolean enableDecoderFallback,
            Handler eventHandler,
            VideoRendererEventListener eventListener,
            long allowedJoiningTimeMs,
            int rendererIndex,
            ArrayList<Renderer> renderers) {
        // Starts at rendererIndex, with negative values clamped to 0, and replaces at most one
        // renderer.
        for (int i = Math.max(0, rendererIndex); i < renderers.size(); i++) {
            Renderer renderer = renderers.get(i);
            // Exact class match rather than instanceof, so subclasses, including an already
            // installed HevcFallbackRenderer, are left in place.
            if (renderer != null && renderer.getClass() == MediaCodecVideoRenderer.class) {
                renderers.set(i, new HevcFallbackRenderer(
                        context, codecAdapterFactory, mediaCodecSelector,
                        allowedJoiningTimeMs, enableDecoderFallback, eventHandler, eventListener));
                // Returns after the first swap; if nothing matches, the list is left unchanged.
                return;
            }
        }
    }

    /** Returns the HEVC decoders that can handle the base-layer of {@code format}. */
    public final ArrayList<MediaCodecInfo> getHevcDecoderInfos(
            MediaCodecSelector selector,
            Format format,
            boolean requiresSecureDecoder)
            throws MediaCodecUtil.DecoderQueryException {
        // Queries non-tunneling H.265 decoders. The Dolby Vision format is used only below, to
        // derive the base layer each decoder is tested against.
        List<MediaCodecInfo> decoders = selector.getDecoderInfos(MimeTypes.VIDEO_H265, requiresSecureDecoder, false);
        // Returns an empty list, never null, when nothing qualifies; shouldUseFallbackDecoders
        // treats an empty list as fallback being impossible.
        if (decoders == null || decoders.isEmpty()) {
            return new ArrayList<>();
        }
        Format baseLayer = HevcBaseLayerFormats.toHevcBaseLayerFormat(format);
        if (baseLayer == null) {
            return new ArrayList<>();
        }
        ArrayList<MediaCodecInfo> supportedHevc = new ArrayList<>();
        for (MediaCodecInfo decoder : decoders) {
            try {
                // Each decoder is tested against the derived base-layer format, so one lacking the
                // profile or level in that codecs string is dropped; a decoder that throws is
                // treated the same way.
                if (decoder.isFormatSupported(context, baseLayer)) {
                    supportedHevc.add(decoder);
                }
            } catch (RuntimeException exception) {
                // Treat that decoder as unsupported instead of crashing codec discovery.
                String decoderName = decoder.name;
            }
        }
        // May be empty. The selector's order is kept, so index 0 is its first choice among the
        // supporting decoders, which supportsFormat relies on.
        return supportedHevc;
    }

    /**
     * Returns {@code true} when Dolby Vision content must fall back to HEVC base-layer decoding.
     *
     * <p>This triggers when the display lacks Dolby Vision HDR support or the device has no
     * Dolby Vision decoder that can handle the content.
     */
    public final boolean shouldUseFallbackDecoders(
            Format format,
            List<MediaCodecInfo> decoderInfos,
            ArrayList<MediaCodecInfo> fallbackDecoders) {
        // Content is clear only when there is no DRM data and the crypto type is 0.
        boolean clearContent = format.drmInitData == null && format.cryptoType == 0;
        // Defaults to no Dolby Vision display, so a failure while reading display capabilities
        // pushes the decision toward fallback.
        boolean hdrDisplay = false;
        try {
            Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            Display.HdrCapabilities hdrCapabilities = display != null ? display.getHdrCapabilities() : null;
            int[] hdrTypes = hdrCapabilities != null ? hdrCapabilities.getSupportedHdrTypes() : null;
            if (hdrTypes != null) {
                for (int hdrType : hdrTypes) {
                    if (hdrType == Display.HdrCapabilities.HDR_TYPE_DOLBY_VISION) {
                        hdrDisplay = true;
                        break;
                    }
                }
            }
        } catch (RuntimeException ignored) {
        }

        // Considers only entries whose mime type is Dolby Vision, compared case-insensitively, and
        // tests the original Dolby Vision format against them; a decoder that throws counts as
        // unsupported.
        boolean hasDolbyVisionDecoder = false;
        for (MediaCodecInfo decoder : decoderInfos) {
            if (!MimeTypes.VIDEO_DOLBY_VISION.equalsIgnoreCase(decoder.mimeType)) {
                continue;
            }
            try {
                if (decoder.isFormatSupported(context, format)) {
                    hasDolbyVisionDecoder = true;
                    break;
                }
            } catch (RuntimeException ignored) {
            }
        }
        // fallbackDecoders are the HEVC decoders already filtered against the base layer by
        // getHevcDecoderInfos.
        boolean hasHevcDecoder = !fallbackDecoders.isEmpty();
        // Example: clear Dolby Vision on a display without Dolby Vision HDR, with one supporting
        // HEVC decoder, gives true even if a Dolby Vision decoder exists. On a Dolby Vision
        // display with a supporting Dolby Vision decoder, it gives false and the normal path is
        // kept.
        return clearContent && AppUtils.isDolbyVisionFormat(format) && hasHevcDecoder && (!hdrDisplay || !hasDolbyVisionDecoder);
    }

    /**
     * Always asks the parent first, so non-qualifying formats and secure requests get the normal
     * list unchanged. The HEVC list replaces it only when fallback is required.
     */
    @Override
    public final List<MediaCodecInfo> getDecoderInfos(
            MediaCodecSelector mediaCodecSelector,
            Format format,
            boolean requiresSecureDecoder)
            throws MediaCodecUtil.DecoderQueryException {
        List<MediaCodecInfo> decoders = super.getDecoderInfos(mediaCodecSelector, format, requiresSecureDecoder);
        // Requests that need a secure decoder skip fallback even when the format itself qualifies.
        if (!canUseHevcFallback(format) || requiresSecureDecoder) {
            return decoders;
        }
        ArrayList<MediaCodecInfo> hevcDecoders = getHevcDecoderInfos(mediaCodecSelector, format, requiresSecureDecoder);
        if (!shouldUseFallbackDecoders(format, decoders, hevcDecoders)) {
            return decoders;
        }
        if (!fallbackUsed) {
            fallbackUsed = true;
        }
        // The returned list holds only H.265 decoders, so the codec picked from it is configured
        // through the base-layer branch of getMediaFormat.
        return hevcDecoders;
    }

    /**
     * Receives the chosen codec's mime type. When that is H.265, the Dolby Vision format is
     * swapped for its base-layer copy, so the MediaFormat carries video/hevc and the derived
     * codecs string while the other fields carry over through buildUpon.
     */
    @Override
    public final MediaFormat getMediaFormat(
            Format format,
            String codecMimeType,
            CodecMaxValues codecMaxValues,
            float codecOperatingRate,
            boolean deviceNeedsNoPostProcessWorkaround,
            int tunnelingAudioSessionId) {
        Format mediaFormatSource = format;
        if (MimeTypes.VIDEO_H265.equals(codecMimeType)) {
            Format baseLayer = HevcBaseLayerFormats.toHevcBaseLayerFormat(format);
            // If derivation fails, the original format is passed to the parent unchanged.
            if (baseLayer != null) {
                mediaFormatSource = baseLayer;
            }
        }
        return super.getMediaFormat(
                mediaFormatSource,
                codecMimeType,
                codecMaxValues,
                codecOperatingRate,
                deviceNeedsNoPostProcessWorkaround,
                tunnelingAudioSessionId);
    }

    /**
     * When fallback applies, reports the capabilities of the HEVC decoder, so the track is not
     * judged by Dolby Vision decoder support alone.
     */
    @Override
    public final int supportsFormat(MediaCodecSelector selector, Format format) throws MediaCodecUtil.DecoderQueryException {
        int baseSupport = super.supportsFormat(selector, format);
        if (!canUseHevcFallback(format)) {
            return baseSupport;
        }
        // Uses non-secure queries, consistent with canUseHevcFallback having already excluded DRM
        // content.
        List<MediaCodecInfo> decoders = super.getDecoderInfos(selector, format, false);
        ArrayList<MediaCodecInfo> hevcDecoders = getHevcDecoderInfos(selector, format, false);
        if (!shouldUseFallbackDecoders(format, decoders, hevcDecoders)) {
            return baseSupport;
        }
        // Index 0 exists because shouldUseFallbackDecoders returns true only when hevcDecoders is
        // non-empty.
        MediaCodecInfo hevcDecoder = hevcDecoders.get(0);
        Format baseLayer = HevcBaseLayerFormats.toHevcBaseLayerFormat(format);
        if (baseLayer == null) {
            return baseSupport;
        }
        // Adaptive support: seamless (16) or not seamless (8).
        int adaptiveSupport = hevcDecoder.isSeamlessAdaptationSupported(baseLayer) ? 16 : 8;
        // Hardware acceleration: supported (64) or not (0).
        int hardwareSupport = hevcDecoder.hardwareAccelerated ? 64 : 0;
        // The adaptive and hardware flags come from the first supporting HEVC decoder, measured
        // against the base layer rather than the Dolby Vision format.
        return RendererCapabilities.create(4, adaptiveSupport, 0, hardwareSupport, 256);
    }
}
