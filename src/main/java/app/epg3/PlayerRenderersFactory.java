/*
 * Customises the ExoPlayer renderer set for a VideoPlayerActivity. The audio hook adds no audio
 * renderers and only clears four audio and subtitle fields on the activity. The text hook installs
 * one OffsetTextRenderer, shifted by the activity's buffered position, and publishes it on the
 * activity. The video hook builds the default video renderers with the activity's codec selector,
 * then lets HevcFallbackRenderer replace entries in the list.
 */
package app.epg3;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.media3.exoplayer.DefaultRenderersFactory;
import androidx.media3.exoplayer.audio.AudioRendererEventListener;
import androidx.media3.exoplayer.audio.AudioSink;
import androidx.media3.exoplayer.mediacodec.MediaCodecSelector;
import androidx.media3.exoplayer.text.OffsetTextRenderer;
import androidx.media3.exoplayer.text.TextOutput;
import androidx.media3.exoplayer.video.VideoRendererEventListener;

import com.albevo.wave_iptv.VideoPlayerActivity;

import java.util.ArrayList;

import decoder.HevcFallbackRenderer;

public final class PlayerRenderersFactory extends DefaultRenderersFactory {
    public final VideoPlayerActivity activity;

    /**
     * The stored activity and the context passed to super are separate parameters, though both are
     * VideoPlayerActivity.
     */
    public PlayerRenderersFactory(VideoPlayerActivity activity, VideoPlayerActivity context) {
        super(context);
        this.activity = activity;
    }

    /** Solo reinicia el estado de audio del player; no agrega renderers de audio. */
    @Override
    public final void buildAudioRenderers(Context context, int extensionRendererMode, MediaCodecSelector selector, boolean enableDecoderFallback, AudioSink sink, Handler handler, AudioRendererEventListener listener, ArrayList renderers) {
        VideoPlayerActivity activity = this.activity;
        activity.audioSinkFlag = false;
        activity.audioOffloadActive = false;
        activity.subtitlesEnabled = false;
        activity.currentFormat = null;
    }

    @Override
    public final void buildTextRenderers(Context context, TextOutput output, Looper looper, int extensionRendererMode, ArrayList renderers) {
        OffsetTextRenderer renderer = new OffsetTextRenderer(output, looper);
        VideoPlayerActivity activity = this.activity;
        // Converts milliseconds to microseconds, so 1500 ms gives an offset of 1,500,000 µs.
        renderer.setSubtitleOffsetUs(activity.bufferedPositionMs * 1000L);
        // Stored on the activity so it can reach the text renderer after the player is built.
        activity.subtitleRenderer = renderer;
        renderers.add(renderer);
    }

    /** Construye los renderers de video con el selector del player y luego aplica el reemplazo de fallback. */
    @Override
    public final void buildVideoRenderers(Context context, int extensionRendererMode, MediaCodecSelector selector, boolean enableDecoderFallback, Handler handler, VideoRendererEventListener listener, long allowedJoiningTimeMs, ArrayList renderers) {
        // The selector built from the activity replaces the one the caller passed in, for both the
        // default build and the replacement.
        MediaCodecSelector videoSelector = VideoPlayerActivity.buildMediaCodecSelector(this.activity);
        // The list size is recorded before super appends, so replaceRenderer knows where the new
        // video renderers begin.
        int size = renderers.size();
        super.buildVideoRenderers(context, extensionRendererMode, videoSelector, enableDecoderFallback, handler, listener, allowedJoiningTimeMs, renderers);
        HevcFallbackRenderer.replaceRenderer(context, getCodecAdapterFactory(), videoSelector, enableDecoderFallback, handler, listener, allowedJoiningTimeMs, size, renderers);
    }
}
