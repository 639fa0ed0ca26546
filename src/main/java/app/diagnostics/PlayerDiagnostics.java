/*
 * Collects playback statistics for an ExoPlayer and turns them, together with live player and
 * device state, into a multi-section text report. It also offers helpers that format values, build
 * a mailto link and render a QR bitmap. setPlayer moves the shared FormatTrackingListener from the
 * previous player to the new one as an analytics listener. That listener is built with this
 * instance, and the counters and last-seen decoder and format fields are atomic or volatile so
 * buildReport can read them while other threads change them. buildReport fills one FilmDaoImpl
 * field per section, falling back to N/A text; resetStats, releasePlayer and dismissDialog clear
 * state when playback or the dialog ends.
 */
package app.diagnostics;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.display.DisplayManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.Display;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.media3.common.C;
import androidx.media3.common.DeviceInfo;
import androidx.media3.common.Format;
import androidx.media3.common.Tracks;
import androidx.media3.common.VideoSize;
import androidx.media3.common.util.Util;
import androidx.media3.exoplayer.ExoPlayer;

import app.common.media.MediaUtils;
import app.core.DeviceUiUtils;
import app.core.StringUtils;
import app.core.SurfaceSwapProbe;
import androidx.appcompat.app.AlertDialog;
import app.film.FilmDaoImpl;
import app.http.BitrateSample;
import app.player.AudioFormats;

import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.albevo.wavetvplayer.R;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;
import app.util.ArrayUtils;

public final class PlayerDiagnostics {

	/**
	 * Lifetime counters, atomic so they can be incremented and read from different threads; only
	 * resetStats zeroes them, and releasePlayer leaves them untouched.
	 */
	public final AtomicInteger droppedFrames = new AtomicInteger();
	public final AtomicInteger audioUnderruns = new AtomicInteger();
	/**
	 * The tracker follows its own player, so setPlayer and releasePlayer release it only when that
	 * player is the one being detached.
	 */
	public final BitrateEstimator bitrateTracker = new BitrateEstimator();
	/**
	 * Constructed with this instance; setPlayer removes it from the outgoing player before adding
	 * it to the incoming one.
	 */
	public final FormatTrackingListener listener = new FormatTrackingListener(this);

	/**
	 * Starts as "unknown" and resetStats puts that back unless keepDecoders is true; the report
	 * prints N/A only when it is null or empty.
	 */
	@Nullable
	public volatile String videoDecoderName = "unknown";
	/**
	 * C.TIME_UNSET means no init time is known, and the report then leaves out the "(init … ms)"
	 * suffix.
	 */
	public volatile long videoInitTimeMs = C.TIME_UNSET;
	@Nullable
	public volatile Format lastVideoFormat;
	@Nullable
	public volatile String audioDecoderName = "unknown";
	public volatile long audioInitTimeMs = C.TIME_UNSET;
	@Nullable
	public volatile Format lastAudioFormat;
	/**
	 * Dialog that shows the report, if any; dismissDialog drops this reference before it dismisses
	 * the dialog.
	 */
	@Nullable
	public AlertDialog infoDialog;
	/**
	 * Starts negative, which formatBitrate prints as N/A; resetStats restores the same starting
	 * value.
	 */
	public volatile long bandwidthEstimate = -2147483647L;
	/**
	 * Player that currently carries the listener; releasePlayer sets it to null when it releases
	 * this player.
	 */
	public ExoPlayer player;
	/**
	 * 0 means no session is known, and the audio section prints N/A for it.
	 */
	public volatile int audioSessionId = 0;

	/**
	 * True only when the activity is neither finishing nor destroyed.
	 */
	public static boolean isActivityUsable(@NonNull final FragmentActivity activity) {
		if (activity.isFinishing()) {
			return false;
		}
		return !activity.isDestroyed();
	}

	/**
	 * Returns false and changes nothing for null or for the player that is already attached.
	 * Otherwise the listener leaves the previous player, whose bitrate tracking is released if the
	 * tracker was bound to it, and is added to the new player before the field is replaced.
	 */
	public final boolean setPlayer(@Nullable final ExoPlayer player) {
		if (player == null || this.player == player) {
			return false;
		}
		final FormatTrackingListener listener = this.listener;
		final ExoPlayer prev = this.player;
		if (prev != null) {
			// A tracker that is bound to some other player is left running.
			if (bitrateTracker.player == prev) {
				bitrateTracker.release();
			}
			prev.removeAnalyticsListener(listener);
		}
		player.addAnalyticsListener(listener);
		this.player = player;
		return true;
	}

