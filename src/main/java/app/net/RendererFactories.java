/*
 * Builds the player's renderers factory from stored settings and device checks, and tests whether
 * audio passthrough is available. createRenderersFactory wires a CustomRenderersFactory to a
 * CodecPreferenceSelector. It then adjusts MediaCodec asynchronous queueing and decoder reuse
 * through reflection helpers, whose failures are swallowed so that a missing setter leaves the
 * library default in place.
 */
package app.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import androidx.media3.decoder.ffmpeg.FfmpegLibrary;
import androidx.media3.exoplayer.DefaultRenderersFactory;
import androidx.media3.exoplayer.audio.AudioCapabilities;
import androidx.media3.exoplayer.audio.AudioSink;
import androidx.media3.exoplayer.mediacodec.MediaCodecSelector;

import com.google.protobuf.ThrowHelper;

import java.lang.reflect.Method;
import java.util.Locale;

import app.epg3.EpgFragmentCallback;

import app.core.PlayerSettings;

import app.player.AudioCapabilitiesCache;

public abstract class RendererFactories {
	
	/**
	 * Encoding codes tested in this order by supportsPassthrough, which stops at the first one the
	 * device supports.
	 */
	public static final int[] passthroughEncodings = {5, 6, 18, 7, 8, 14, 17};
	
	public static void setAsyncQueueing(CustomRenderersFactory factory, boolean enable) {
		// The no-argument force methods are looked up first, and the boolean setter is tried only
		// if they are absent. getMethod finds public methods only, and every other reflection
		// failure ends the call silently.
		String fast = enable
				? "forceEnableMediaCodecAsynchronousQueueing"
				: "forceDisableMediaCodecAsynchronousQueueing";
		try {
			try {
				Method m = DefaultRenderersFactory.class.getMethod(fast);
				m.setAccessible(true);
				m.invoke(factory);
				return;
			} catch (NoSuchMethodException e) {
				try {
					Method m2 = DefaultRenderersFactory.class
							.getMethod("setEnableMediaCodecAsynchronousQueueing", boolean.class);
					m2.setAccessible(true);
					m2.invoke(factory, enable);
				} catch (NoSuchMethodException e2) {
					return;
				}
			}
		} catch (Exception e) {
			return;
		}
	}
	
	public static void disableDecoderReuse(CustomRenderersFactory factory) {
		try {
			Method m = DefaultRenderersFactory.class.getMethod("setEnableDecoderReuse", boolean.class);
			m.setAccessible(true);
			m.invoke(factory, false);
		} catch (Exception e) {
			return;
		}
	}
	
	/**
	 * Matches a build string without regard to case: "MT8696" becomes "mt8696" and matches by its
	 * prefix, while null or empty returns false.
	 */
	public static boolean isMediaTekChip(String s) {
		if (s == null || s.isEmpty()) return false;
		String v = s.toLowerCase(Locale.US);
		return v.contains("mediatek") || v.contains("mtk") || v.startsWith("mt");
	}
	
