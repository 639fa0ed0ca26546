/*
 * Builds ExoPlayer renderers using the player activity's codec selector, with extra recovery
 * steps. Video renderers come from the default factory and are then passed to a fallback helper,
 * along with the index where they start. Audio renderers are attempted up to three times with
 * different sinks and extension modes, and each failed attempt first releases what it added. Text
 * uses a single offset subtitle renderer, which is also stored on the activity.
 */
package app.epg3;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.media3.exoplayer.DefaultRenderersFactory;
import androidx.media3.exoplayer.Renderer;
import androidx.media3.exoplayer.audio.AudioRendererEventListener;
import androidx.media3.exoplayer.audio.AudioSink;
import androidx.media3.exoplayer.mediacodec.MediaCodecSelector;
import androidx.media3.exoplayer.text.OffsetTextRenderer;
import androidx.media3.exoplayer.text.TextOutput;
import androidx.media3.exoplayer.video.VideoRendererEventListener;

import com.albevo.wave_iptv.VideoPlayerActivity;
import decoder.HevcFallbackRenderer;

import java.util.ArrayList;

public final class PlayerFallbackRenderersFactory extends DefaultRenderersFactory {
    public final VideoPlayerActivity activity;

    /**
     * The first argument is kept in the field, and the second is passed to the base factory as its
     * context.
     */
    public PlayerFallbackRenderersFactory(VideoPlayerActivity activity, VideoPlayerActivity context) {
        super(context);
        this.activity = activity;
    }

    @Override
    public final void buildVideoRenderers(Context context, int extensionRendererMode,
                                       MediaCodecSelector mediaCodecSelector,
                                       boolean enableDecoderFallback, Handler eventHandler,
                                       VideoRendererEventListener eventListener,
                                       long allowedVideoJoiningTimeMs,
                                       ArrayList<Renderer> out) {
        // The activity supplies its own codec selector instead of the passed one.
        MediaCodecSelector selector = VideoPlayerActivity.buildMediaCodecSelector(activity);
        // Renderers already in out before this call are left alone. startCount marks where the new
        // ones begin.
        int startCount = out.size();
        super.buildVideoRenderers(context, extensionRendererMode, selector, enableDecoderFallback,
                eventHandler, eventListener, allowedVideoJoiningTimeMs, out);
        // Let the fallback helper adjust the renderers added after startCount.
        HevcFallbackRenderer.replaceRenderer(context, getCodecAdapterFactory(), selector,
                enableDecoderFallback, eventHandler, eventListener, allowedVideoJoiningTimeMs,
                startCount, out);
    }

    @Override
    public final void buildAudioRenderers(Context context, int extensionRendererMode,
                                       MediaCodecSelector mediaCodecSelector,
                                       boolean enableDecoderFallback, AudioSink audioSink,
                                       Handler eventHandler, AudioRendererEventListener eventListener,
                                       ArrayList<Renderer> out) {
        // The passed mediaCodecSelector is ignored here as well, and decoder fallback is always
        // off for audio.
        MediaCodecSelector filtered = VideoPlayerActivity.buildMediaCodecSelector(activity);
        int oldCount = out.size();
        try {
            // First attempt with the activity's own audio sink.
            AudioSink sink = VideoPlayerActivity.createPlayerAudioSink(activity);
            // When menuVisible is true, extension renderers are placed ahead of platform decoders.
            // Otherwise extensions are still enabled but placed after them.
            super.buildAudioRenderers(context, activity.menuVisible ? DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER : DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON, filtered, false, sink,
                    eventHandler, eventListener, out);
        } catch (Exception primaryError) {
            // Drop renderers added by the failed attempt, then retry with the wrapped given sink.
            VideoPlayerActivity.releaseRenderersAbove(activity, out, oldCount);
            primaryError.getMessage();

            try {
                // The second attempt wraps the sink the player passed in and keeps the same
                // extension mode.
                super.buildAudioRenderers(context, activity.menuVisible ? DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER : DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON, filtered, false,
                        activity.createAudioSinkWrapper(audioSink), eventHandler, eventListener, out);
            } catch (Exception defaultSinkError) {
                VideoPlayerActivity.releaseRenderersAbove(activity, out, oldCount);
                defaultSinkError.getMessage();

                // Final attempt with extensions disabled entirely.
                try {
                    // EXTENSION_RENDERER_MODE_OFF builds only platform renderers, here with a sink
                    // newly created by the activity.
                    super.buildAudioRenderers(context, DefaultRenderersFactory.EXTENSION_RENDERER_MODE_OFF, filtered, false,
                            activity.createAudioSink(), eventHandler, eventListener, out);
                } catch (Exception finalError) {
                    // Leave no partially built audio renderers behind.
                    VideoPlayerActivity.releaseRenderersAbove(activity, out, oldCount);
                }
            }
        }
    }

    @Override
    public final void buildTextRenderers(Context context, TextOutput output, Looper outputLooper,
                                      int extensionRendererMode, ArrayList<Renderer> out) {
        OffsetTextRenderer renderer = new OffsetTextRenderer(output, outputLooper);
        // This converts milliseconds to microseconds: a bufferedPositionMs of 2500 gives an offset
        // of 2,500,000 µs.
        renderer.setSubtitleOffsetUs(activity.bufferedPositionMs * 1000L);
        // The renderer is stored on the activity before being added, replacing any renderer from
        // an earlier build.
        activity.subtitleRenderer = renderer;
        out.add(renderer);
    }
}