	/**
	 * Releases bitrate tracking and clears the reference before dismissing, so a second call finds
	 * null and only releases again; dismiss runs only while the dialog is still showing.
	 */
	public final void dismissDialog() {
		bitrateTracker.release();
		@Nullable final AlertDialog dialog = infoDialog;
		infoDialog = null;
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	/**
	 * Detaches the given player, or the attached one when the argument is null. The field is
	 * cleared only when the target was the attached player, so releasing some other player keeps
	 * the current attachment.
	 */
	public final void releasePlayer(@Nullable final ExoPlayer current) {
		final ExoPlayer target = current != null ? current : player;
		if (target == null) {
			return;
		}
		if (bitrateTracker.player == target) {
			bitrateTracker.release();
		}
		target.removeAnalyticsListener(listener);
		if (target == player) {
			player = null;
		}
	}

	/**
	 * Lines are joined with '\n' and carry no trailing newline, so callers can append directly
	 * after the last value.
	 */
	public final String describeNetwork(@NonNull final Context context, @NonNull final Locale locale,
		@Nullable final ExoPlayer player) {
		final StringBuilder out = new StringBuilder();
		// getSystemService may return null; only N/A is then written before the bandwidth line.
		final ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null) {
			final Network network = cm.getActiveNetwork();
			final NetworkCapabilities capabilities = network != null ? cm.getNetworkCapabilities(network) : null;
			out.append("Active network: ").append(network != null).append('\n');
			out.append("Transports: ");
			// With no active network or no capabilities, transports print N/A and the link-speed,
			// metered and validated lines are skipped.
			if (capabilities == null) {
				out.append(context.getString(R.string.text_na_uppercase));
			} else {
				final List<String> labels = new ArrayList<>();
				if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
					labels.add("WIFI");
				}
				if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
					labels.add("ETHERNET");
				}
				if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
					labels.add("CELLULAR");
				}
				if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH)) {
					labels.add("BLUETOOTH");
				}
				if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
					labels.add("VPN");
				}
				// A network whose transports are none of the five checked shows UNKNOWN instead of
				// an empty list.
				if (labels.isEmpty()) {
					labels.add("UNKNOWN");
				}
				out.append(TextUtils.join(", ", labels));
			}
			if (capabilities != null) {
				// The platform reports kbps, so the value is multiplied by 1000 as a long; 25000
				// kbps becomes 25,000,000 bps, which is 25.0 in the Mbps format. Zero or unknown
				// speeds skip the line.
				final int downKbps = capabilities.getLinkDownstreamBandwidthKbps();
				if (downKbps > 0) {
					out.append('\n').append("Downlink: ");
					out.append(formatBitrate(context, locale, downKbps * 1_000L));
				}
				final int upKbps = capabilities.getLinkUpstreamBandwidthKbps();
				if (upKbps > 0) {
					out.append('\n').append("Uplink: ");
					out.append(formatBitrate(context, locale, upKbps * 1_000L));
				}
				out.append('\n').append("Metered: ");
				// Metered is printed as the negation of NOT_METERED.
				out.append(!capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED));
				out.append('\n').append("Validated: ");
				out.append(capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED));
			}
		} else {
			out.append(context.getString(R.string.text_na_uppercase));
		}
		out.append('\n').append("Last bandwidth estimate: ");
		out.append(formatBitrate(context, locale, bandwidthEstimate));
		if (player != null) {
			out.append('\n').append("Player loading: ").append(player.isLoading());
		}
		return out.toString();
	}

	/**
	 * Divides by one million as a double and formats the result with the text_mbps_format resource
	 * in the given locale, so 4,500,000 gives 4.5. Zero or negative input, including the starting
	 * bandwidthEstimate, gives N/A.
	 */
	public static String formatBitrate(@NonNull final Context context, @NonNull final Locale locale,
		final long bitsPerSecond) {
		if (bitsPerSecond <= 0) {
			return context.getString(R.string.text_na_uppercase);
		}
		final double mbps = bitsPerSecond / 1_000_000d;
		final String value = String.format(locale, context.getString(R.string.text_mbps_format), mbps);
		return value;
	}

	/**
	 * Prefers "mime (codecs)" and otherwise returns whichever of the two is non-empty; video/avc
	 * with avc1.640028 gives "video/avc (avc1.640028)", and null or empty values for both give
	 * N/A.
	 */
	public static String describeFormat(@NonNull final Context context, @Nullable final Format format) {
		if (format == null) {
			return context.getString(R.string.text_na_uppercase);
		}
		final String mime = format.sampleMimeType != null ? format.sampleMimeType : "";
		final String codecs = format.codecs != null ? format.codecs : "";
		if (!TextUtils.isEmpty(codecs)) {
			if (TextUtils.isEmpty(mime)) {
				return codecs;
			}
			return mime + " (" + codecs + ")";
		}
		if (TextUtils.isEmpty(mime)) {
			return context.getString(R.string.text_na_uppercase);
		}
		return mime;
	}

	@Nullable
	public static Bitmap createQrCode(final PlayerDiagnostics diagnostics, @Nullable final String data) {
		if (TextUtils.isEmpty(data)) {
			return null;
		}
		try {
			final Map<EncodeHintType, Object> hints = new HashMap<>();
			hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
			hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.L);
			hints.put(EncodeHintType.MARGIN, 1);
			final int size = 512;
			final BitMatrix matrix = ArrayUtils.encode(data, size, size, hints);
			final Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
			// Calls matrix.get for every coordinate from 0 to size-1 on both axes, 262,144
			// setPixel calls in all.
			for (int x = 0; x < size; x++) {
				for (int y = 0; y < size; y++) {
					bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
				}
			}
			return bitmap;
		} catch (final Exception e) {
			return null;
		}
	}

	/**
	 * Returns an empty string when there is no recipient. The recipient is URI-encoded with '@'
	 * kept as is; subject and body are form-encoded in UTF-8 and '+' is replaced by %20 so spaces
	 * stay spaces. The body starts with '?' when there is no subject and with '&' after one;
	 * subject "Hi there" with no body gives mailto:x@y?subject=Hi%20there.
	 */
	public static String buildMailtoUri(@Nullable final String to, @Nullable final String subject,
		@Nullable final String body) {
		if (TextUtils.isEmpty(to)) {
			return "";
		}
		final StringBuilder builder = new StringBuilder("mailto:");
		builder.append(Uri.encode(to, "@"));
		boolean hasQuery = false;
		if (!TextUtils.isEmpty(subject)) {
			builder.append("?subject=");
			String encodedSubject = subject;
			if (TextUtils.isEmpty(subject)) {
				encodedSubject = "";
			} else {
				try {
					encodedSubject = URLEncoder.encode(subject, "UTF-8").replace("+", "%20");
				} catch (final UnsupportedEncodingException ignored) {
				}
			}
			builder.append(encodedSubject);
			hasQuery = true;
		}
		if (!TextUtils.isEmpty(body)) {
			builder.append(hasQuery ? '&' : '?');
			builder.append("body=");
			String encodedBody = body;
			if (TextUtils.isEmpty(body)) {
				encodedBody = "";
			} else {
				try {
					encodedBody = URLEncoder.encode(body, "UTF-8").replace("+", "%20");
				} catch (final UnsupportedEncodingException ignored) {
				}
			}
			builder.append(encodedBody);
		}
		return builder.toString();
	}

	/**
	 * Fills the report's fields as follows: deleteHelper holds device and display, droppedFrames
	 * playback state, functions video, filmAdapter audio, groupSyncAdapter stream, cacheManager
	 * extras with every track, groupSyncDao extras with only selected tracks, and deleteStatement
	 * network. Without a player only the device and network sections get real content. redact
	 * hides every URL, and fpsOverride replaces the format frame rate when it is positive and
	 * finite.
	 */
	public static @NonNull FilmDaoImpl buildReport(@NonNull final PlayerDiagnostics diagnostics,
		@NonNull final Context context, @NonNull final Locale locale, @Nullable final ExoPlayer player,
		@Nullable final String url, final boolean redact, @Nullable final Float fpsOverride) {
		final FilmDaoImpl report = new FilmDaoImpl();
		final String NA = context.getString(R.string.text_na_uppercase);
		String displayInfo;
		// Any exception while querying the display leaves displayInfo as "unknown", so display
		// APIs cannot abort the report.
		try {
			final DisplayManager dm = (DisplayManager)context.getSystemService(Context.DISPLAY_SERVICE);
			// Falls back to WindowManager's default display when DisplayManager yields none.
			Display display = dm != null ? dm.getDisplay(Display.DEFAULT_DISPLAY) : null;
			if (display == null) {
				final WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
				display = wm != null ? wm.getDefaultDisplay() : null;
			}
			if (display == null) {
				displayInfo = "unknown";
			} else {
				final StringBuilder sb = new StringBuilder();
				sb.append(display.getName()).append(' ').append(display.getMode().getPhysicalWidth()).append('x')
					.append(display.getMode().getPhysicalHeight()).append('@')
					.append(String.format(Locale.US, "%.3f", display.getMode().getRefreshRate())).append("Hz");
				// Alternative refresh rates exist only from API 31; they are appended
				// comma-separated, for example " alt=50.000,60.000", with no trailing comma.
				if (Build.VERSION.SDK_INT >= 31) {
					final float[] alt = display.getMode().getAlternativeRefreshRates();
					if (alt != null && alt.length > 0) {
						sb.append(" alt=");
						for (int i = 0; i < alt.length; i++) {
							sb.append(String.format(Locale.US, "%.3f", alt[i]));
							if (i < alt.length - 1) {
								sb.append(",");
							}
						}
					}
				}
				displayInfo = sb.toString();
			}
		} catch (final Exception e) {
			displayInfo = "unknown";
		}
		// Every Build string passes through valueOrNotAvailable, so empty values print N/A;
		// Android TV is true only when a PackageManager exists and reports the leanback feature.
		report.deleteHelper = "Manufacturer: " + valueOrNotAvailable(context, android.os.Build.MANUFACTURER) + "\n" + //
			"Model: " + valueOrNotAvailable(context, android.os.Build.MODEL) + "\n" + //
			"Brand: " + valueOrNotAvailable(context, android.os.Build.BRAND) + "\n" + //
			"Device: " + valueOrNotAvailable(context, android.os.Build.DEVICE) + "\n" + //
			"Hardware: " + valueOrNotAvailable(context, android.os.Build.HARDWARE) + "\n" + //
			"Android: " + valueOrNotAvailable(context, android.os.Build.VERSION.RELEASE) + " (API " + Build.VERSION.SDK_INT + ")\n" + //
			"Android TV: " + //
			(context.getPackageManager() != null && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_LEANBACK)) + //
			"\n" +//
			"Locale: " + locale + "\n" + //
			"Display: " + //
			displayInfo + //
			"\n" + //
			"Hot-swap surface reliable: " + SurfaceSwapProbe.isSwapSupported(context) + "\n" + //
			"Avoid auto-framerate switch: " + DeviceUiUtils.INSTANCE.isTclSmartTvProDevice(context);
		// The other sections get N/A, droppedFrames gets the empty-state string, and the network
		// section is built without the player-loading line.
		if (player == null) {
			report.droppedFrames = context.getString(R.string.dialog_diagnostics_empty);
			report.functions = NA;
			report.filmAdapter = NA;
			report.groupSyncAdapter = NA;
			report.cacheManager = NA;
			report.groupSyncDao = NA;
			report.deleteStatement = diagnostics.describeNetwork(context, locale, null);
			return report;
		}
		final StringBuilder core = new StringBuilder();
		core.append("State: ");
		final int state = player.getPlaybackState();
		final String stateString;
		// Unexpected states print with their number instead of failing.
		switch (state) {
			case ExoPlayer.STATE_IDLE :
				stateString = "IDLE";
			break;
			case ExoPlayer.STATE_BUFFERING :
				stateString = "BUFFERING";
			break;
			case ExoPlayer.STATE_READY :
				stateString = "READY";
			break;
			case ExoPlayer.STATE_ENDED :
				stateString = "ENDED";
			break;
			default :
				stateString = "UNKNOWN(" + state + ")";
			break;
		}
		core.append(stateString).append('\n');
		core.append("Is playing: ").append(player.isPlaying()).append('\n');
		core.append("PlayWhenReady: ").append(player.getPlayWhenReady()).append('\n');
		// formatTime prints N/A for unset or negative values, so an unknown duration shows as N/A.
		core.append("Position: ").append(formatTime(context, locale, player.getCurrentPosition())).append(" / ")
			.append(formatTime(context, locale, player.getDuration())).append('\n');
		core.append("Buffered: ").append(formatTime(context, locale, player.getBufferedPosition())).append(" (")
			.append(player.getBufferedPercentage()).append("%)").append('\n');
		core.append("Playback speed: ").append(String.format(locale, "%.2fx", player.getPlaybackParameters().speed))
			.append('\n');
		core.append("Is loading: ").append(player.isLoading()).append('\n');
		core.append("Content live: ").append(player.isCurrentMediaItemLive()).append('\n');
		core.append("Content dynamic: ").append(player.isCurrentMediaItemDynamic()).append('\n');
		core.append("Last video decoder: ").append(valueOrNotAvailable(context, diagnostics.videoDecoderName));
		if (diagnostics.videoInitTimeMs != C.TIME_UNSET) {
			core.append(" (init ").append(diagnostics.videoInitTimeMs).append(" ms)");
		}
		core.append('\n');
		core.append("Last audio decoder: ").append(valueOrNotAvailable(context, diagnostics.audioDecoderName));
		if (diagnostics.audioInitTimeMs != C.TIME_UNSET) {
			core.append(" (init ").append(diagnostics.audioInitTimeMs).append(" ms)");
		}
		core.append('\n');
		core.append("Audio output mode: ").append("PCM").append('\n');
		core.append("Last bandwidth estimate: ").append(formatBitrate(context, locale, diagnostics.bandwidthEstimate));
		report.droppedFrames = core.toString();
		Format videoFormat = null;
		// Prefers the format the player is rendering now and otherwise uses the last one stored on
		// this object.
		final Format playerVideoFormat = player.getVideoFormat();
		if (playerVideoFormat != null) {
			videoFormat = playerVideoFormat;
		} else {
			videoFormat = diagnostics.lastVideoFormat;
		}
		final StringBuilder video = new StringBuilder();
		if (videoFormat != null) {
			video.append("Codec: ").append(PlayerDiagnostics.describeFormat(context, videoFormat)).append('\n');
			video.append("Codec family: ");
			String family;
			if (TextUtils.isEmpty(videoFormat.sampleMimeType)) {
				family = context.getString(R.string.text_na_uppercase);
			} else {
				// Known MIME types map to family names; any other type prints as its raw MIME
				// string.
				switch (videoFormat.sampleMimeType) {
					case "video/avc" :
						family = "H.264 / AVC";
					break;
					case "video/hevc" :
						family = "H.265 / HEVC";
					break;
					case "video/x-vnd.on2.vp8" :
						family = "VP8";
					break;
					case "video/x-vnd.on2.vp9" :
						family = "VP9";
					break;
					case "video/av01" :
						family = "AV1";
					break;
					case "video/mpeg2" :
						family = "MPEG-2";
					break;
					case "video/mp4v-es" :
						family = "MPEG-4";
					break;
					case "video/3gpp" :
						family = "H.263";
					break;
					default :
						family = videoFormat.sampleMimeType;
					break;
				}
			}
			video.append(family).append('\n');
			video.append("Decoder: ").append(valueOrNotAvailable(context, diagnostics.videoDecoderName));
			if (diagnostics.videoInitTimeMs != C.TIME_UNSET) {
				video.append(" (init ").append(diagnostics.videoInitTimeMs).append(" ms)");
			}
			video.append('\n');
			video.append("Resolution: ").append(videoFormat.width).append('x').append(videoFormat.height);
			// The surface size is added only when it is known and differs from the format; format
			// 1920x1080 shown at 1920x800 adds "(surface 1920x800)".
			final VideoSize videoSize = player.getVideoSize();
			if (videoSize.width > 0 && videoSize.height > 0) {
				if (videoSize.width != videoFormat.width || videoSize.height != videoFormat.height) {
					video.append(" (surface ").append(videoSize.width).append('x').append(videoSize.height).append(')');
				}
			}
			video.append('\n');
			// formatTrackBitrate gives the declared bitrate or, failing that, an estimate only if
			// the tracker's sample matches this format.
			video.append(context.getString(R.string.diagnostics_bitrate_label, //
				diagnostics.formatTrackBitrate(context, locale, videoFormat, C.TRACK_TYPE_VIDEO)));
			if (videoFormat.codecs != null) {
				video.append('\n').append("Codecs string: ").append(videoFormat.codecs);
			}
			// Shown only when the ratio is set and not square.
			if (videoFormat.pixelWidthHeightRatio != Format.NO_VALUE && videoFormat.pixelWidthHeightRatio != 1.0f) {
				video.append('\n').append("Pixel ratio: ").append(videoFormat.pixelWidthHeightRatio);
			}
			if (videoFormat.colorInfo != null) {
				video.append('\n').append("Color info: ").append(videoFormat.colorInfo);
			}
			if (videoFormat.drmInitData != null) {
				video.append('\n').append("DRM schemes: ").append(videoFormat.drmInitData.schemeType);
			}
			if (videoFormat.rotationDegrees != Format.NO_VALUE && videoFormat.rotationDegrees != 0) {
				video.append('\n').append("Rotation: ").append(videoFormat.rotationDegrees).append("°");
			}
			// This is shown when either value is set, so the unset one prints as 0.
			if (videoFormat.encoderDelay != 0 || videoFormat.encoderPadding != 0) {
				video.append('\n').append("Encoder delay/padding: ").append(videoFormat.encoderDelay).append('/')
					.append(videoFormat.encoderPadding);
			}
			if (videoFormat.sampleMimeType != null) {
				video.append('\n').append("Sample mime: ").append(videoFormat.sampleMimeType);
			}
		} else {
			video.append(NA);
		}
		float effectiveFps = 0f;
		// The override wins only when it is positive and finite; otherwise the format's declared
		// rate is used.
		if (fpsOverride != null && fpsOverride > 0f && !Float.isNaN(fpsOverride) && !Float.isInfinite(fpsOverride)) {
			effectiveFps = fpsOverride;
		} else if (videoFormat != null) {
			effectiveFps = videoFormat.frameRate;
			// !(x > 0f) is also true for NaN, so a NaN rate falls through to the derived value.
			if (effectiveFps == Format.NO_VALUE || !(effectiveFps > 0f)) {
				// no declared frame rate: derive it from the codec initialization data
				effectiveFps = MediaUtils.getFrameRate(videoFormat.sampleMimeType, videoFormat.initializationData);
				// A derived value that is not positive, NaN included, becomes 0, and the
				// frame-rate line is then omitted.
				if (!(effectiveFps > 0f)) {
					effectiveFps = 0f;
				}
			}
		}
		final String frameRate;
		if (effectiveFps > 0f && !Float.isNaN(effectiveFps) && !Float.isInfinite(effectiveFps)) {
			// Going through Float.toString gives the short decimal text: 23.976f becomes "23.976",
			// which rounds HALF_UP to 23.98. 25.0 becomes 25.00 and strips to "25", and
			// toPlainString keeps 30 from printing as 3E+1.
			BigDecimal bd = new BigDecimal(Float.toString(effectiveFps));
			bd = bd.setScale(2, RoundingMode.HALF_UP);
			// A rate below 0.005 rounds to zero and is replaced by a scale-0 zero, which prints "0
			// fps".
			if (bd.signum() == 0) {
				bd = new BigDecimal(BigInteger.ZERO, 0);
			} else {
				bd = bd.stripTrailingZeros();
			}
			frameRate = bd.toPlainString() + " fps";
		} else {
			frameRate = "";
		}
		if (!TextUtils.isEmpty(frameRate)) {
			video.append('\n').append("Frame rate: ").append(frameRate);
		}
		// With no video format the order is 0, which falls to the unknown label.
		final int fieldOrder = videoFormat == null ? 0
			: MediaUtils.getFieldOrder(videoFormat.sampleMimeType, videoFormat.initializationData);
		final String scanLabel;
		// 1 = progressive, 2 = interlaced, anything else is unknown
		switch (fieldOrder) {
			case 1 :
				scanLabel = context.getString(R.string.diagnostics_scan_type_progressive);
			break;
			case 2 :
				scanLabel = context.getString(R.string.diagnostics_scan_type_interlaced);
			break;
			default :
				scanLabel = context.getString(R.string.diagnostics_scan_type_unknown);
			break;
		}
		video.append('\n').append(context.getString(R.string.diagnostics_scan_type_label, scanLabel));
		// Counters are read at report time and keep growing until resetStats.
		video.append('\n').append("Dropped frames (lifetime): ").append(diagnostics.droppedFrames.get());
		video.append('\n').append("Tunneling enabled: ").append(player.isTunnelingEnabled());
		report.functions = video.toString();
		Format audioFormat = null;
		// Same preference as for video: the live format first, then the last stored audio format.
		final Format playerAudioFormat = player.getAudioFormat();
		if (playerAudioFormat != null) {
			audioFormat = playerAudioFormat;
		} else {
			audioFormat = diagnostics.lastAudioFormat;
		}
		final StringBuilder audio = new StringBuilder();
		if (audioFormat != null) {
			// The codec text comes from AudioFormats, which receives the current tracks along with
			// the format; an empty result prints N/A.
			final String atmosSummary = AudioFormats.describeFormat(context, //
				AudioFormats.resolveAtmosFormat(audioFormat, player.getCurrentTracks()));
			audio.append("Codec: ").append(TextUtils.isEmpty(atmosSummary) ? NA : atmosSummary);
			if (!TextUtils.isEmpty(audioFormat.sampleMimeType)) {
				audio.append('\n').append("Sample mime: ").append(audioFormat.sampleMimeType);
			}
			if (!TextUtils.isEmpty(audioFormat.codecs)) {
				audio.append('\n').append("Codecs string: ").append(audioFormat.codecs);
			}
			if (audioFormat.channelCount != Format.NO_VALUE) {
				audio.append('\n').append("Channels: ");
				// Common counts use localized labels; any other count prints the number followed
				// by the text_canaux string, so 3 gives "3 " plus that text.
				switch (audioFormat.channelCount) {
					case 1 :
						audio.append(context.getString(R.string.text_mono));
					break;
					case 2 :
						audio.append(context.getString(R.string.validation_stereo));
					break;
					case 6 :
						audio.append(context.getString(R.string.text_5_1));
					break;
					case 8 :
						audio.append(context.getString(R.string.text_7_1));
					break;
					default :
						audio.append(audioFormat.channelCount + " " + context.getString(R.string.text_canaux));
					break;
				}
			}
			if (audioFormat.sampleRate != Format.NO_VALUE) {
				audio.append('\n').append("Sample rate: ");
				// A rate that is set but not positive prints N/A; otherwise Hz is divided by 1000
				// as a double, so 48000 gives 48.0 in the kHz format.
				if (audioFormat.sampleRate <= 0) {
					audio.append(context.getString(R.string.text_na_uppercase));
				} else {
					final String rateLabel = String.format(locale, context.getString(R.string.text_khz_format),
						audioFormat.sampleRate / 1_000d);
					audio.append(rateLabel);
				}
			}
			if (audioFormat.pcmEncoding != Format.NO_VALUE) {
				audio.append('\n').append("PCM encoding: ");
				final String encodingLabel;
				// Compressed encodings share this field with the PCM ones; unlisted constants
				// print as ENC(n).
				switch (audioFormat.pcmEncoding) {
					case C.ENCODING_PCM_16BIT :
						encodingLabel = "PCM 16-bit";
					break;
					case C.ENCODING_PCM_24BIT :
						encodingLabel = "PCM 24-bit";
					break;
					case C.ENCODING_PCM_32BIT :
						encodingLabel = "PCM 32-bit";
					break;
					case C.ENCODING_PCM_FLOAT :
						encodingLabel = "PCM Float";
					break;
					case C.ENCODING_AC3 :
						encodingLabel = "AC-3";
					break;
					case C.ENCODING_E_AC3 :
						encodingLabel = "E-AC-3";
					break;
					case C.ENCODING_E_AC3_JOC :
						encodingLabel = "Dolby Atmos (E-AC-3 JOC)";
					break;
					case C.ENCODING_AC4 :
						encodingLabel = "AC-4";
					break;
					case C.ENCODING_DTS :
						encodingLabel = "DTS";
					break;
					case C.ENCODING_DTS_HD :
						encodingLabel = "DTS-HD";
					break;
					case C.ENCODING_DOLBY_TRUEHD :
						encodingLabel = "Dolby TrueHD";
					break;
					default :
						encodingLabel = "ENC(" + audioFormat.pcmEncoding + ")";
					break;
				}
				audio.append(encodingLabel);
			}
			audio.append('\n');
			audio.append(context.getString(R.string.diagnostics_bitrate_label, //
				diagnostics.formatTrackBitrate(context, locale, audioFormat, C.TRACK_TYPE_AUDIO)));
			if (audioFormat.encoderDelay != Format.NO_VALUE || audioFormat.encoderPadding != Format.NO_VALUE) {
				audio.append('\n').append("Encoder delay/padding: ").append(audioFormat.encoderDelay).append('/')
					.append(audioFormat.encoderPadding);
			}
		} else {
			audio.append(NA);
		}
		// The decoder line is written even when no audio format is known, right after the N/A.
		audio.append("\nDecoder: ").append(valueOrNotAvailable(context, diagnostics.audioDecoderName));
		if (diagnostics.audioInitTimeMs != C.TIME_UNSET) {
			audio.append(" (init ").append(diagnostics.audioInitTimeMs).append(" ms)");
		}
		audio.append('\n');
		audio.append("Output mode: ").append("PCM").append('\n');
		// 0 prints N/A; any other id prints as its number.
		audio.append("Audio session: ")
			.append(diagnostics.audioSessionId == 0 ? NA : String.valueOf(diagnostics.audioSessionId)).append('\n');
		audio.append("Passthrough active: ").append("false").append('\n');
		audio.append("Passthrough supported: ").append("false").append('\n');
		audio.append("Passthrough preferred: ").append("false").append('\n');
		audio.append("Audio capabilities: ").append(context.getString(R.string.text_na_uppercase)).append('\n');
		audio.append("Audio underruns: ").append(diagnostics.audioUnderruns.get());
		report.filmAdapter = audio.toString();
		final StringBuilder streamBuilder = new StringBuilder();
		// redact forces the URL to null, so neither the given URL nor the media item URI appears.
		String effectiveUrl = redact ? null : url;
		// When not redacting and no URL was passed, the current media item's URI is used, preceded
		// by the video label and the declared MIME when present.
		if (!redact && TextUtils.isEmpty(effectiveUrl)) {
			final Format currentVideo = player.getVideoFormat();
			if (currentVideo != null && !TextUtils.isEmpty(currentVideo.label)) {
				streamBuilder.append("Label: ").append(currentVideo.label).append('\n');
			}
			if (player.getCurrentMediaItem() != null && player.getCurrentMediaItem().localConfiguration != null && player.getCurrentMediaItem().localConfiguration.uri != null) {
				final String mediaUri = player.getCurrentMediaItem().localConfiguration.uri.toString();
				if (!TextUtils.isEmpty(player.getCurrentMediaItem().localConfiguration.mimeType)) {
					streamBuilder.append("Declared MIME: ").append(player.getCurrentMediaItem().localConfiguration.mimeType).append('\n');
				}
				effectiveUrl = mediaUri;
			}
		}
		if (!redact && !TextUtils.isEmpty(effectiveUrl)) {
			streamBuilder.append("URL: ").append(effectiveUrl);
			// Any exception here leaves only the URL line, without scheme, host and path.
			try {
				final Uri uri = Uri.parse(effectiveUrl);
				if (uri != null) {
					streamBuilder.append('\n').append("Scheme: ") //
						.append(valueOrNotAvailable(context, uri.getScheme()));
					streamBuilder.append('\n').append("Host: ") //
						.append(valueOrNotAvailable(context, uri.getHost()));
					streamBuilder.append('\n').append("Path: ") //
						.append(valueOrNotAvailable(context, uri.getPath()));
				}
			}catch (final Exception ignored) {
			}
		} else {
			streamBuilder.append(NA);
		}
		streamBuilder.append('\n');
		streamBuilder.append("Preferred format: ");
		// Only the exact value "hls" shows HLS; anything else, null included, shows TS.
		streamBuilder.append("hls".equals(StringUtils.getPreferredStreamFormat(context)) ? "HLS" : "TS");
		streamBuilder.append('\n');
		streamBuilder.append("Media duration: ").append(formatTime(context, locale, player.getDuration())).append('\n');
		streamBuilder.append("Current window: ").append(player.getCurrentMediaItemIndex()).append('\n');
		streamBuilder.append("Playing ad: ").append(player.isPlayingAd()).append('\n');
		streamBuilder.append("Seekable: ").append(player.isCurrentMediaItemSeekable());
		// && binds tighter than ||, so the estimate block appears when either current format lacks
		// a positive declared bitrate; it uses the tracker's otherSample, or the unavailable text
		// when that sample is not positive.
		if (videoFormat != null && BitrateEstimator.getBitrate(videoFormat) <= 0L
			|| audioFormat != null && BitrateEstimator.getBitrate(audioFormat) <= 0L) {
			final long tracked = diagnostics.bitrateTracker.otherSample.bitrate;
			final String summary = tracked > 0L
				? context.getString(R.string.diagnostics_bitrate_estimated_value, formatBitrate(context, locale, tracked))
				: context.getString(R.string.diagnostics_bitrate_unavailable);
			streamBuilder.append('\n');
			streamBuilder.append(context.getString(R.string.diagnostics_bitrate_segments_label, summary));
			streamBuilder.append('\n');
			streamBuilder.append(context.getString(R.string.diagnostics_bitrate_segments_note));
		}
		report.groupSyncAdapter = streamBuilder.toString();
		final Tracks tracks = player.getCurrentTracks();
		final StringBuilder extras = new StringBuilder();
		extras.append("Renderer count: ").append(player.getRendererCount()).append('\n');
		// A null Tracks prints a group count of 0.
		extras.append("Track groups: ").append(tracks != null ? tracks.getGroups().size() : 0).append('\n');
		extras.append("Repeat mode: ").append(player.getRepeatMode()).append('\n');
		extras.append("Shuffle enabled: ").append(player.getShuffleModeEnabled()).append('\n');
		extras.append("Volume: ").append(String.format(locale, "%.2f", player.getVolume()));
		final DeviceInfo deviceInfo = player.getDeviceInfo();
		if (deviceInfo != null) {
			extras.append('\n').append("Device info: ");
			extras.append("type=").append(deviceInfo.playbackType);
			extras.append(", minVol=").append(deviceInfo.minVolume);
			extras.append(", maxVol=").append(deviceInfo.maxVolume);
		}
		extras.append('\n').append("Analytics dropped frames: ").append(diagnostics.droppedFrames.get());
		extras.append('\n').append("Audio underruns: ").append(diagnostics.audioUnderruns.get());
		// both track sections start with the same summary header
		final String extrasSummary = extras.toString();
		extras.append('\n').append("Tracks detail:").append('\n');
		if (tracks == null) {
			extras.append(context.getString(R.string.text_na_uppercase));
		} else {
			final StringBuilder trackSummary = new StringBuilder();
			// Each track prints a selection box, its format, its support level and any known size,
			// frame rate, channels and sample rate, for example "  - [X] video/avc (avc1.640028) |
			// support=handled | 1920x1080 @25.00".
			for (int i = 0; i < tracks.getGroups().size(); i++) {
				final Tracks.Group group = tracks.getGroups().get(i);
				final String type = trackTypeName(group.getType());
				trackSummary.append("#").append(i).append(' ').append(type).append(" (").append(group.length)
					.append(" tracks)");
				if (group.isAdaptiveSupported()) {
					trackSummary.append(" [adaptive]");
				}
				trackSummary.append('\n');
				for (int j = 0; j < group.length; j++) {
					final Format trackFormat = group.getTrackFormat(j);
					final int support = group.getTrackSupport(j);
					trackSummary.append("  - ");
					final boolean selected = group.isTrackSelected(j);
					trackSummary.append(selected ? "[X] " : "[ ] ");
					trackSummary.append(describeFormat(context, trackFormat));
					final String supportLabel;
					switch (support) {
						case C.FORMAT_HANDLED :
							supportLabel = "handled";
						break;
						case C.FORMAT_EXCEEDS_CAPABILITIES :
							supportLabel = "exceeds";
						break;
						case C.FORMAT_UNSUPPORTED_DRM :
							supportLabel = "unsupported_drm";
						break;
						case C.FORMAT_UNSUPPORTED_SUBTYPE :
							supportLabel = "unsupported_subtype";
						break;
						case C.FORMAT_UNSUPPORTED_TYPE :
							supportLabel = "unsupported_type";
						break;
						default :
							supportLabel = "unknown(" + support + ")";
						break;
					}
					trackSummary.append(" | support=").append(supportLabel);
					if (trackFormat.width != Format.NO_VALUE && trackFormat.height != Format.NO_VALUE) {
						trackSummary.append(" | ").append(trackFormat.width).append('x').append(trackFormat.height);
					}
					if (trackFormat.frameRate != Format.NO_VALUE && trackFormat.frameRate > 0) {
						trackSummary.append(" @").append(String.format(locale, "%.2f", trackFormat.frameRate));
					}
					if (trackFormat.channelCount != Format.NO_VALUE) {
						trackSummary.append(" | ").append(trackFormat.channelCount).append("ch");
					}
					if (trackFormat.sampleRate != Format.NO_VALUE) {
						trackSummary.append(" | ").append(trackFormat.sampleRate).append("Hz");
					}
					trackSummary.append('\n');
				}
			}
			// trim drops the newline left after the last track.
			extras.append(trackSummary.toString().trim());
		}
		report.cacheManager = extras.toString();
		final StringBuilder selectedSection = new StringBuilder(extrasSummary).append("\nTracks detail:\n");
		final String selectedText;
		if (tracks != null) {
			final StringBuilder selected = new StringBuilder();
			int shown = 0;
			// Each group shows only its first selected track, with "(+n)" for further selected
			// ones.
			for (int i = 0; i < tracks.getGroups().size(); i++) {
				final Tracks.Group group = tracks.getGroups().get(i);
				int selectedIndex = -1;
				int selectedCount = 0;
				for (int j = 0; j < group.length; j++) {
					if (group.isTrackSelected(j)) {
						if (selectedIndex < 0) {
							selectedIndex = j;
						}
						selectedCount++;
					}
				}
				if (selectedIndex < 0) {
					continue; // no selected track in this group
				}
				// Once four groups are shown, the next group with a selection adds an ellipsis and
				// ends the loop, and later groups are not inspected.
				if (shown >= 4) {
					selected.append("\n…");
					break;
				}
				final Format format = group.getTrackFormat(selectedIndex);
				if (selected.length() > 0) {
					selected.append('\n');
				}
				selected.append('#').append(i).append(' ').append(trackTypeName(group.getType())).append(": ")
					.append(describeFormat(context, format));
				if (format.width != Format.NO_VALUE && format.height != Format.NO_VALUE) {
					selected.append(" | ").append(format.width).append('x').append(format.height);
				}
				if (format.frameRate != Format.NO_VALUE && format.frameRate > 0) {
					selected.append(" @").append(String.format(locale, "%.2f", format.frameRate));
				}
				if (format.channelCount != Format.NO_VALUE) {
					selected.append(" | ").append(format.channelCount).append("ch");
				}
				if (format.sampleRate != Format.NO_VALUE) {
					selected.append(" | ").append(format.sampleRate).append("Hz");
				}
				if (selectedCount > 1) {
					selected.append(" (+").append(selectedCount - 1).append(')');
				}
				shown++;
			}
			// When no group has a selected track, the text is N/A.
			selectedText = selected.length() > 0 ? selected.toString()
				: context.getString(R.string.text_na_uppercase);
		} else {
			selectedText = context.getString(R.string.text_na_uppercase);
		}
		report.groupSyncDao = selectedSection.append(selectedText).toString();
		report.deleteStatement = diagnostics.describeNetwork(context, locale, player);
		return report;
	}

	/**
	 * Returns the declared bitrate when it is positive. Otherwise it takes the tracker's video or
	 * audio sample by track type (none for other types), formats that sample's positive bitrate as
	 * an estimate when it matches this format, and returns the unavailable string in every other
	 * case.
	 */
	public final String formatTrackBitrate(@NonNull final Context context, @NonNull final Locale locale,
		@NonNull final Format format, final int trackType) {
		final long declared = BitrateEstimator.getBitrate(format);
		if (declared > 0L) {
			return formatBitrate(context, locale, declared);
		}
		final BitrateEstimator tracker = bitrateTracker;
		final BitrateSample sample;
		if (trackType == C.TRACK_TYPE_VIDEO) {
			sample = tracker.videoSample;
		} else if (trackType == C.TRACK_TYPE_AUDIO) {
			sample = tracker.audioSample;
		} else {
			sample = null;
		}
		// use the observed bitrate only if it belongs to the same (or an equivalent) format
		long estimated;
		if (sample != null && sample.format != null) {
			final Format sampleFormat = (Format)sample.format;
			if (sampleFormat.equals(format)) {
				estimated = sample.bitrate;
			} else if (sampleFormat.id == null || !sampleFormat.id.equals(format.id)
				|| !Objects.equals(sampleFormat.sampleMimeType, format.sampleMimeType)
				|| !Objects.equals(sampleFormat.language, format.language)) {
				estimated = -1L;
			} else if (sampleFormat.width != format.width || sampleFormat.height != format.height
				|| sampleFormat.channelCount != format.channelCount || sampleFormat.sampleRate != format.sampleRate) {
				estimated = -1L;
			} else {
				estimated = sample.bitrate;
			}
		} else {
			estimated = -1L;
		}
		if (estimated > 0L) {
			return context.getString(R.string.diagnostics_bitrate_estimated_value,
				formatBitrate(context, locale, estimated));
		}
		return context.getString(R.string.diagnostics_bitrate_unavailable);
	}

	/**
	 * Maps null and empty strings to N/A; any other string, whitespace included, passes through
	 * unchanged.
	 */
	public static String valueOrNotAvailable(@NonNull final Context context, @Nullable final String value) {
		if (TextUtils.isEmpty(value)) {
			return context.getString(R.string.text_na_uppercase);
		}
		return value;
	}

	/**
	 * Prints N/A for unset or negative times; otherwise Util.getStringForTime gives h:mm:ss or
	 * mm:ss, so 3,725,000 ms gives 1:02:05.
	 */
	public static String formatTime(@NonNull final Context context, @NonNull final Locale locale, final long timeMs) {
		if (timeMs == C.TIME_UNSET || timeMs < 0) {
			return context.getString(R.string.text_na_uppercase);
		}
		final StringBuilder sb = new StringBuilder();
		return Util.getStringForTime(sb, new Formatter(locale), timeMs);
	}

	/**
	 * Always zeroes the counters and clears the last formats, the bandwidth estimate and the
	 * session; decoder names and init times survive only when keepDecoders is true. The attached
	 * player and the bitrate tracker are left as they are.
	 */
	public final void resetStats(final boolean keepDecoders) {
		droppedFrames.set(0);
		audioUnderruns.set(0);
		if (!keepDecoders) {
			videoDecoderName = "unknown";
			videoInitTimeMs = C.TIME_UNSET;
			audioDecoderName = "unknown";
			audioInitTimeMs = C.TIME_UNSET;
		}
		lastVideoFormat = null;
		lastAudioFormat = null;
		bandwidthEstimate = -2147483647L;
		audioSessionId = 0;
	}

	/**
	 * Unlisted track types map to OTHER.
	 */
	public static String trackTypeName(final int type) {
		switch (type) {
			case C.TRACK_TYPE_AUDIO :
				return "AUDIO";
			case C.TRACK_TYPE_VIDEO :
				return "VIDEO";
			case C.TRACK_TYPE_TEXT :
				return "TEXT";
			case C.TRACK_TYPE_METADATA :
				return "METADATA";
			case C.TRACK_TYPE_CAMERA_MOTION :
				return "CAM_MOTION";
			default :
				return "OTHER";
		}
	}
}