	public static CustomRenderersFactory createRenderersFactory(
			Context context,
			AudioSink audioSink,
			EpgFragmentCallback epgHolder
	) {
		if (context != null) {
			Context appCtx = context.getApplicationContext();
			if (appCtx != null) {
				context = appCtx;
			}
			
			// FFmpeg extension renderers are turned on only when the library is available. The
			// same mode goes to the constructor, which uses it for audio, and is also set on the
			// factory.
			int extensionRendererMode = FfmpegLibrary.isAvailable()
					? DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON
					: DefaultRenderersFactory.EXTENSION_RENDERER_MODE_OFF;
			
			PlayerSettings holder = PlayerSettings.getInstance(context);
			boolean preferSoftwareAudio = holder.isSoftwareAudioDecoderPreferred();
			SharedPreferences prefs = holder.primary;
			boolean preferSoftwareVideo = holder.isSoftwareVideoDecoderPreferred();
			boolean disableHevcHw = prefs.getBoolean("disable_hevc_hardware_decoders", false);
			
			boolean prefDeinterlace = prefs.getBoolean("force_deinterlace_enabled", false);
			boolean prefMbaff = prefs.getBoolean("mbaff_workaround_enabled", false);
			
			CustomRenderersFactory factory = new CustomRenderersFactory(context, audioSink, extensionRendererMode, epgHolder);
			factory.setExtensionRendererMode(extensionRendererMode);
			factory.setEnableDecoderFallback(true);
			
			try {
				boolean disableReuse = PlayerSettings
						.getInstance(context)
						.primary
						.getBoolean("decoder_reuse_disabled", false);
				if (disableReuse) disableDecoderReuse(factory);
			} catch (Exception ignored) {
			}
			
			// Async queueing settings are applied in order, so later steps win. Force deinterlace
			// disables queueing first. Then media_codec_async_mode, clamped to 0..2 (5 becomes 2),
			// enables it for 1, disables it for 2 and leaves it unchanged for 0. A kirkwood or
			// MediaTek device disables it last.
			if (prefDeinterlace) {
				setAsyncQueueing(factory, false);
			}
			
			int asyncMode = prefs.getInt("media_codec_async_mode", 0);
			if (asyncMode < 0) asyncMode = 0;
			else if (asyncMode > 2) asyncMode = 2;
			
			if (asyncMode == 1) {
				setAsyncQueueing(factory, true);
			} else if (asyncMode == 2) {
				setAsyncQueueing(factory, false);
			}
			
			// The preferences fill the selector's flags by position:
			// disable_hevc_hardware_decoders sets preferSoftwareHevc, an active FFmpeg extension
			// sets disableHevcWhenNoSoftware, and mbaff_workaround_enabled sets preferOmxAvc.
			MediaCodecSelector selector = new CodecPreferenceSelector(
					preferSoftwareAudio,
					preferSoftwareVideo,
					disableHevcHw,
					extensionRendererMode != DefaultRenderersFactory.EXTENSION_RENDERER_MODE_OFF,
					prefMbaff
			);
			factory.setMediaCodecSelector(selector);
			
			boolean kirkwood =
					"kirkwood".equalsIgnoreCase(Build.DEVICE)
					|| "kirkwood".equalsIgnoreCase(Build.HARDWARE)
					|| "kirkwood".equalsIgnoreCase(Build.PRODUCT);
			
			// A match in any of these build fields counts. The SOC fields exist only from API 31,
			// so they are read behind the SDK check.
			boolean mtk =
					isMediaTekChip(Build.MANUFACTURER)
					|| isMediaTekChip(Build.HARDWARE)
					|| isMediaTekChip(Build.BOARD)
					|| isMediaTekChip(Build.DEVICE)
					|| isMediaTekChip(Build.PRODUCT)
					|| (Build.VERSION.SDK_INT >= 31
					&& (isMediaTekChip(Build.SOC_MANUFACTURER)
					|| isMediaTekChip(Build.SOC_MODEL)));
			
			if (kirkwood || mtk) {
				setAsyncQueueing(factory, false);
				disableDecoderReuse(factory);
			}
			
			return factory;
		}
		
		ThrowHelper.throwIllegalArgument("Context must not be null");
		return null;
	}

	public static boolean supportsPassthrough(Context context) {
		if (context == null) {
			return false;
		}
		
		try {
			Context appCtx = context.getApplicationContext();
			Context ctx = appCtx != null ? appCtx : context;
			// The static capabilities field is read after request; a null value, an exception, or
			// no supported encoding all yield false.
			AudioCapabilitiesCache.request(ctx, null, false);
			AudioCapabilities caps = AudioCapabilitiesCache.capabilities;
			if (caps != null) {
				for (int encoding : passthroughEncodings) {
					try {
						if (caps.supportsEncoding(encoding)) {
							return true;
						}
					} catch (Exception ignored) {
					}
				}
			}
		} catch (Exception ignored) {
		}
		
		return false;
	}
}
