/*
 * Customizes how Media3 builds audio and text renderers. Audio renderers use the sink and
 * extension mode stored at construction. When an EPG holder is given, the only text renderer is an
 * OffsetTextRenderer whose subtitle offset comes from the fragment's bitrateSample.
 */
package app.net;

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

import com.albevo.wave_iptv.EpgFragment;

import java.util.ArrayList;

import app.http.BitrateSample;
import app.epg3.EpgFragmentCallback;

public final class CustomRenderersFactory extends DefaultRenderersFactory {
	
	public final AudioSink audioSink;
	public final int extensionRendererMode;
	public final EpgFragmentCallback epgHolder;
	
	public CustomRenderersFactory(
			Context context,
			AudioSink audioSink,
			int extensionRendererMode,
			EpgFragmentCallback epgHolder
	) {
		super(context);
		this.audioSink = audioSink;
		this.extensionRendererMode = extensionRendererMode;
		this.epgHolder = epgHolder;
	}
	
	@Override
	public final void buildAudioRenderers(
			Context context,
			int extensionRendererMode,
			MediaCodecSelector mediaCodecSelector,
			boolean enableDecoderFallback,
			AudioSink audioSink,
			Handler eventHandler,
			AudioRendererEventListener audioRendererEventListener,
			ArrayList<Renderer> out
	) {
		// The configured sink and extension mode override the ones passed in
		AudioSink effectiveSink =
				this.audioSink != null ? this.audioSink : audioSink;
		
		// Only the sink has a null fallback: a null stored sink means Media3's own sink is used,
		// while the stored extension mode is always used.
		super.buildAudioRenderers(
				context,
				this.extensionRendererMode,
				mediaCodecSelector,
				enableDecoderFallback,
				effectiveSink,
				eventHandler,
				audioRendererEventListener,
				out
		);
	}
	
	@Override
	public final void buildTextRenderers(
			Context unused,
			TextOutput output,
			Looper outputLooper,
			int extensionRendererMode,
			ArrayList<Renderer> out
	) {
		if (epgHolder != null) {
			EpgFragment fragment = epgHolder.fragment;
			BitrateSample reflector = fragment.bitrateSample;
			
			// This branch replaces the default text renderers entirely, because it returns before
			// calling super.
			OffsetTextRenderer textRenderer = new OffsetTextRenderer(
					output,
					outputLooper
			);
			// The sample's bitrate value is multiplied by 1000 to give microseconds, so a value of
			// 250 yields an offset of 250000 µs.
			textRenderer.setSubtitleOffsetUs(reflector.bitrate * 1000L);
			// The renderer is stored on the sample object, so code holding that object can reach
			// the renderer after it is built.
			reflector.textRenderer = textRenderer;
			out.add(textRenderer);
			return;
		}
		
		super.buildTextRenderers(
				unused,
				output,
				outputLooper,
				extensionRendererMode,
				out
		);
	}
}
