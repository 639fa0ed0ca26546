/*
 * Gathers unrelated static helpers: HTTP status-line and TLS-version parsing, JSON and numeric-ID
 * parsing, building scrobble events and trimming stored sync entries, a single-choice dialog,
 * starting and stopping the recording service, little-endian byte packing, sRGB color math,
 * argument checks, digest selection, icon resource lookup, and WorkManager construction. The
 * helpers keep no fields of their own and need no call order. A few build on each other:
 * interpolateColor uses the two sRGB conversions, buildScrobbleEvent uses isScrobbleEndpoint,
 * extractSeriesTmdbId uses parseFirstValidId, and createDigestFromParams uses createDigest. The
 * class is abstract and declares two string/byte conversion methods that subclasses must supply.
 */
package app.wave.util;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.View;

import androidx.datastore.preferences.protobuf.InvalidProtocolBufferException;
import androidx.recyclerview.widget.ThrowHelpers;
import androidx.work.impl.WorkDatabase;
import androidx.work.impl.model.WorkSpec;

import app.callbacks2.ShowHandler;
import app.core.AppUtils;
import app.core.NavigatorAppearance;
import app.core.RestartHelper;
import app.core.UpdateSourceTracker;
import androidx.work.impl.model.WorkGenerationalId;
import app.dispatch.MultiTypeAdapter;
import androidx.work.impl.CleanupCallback;
import app.epg3.DialogCloseClickListener;
import app.filter.ConfirmDialogListener;
import app.privavia.sync.PrivaViaOutboxWorker;
import app.privavia.sync.PrivaViaRepository;
import app.privavia.sync.MediaId;
import app.privavia.sync.PendingChange;
import app.onboarding.callbacks.LatencyCache;
import app.playback.FocusRestorer;
import app.playback.MediaUtils;
import app.playback.OptionsCallback;
import androidx.work.impl.utils.taskexecutor.SerialExecutor;
import app.recording.RecordingUtils;
import app.sports.DismissDispatcher;
import ui.DialogUtils;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import com.google.protobuf.ThrowHelper;
import com.albevo.wave_iptv.privavia.persistence.PrivaViaSnapshotEntity;
import com.albevo.wave_iptv.services.RecordingForegroundService;
import com.albevo.wavetvplayer.R;

import androidx.core.content.ContextCompat;
import compat.ResourceCompat;

import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.ExtendedDigest;

import org.bouncycastle.crypto.digests.SHAKEDigest;
import org.bouncycastle.crypto.digests.SHA256Digest;

import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;

import cryptoparams.DigestParams;
import org.bouncycastle.crypto.digests.ShortenedDigest;

import database.DatabaseBuilder;

import okhttp3.Protocol;
import okhttp3.TlsVersion;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.RoundingMode;
import java.net.ProtocolException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import json.ValueChecks;

import kotlin.Result;
import kotlin.ResultKt;

import androidx.work.impl.Migration_11_12;
import androidx.work.impl.Migration_12_13;
import androidx.work.impl.Migration_15_16;
import androidx.work.impl.Migration_16_17;
import androidx.work.impl.Migration_1_2;
import androidx.work.impl.Migration_3_4;
import androidx.work.impl.Migration_4_5;
import androidx.work.impl.Migration_6_7;
import androidx.work.impl.Migration_7_8;
import androidx.work.impl.Migration_8_9;
import androidx.work.impl.Processor;
import androidx.work.impl.RescheduleMigration;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.WorkManagerImplExtKt;
import androidx.work.impl.WorkMigration9To10;

import org.json.JSONObject;

import sqlite.OpenHelperFactory;

import stalker.StalkerCallbackHandler;

import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import androidx.work.impl.constraints.trackers.Trackers;

import v4.JsonUtil;

import androidx.work.Clock;
import androidx.work.Configuration;

/**
 * Abstract only because of decodeString and encodeInto; every other member is static and is called
 * without an instance.
 */
public abstract class WaveUtils {

	public WaveUtils() {
	}

	/**
	 * Requires both the content scheme and the MediaStore authority, so a file URI or another
	 * provider's content URI returns false, and a null URI returns false without throwing.
	 */
	public static boolean isMediaStoreUri(Uri uri) {
		return uri != null && ContentResolver.SCHEME_CONTENT.equals(uri.getScheme()) && MediaStore.AUTHORITY.equals(uri.getAuthority());
	}

	/**
	 * Accepts "HTTP/1.0 ", "HTTP/1.1 " and "ICY " prefixes. For example, "HTTP/1.1 200 OK" gives
	 * HTTP_1_1, code 200 and message "OK"; "ICY 200 OK" gives HTTP_1_0 with the code starting at
	 * index 4. Every malformed case throws ProtocolException carrying the whole line.
	 */
	public static ConfirmDialogListener parseHttpStatusLine(String statusLine) throws ProtocolException {
		Protocol protocol;
		int codeStart;
		// H T T P / 1 . x status-code reason-phrase
		if (statusLine.startsWith("HTTP/1.")) {
			// Index 8 must be the space after the minor version, so "HTTP/1.10 200" is rejected
			// here rather than read as a version.
			if (statusLine.length() < 9 || statusLine.charAt(8) != ' ') {  // `HTTP/1.x `
				throw new ProtocolException("Unexpected status line: " + statusLine);
			}
			// Only '0' and '1' map to a protocol; any other character, digit or not, falls to the
			// default branch and throws.
			int httpMinorVersion = statusLine.charAt(7) - '0';
			codeStart = 9;
			protocol = switch (httpMinorVersion) {
				case 0 -> Protocol.HTTP_1_0;
				case 1 -> Protocol.HTTP_1_1;
				default -> throw new ProtocolException("Unexpected status line: " + statusLine);
			};
		} else if (statusLine.startsWith("ICY ")) {
			// The minor version is inferred to be 0.
			protocol = Protocol.HTTP_1_0;
			codeStart = 4;
		} else {
			throw new ProtocolException("Unexpected status line: " + statusLine);
		}

		// Parse the three-digit status code.
		if (statusLine.length() < codeStart + 3) {
			// Guards the substring below, so "HTTP/1.1 20" fails with a ProtocolException rather
			// than StringIndexOutOfBoundsException.
			throw new ProtocolException("Unexpected status line: " + statusLine);
		}

		int code;
		try {
			code = Integer.parseInt(statusLine.substring(codeStart, codeStart + 3));
		} catch (NumberFormatException e) {
			throw new ProtocolException("Unexpected status line: " + statusLine);
		}

		// Parse the (optional) reason phrase.
		String message;
		// A line that ends right after the code, such as "HTTP/1.1 204", is valid and yields an
		// empty message; any extra text must be separated from the code by a space.
		if (statusLine.length() > codeStart + 3) {
			if (statusLine.charAt(codeStart + 3) != ' ') {
				throw new ProtocolException("Unexpected status line: " + statusLine);
			}
			message = statusLine.substring(codeStart + 4);
		} else {
			message = "";
		}

		return new ConfirmDialogListener(protocol, code, message, 14);
	}

	/**
	 * Null, malformed or non-object input all produce a fresh empty JSONObject, so callers can use
	 * opt* lookups without a null check.
	 */
	public static JSONObject parseJsonOrEmpty(String body) {
		try {
			return new JSONObject(body);
		} catch (Exception ignored) {
			return new JSONObject();
		}
	}

	/**
	 * Reads two counters stored under the key's describe() text. Missing counters default to 0, so
	 * a fresh key counts as reconciled. Only when reconciled has caught up with delivered does the
	 * stored "/sync/playback" snapshot's generation get passed on; otherwise 0 is passed.
	 */
	public static void reconcilePlaybackSync(PrivaViaRepository repository, LatencyCache key) {
		android.content.SharedPreferences prefs = repository.prefs;
		long delivered = prefs.getLong(key.describe() + ":delivered", 0L);
		long reconciled = prefs.getLong(key.describe() + ":reconciled", 0L);
		long generation = 0L;
		if (reconciled >= delivered) {
			PrivaViaSnapshotEntity entry = repository.getDao().findSnapshotEntry(key.maxSize, key.currentSize, (String) key.store, "/sync/playback");
			if (entry != null) {
				generation = entry.generation;
			}
		}
		// The cutoff is now minus 2,592,000,000 ms, which is 30 days (30 × 24 × 3600 × 1000).
		repository.getDao().trimEntries(key.maxSize, key.currentSize, generation, System.currentTimeMillis() - 2592000000L, (String) key.store);
	}

	/**
	 * Returns the TMDB id only when the bundle's user, playlist and series values all match the
	 * arguments. The defaults Long.MIN_VALUE and -1 make a missing key fail the match, and because
	 * streamId must be positive, -1 can never match.
	 */
	public static String extractSeriesTmdbId(android.content.Intent intent, long scope, long playlistId, int streamId) {
		android.os.Bundle bundle = intent != null ? intent.getBundleExtra("com.albevo.wave_iptv.extra.SERIES_PLAYBACK_METADATA") : null;
		if (bundle == null || streamId <= 0) { return null; }
		if (bundle.getLong("user", Long.MIN_VALUE) != scope
			|| bundle.getLong("playlist", Long.MIN_VALUE) != playlistId
			|| bundle.getInt("series", -1) != streamId) {
			return null;
		}
		return parseFirstValidId(bundle.getString("tmdb"));
	}

	/**
	 * Returns null without showing anything when options is empty or any required view is missing
	 * from the layout. Otherwise it shows the dialog and returns it.
	 */
	public static Dialog showSingleChoiceDialog(Context context, int titleRes, List options, int selectedIndex, OptionsCallback listener) {
		if (options.isEmpty()) { return null; }
		Dialog dialog = new Dialog(DialogUtils.createThemedDialog(0, context));
		dialog.setContentView(R.layout.dialog_single_choice_list);

		android.widget.TextView tvTitle = dialog.findViewById(R.id.tvDialogTitle);
		android.widget.TextView tvSubtitle = dialog.findViewById(R.id.tvDialogSubtitle);
		androidx.recyclerview.widget.RecyclerView recyclerView = dialog.findViewById(R.id.rvChoices);
		android.widget.Button btnOk = dialog.findViewById(R.id.btnOk);

		if (tvTitle == null || tvSubtitle == null || recyclerView == null || btnOk == null) {
			dialog.dismiss();
			return null;
		}

		int textSizeId = AppUtils.getTextSizeId(context);
		tvTitle.setText(titleRes);
		tvSubtitle.setText("");
		AppUtils.applyScaledTextSize(tvTitle, textSizeId, 2);
		AppUtils.applyScaledTextSize(tvSubtitle, textSizeId, 3);

		// Copies the options into an unmodifiable snapshot, so later changes to the caller's list
		// do not reach the adapter.
		List items = Collections.unmodifiableList(new ArrayList<>(options));
		recyclerView.setLayoutManager(app.util.AppUtils.newFocusLayoutManager());
		MultiTypeAdapter adapter = new MultiTypeAdapter(dialog, items, listener);
		recyclerView.setAdapter(adapter);

		// Die Liste passt sich der Anzahl der Einträge an, höchstens 420dp bzw. 52% der Bildschirmhöhe
		int itemCount = items.size();
		// Each row is counted as 64dp. The list gets at least one row's height, and at most 420dp
		// or 52% of the screen height, whichever is smaller. Example at density 2 on a 1080px-tall
		// screen: rows are 128px, the cap is min(840, 562) = 562px, so 3 items give 384px and 10
		// items give 562px.
		int itemH = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 64, context.getResources().getDisplayMetrics()));

		int maxH = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 420, context.getResources().getDisplayMetrics()));
		maxH = Math.min(maxH, Math.round(context.getResources().getDisplayMetrics().heightPixels * 0.52f));

		int contentH = itemCount * itemH;
		final int targetListHeight = Math.min(maxH, Math.max(itemH, contentH));

		android.view.ViewGroup.LayoutParams lp = recyclerView.getLayoutParams();
		// Height is only changed when the RecyclerView already has layout params; without them the
		// layout's own height stays.
		if (lp != null && lp.height != targetListHeight) {
			lp.height = targetListHeight;
			recyclerView.setLayoutParams(lp);
		}
		// Overscroll effects show only when the rows do not fit, that is, when the list can
		// actually scroll.
		recyclerView.setOverScrollMode(contentH > targetListHeight ? View.OVER_SCROLL_IF_CONTENT_SCROLLS : View.OVER_SCROLL_NEVER);

		btnOk.setOnClickListener(new DialogCloseClickListener(dialog, 3));

		android.view.View actualSurface = dialog.findViewById(R.id.dialogSurface);
		// The surface's parent and the list are made non-focusable but allow focus after their
		// descendants, so D-pad focus lands on child rows and the button, not on the containers.
		if (actualSurface != null && actualSurface.getParent() instanceof android.view.ViewGroup) {
			android.view.ViewGroup surfaceParent = (android.view.ViewGroup) actualSurface.getParent();
			surfaceParent.setFocusableInTouchMode(false);
			surfaceParent.setFocusable(false);
			surfaceParent.setDescendantFocusability(android.view.ViewGroup.FOCUS_AFTER_DESCENDANTS);
		}


		recyclerView.setFocusableInTouchMode(false);
		recyclerView.setFocusable(false);
		recyclerView.setDescendantFocusability(android.view.ViewGroup.FOCUS_AFTER_DESCENDANTS);

		// Primär-Fokus auf OK-Button forcieren
		btnOk.setFocusableInTouchMode(true);

		// One FocusRestorer instance is shared by the show handler and the dismiss dispatcher
		// below, which both receive the same selectedIndex and views.
		FocusRestorer requestFocus = new FocusRestorer(dialog, recyclerView, btnOk, selectedIndex);

		DialogUtils.setupDialogWithListener(dialog, new ShowHandler(tvTitle, requestFocus, 14), true);
		DialogUtils.setDismissCallback(dialog, new DismissDispatcher(requestFocus, listener, 16));

		dialog.show();
		return dialog;
	}

	/**
	 * While an update restore is running or a restart is pending, the start is handed to
	 * RecordingUtils.scheduleStartNow instead of starting the service directly. Otherwise the
	 * service is started as a foreground service with the recording id as an extra.
	 */
	public static void startRecordingService(Context context, long itemId) {
		if (UpdateSourceTracker.isRestoring() || RestartHelper.isRestartRequired(context)) {
			RecordingUtils.scheduleStartNow(context, itemId);
			return;
		}
		Intent intent = new Intent(context, RecordingForegroundService.class);
		intent.setAction("com.albevo.wave_iptv.action.START_RECORDING_SERVICE");
		intent.putExtra("extra_recording_id", itemId);
		ContextCompat.startForegroundService(context, intent);
	}

	/**
	 * Follows the same deferral rule as startRecordingService, but uses plain startService, and
	 * anything thrown by that call is caught and dropped.
	 */
	public static void stopRecordingService(Context context, long itemId) {
		if (UpdateSourceTracker.isRestoring() || RestartHelper.isRestartRequired(context)) {
			RecordingUtils.scheduleStopNow(context, itemId);
			return;
		}
		Intent intent = new Intent(context, RecordingForegroundService.class);
		intent.setAction("com.albevo.wave_iptv.action.STOP_RECORDING_SERVICE");
		intent.putExtra("extra_recording_id", itemId);
		try {
			context.startService(intent);
		} catch (Throwable tr) {
		}
	}

	/**
	 * Writes num into bytes[value..value+7], least significant byte first. For 0x0102030405060708
	 * the bytes are 08 07 06 05 04 03 02 01. The byte cast keeps only the low 8 bits, so the
	 * signed shift gives the same result as >>>.
	 */
	public static void writeLongLE(byte[] bytes, int value, long num) {
		bytes[value] = (byte) (num);
		bytes[value + 1] = (byte) (num >> 8);
		bytes[value + 2] = (byte) (num >> 16);
		bytes[value + 3] = (byte) (num >> 24);
		bytes[value + 4] = (byte) (num >> 32);
		bytes[value + 5] = (byte) (num >> 40);
		bytes[value + 6] = (byte) (num >> 48);
		bytes[value + 7] = (byte) (num >> 56);
	}

	/**
	 * Standard sRGB decoding for a channel in 0..1: a linear segment up to 0.04045, then the 2.4
	 * power curve. For example, 0.5 maps to about 0.214.
	 */
	public static float srgbToLinear(float channel) {
		return channel <= 0.04045f ? channel / 12.92f : (float) Math.pow((channel + 0.055f) / 1.055f, 2.4f);
	}

	/**
	 * Here num is the value and value is the start offset; it writes four bytes, lowest first, so
	 * 0x12345678 becomes 78 56 34 12.
	 */
	public static void writeIntLE(byte[] bytes, int num, int value) {
		bytes[value] = (byte) num;
		bytes[value + 1] = (byte) (num >>> 8);
		bytes[value + 2] = (byte) (num >>> 16);
		bytes[value + 3] = (byte) (num >>> 24);
	}

	/**
	 * Inverse of srgbToLinear, with the linear segment below 0.0031308; 0.214 maps back to about
	 * 0.5.
	 */
	public static float linearToSrgb(float channel) {
		return (channel <= 0.0031308f ? channel * 12.92f : (float) (Math.pow(channel, 1.0f / 2.4f) * 1.055f - 0.055f));
	}

	/**
	 * Reverses writeIntLE. Each byte is masked with 0xff before shifting so that sign extension of
	 * bytes of 0x80 or more does not set high bits.
	 */
	public static int readIntLE(int value, byte[] bytes) {
		return (bytes[value] & 0xff) | ((bytes[value + 1] & 0xff) << 8) | ((bytes[value + 2] & 0xff) << 16) | ((bytes[value + 3] & 0xff) << 24);
	}

	/**
	 * The four scrobble paths must match exactly, while any path beginning with "/sync/watched"
	 * matches. A null path returns false.
	 */
	public static boolean isScrobbleEndpoint(String path) {
		return "/scrobble/start".equals(path)
			|| "/scrobble/pause".equals(path)
			|| "/scrobble/stop".equals(path)
			|| "/scrobble/clear".equals(path)
			|| (path != null && path.startsWith("/sync/watched"));
	}

	/**
	 * Wraps the view's current background in a StateListDrawable and uses the navigator highlight
	 * for focused or activated states. Padding is saved first and restored last because replacing
	 * a background can reset a view's padding.
	 */
	public static void applyFocusStateBackground(View view) {
		int startPadding = view.getPaddingStart();
		int topPadding = view.getPaddingTop();
		int endPadding = view.getPaddingEnd();
		int bottomPadding = view.getPaddingBottom();

		Drawable background = view.getBackground();
		// A view with no background gets a transparent ColorDrawable, so the unfocused states
		// still have a drawable.
		if (background == null) { background = new ColorDrawable(0); }
		Drawable focused = NavigatorAppearance.createItemBackground(view.getContext());

		view.setBackground(null);
		android.graphics.drawable.StateListDrawable drawable = new android.graphics.drawable.StateListDrawable();
		// States are matched in the order added, so a disabled view keeps its plain background
		// even when focused; the wildcard entry must stay last.
		drawable.addState(new int[]{-android.R.attr.state_enabled}, background);
		drawable.addState(new int[]{android.R.attr.state_focused}, focused);
		drawable.addState(new int[]{android.R.attr.state_activated}, focused);
		drawable.addState(android.util.StateSet.WILD_CARD, background);
		view.setBackground(drawable);

		view.setPaddingRelative(startPadding, topPadding, endPadding, bottomPadding);
	}

	/**
	 * When the condition is false, the message is passed to ThrowHelper.throwIllegalArgument.
	 */
	public static void checkArgument(boolean condition, String message) {
		if (!condition) {
			ThrowHelper.throwIllegalArgument(message);
		}
	}

	/**
	 * Zero passes; only negative values reach the helper.
	 */
	public static void checkNotNegative(int i) {
		if (i < 0) {
			ThrowHelper.throwIllegalArgumentEmpty();
		}
	}

	/**
	 * A non-null reference returns at once; null passes the message to
	 * ThrowHelpers.throwNullPointer.
	 */
	public static void checkNotNull(Object reference, String message) {
		if (reference != null) {
			return;
		}
		ThrowHelpers.throwNullPointer(message);
	}

	/**
	 * Adds in long arithmetic and checks whether narrowing back to int changes the value. For
	 * example, Integer.MAX_VALUE + 1 gives 2147483648L, which narrows to -2147483648, so the
	 * method throws ArithmeticException.
	 */
	public static int checkedAdd2(int a, int b) {
		long result = (long) a + b;
		int sum = (int) result;
		if (((long) sum) == result) { return sum; }
		throw new ArithmeticException("overflow: checkedAdd(" + a + ", " + b + ")");
	}

	/**
	 * The media types must be equal. A season or episode set on the existing key must equal the
	 * incoming one, while a null season or episode on the existing key accepts any incoming value.
	 */
	public static boolean canMergeScrobbleKeys(MediaId existingKey, MediaId incoming) {
		if (!existingKey.mediaType.equals(incoming.mediaType)) { return false; }
		if (existingKey.season != null && !existingKey.season.equals(incoming.season)) { return false; }
		if (existingKey.episode != null && !existingKey.episode.equals(incoming.episode)) { return false; }
		// Builds a copy of the existing key that takes the incoming season and episode and -1 for
		// the last two fields, so JsonUtil.canMerge compares the remaining identifiers against the
		// incoming key.
		MediaId loose = new MediaId(existingKey.mediaType, existingKey.tmdbId, existingKey.imdbId, incoming.season, incoming.episode, -1L, -1L);
		return JsonUtil.canMerge(loose, incoming);
	}

	/**
	 * Selects SHA-256 or SHAKE256 by OID and returns null for any other OID. For example, SHA-256
	 * with length 32 is returned unwrapped, while length 16 comes back as a ShortenedDigest.
	 */
	public static Digest createDigest(int length, ASN1ObjectIdentifier oid) {
		ExtendedDigest digest;
		if (oid.equals(NISTObjectIdentifiers.id_sha256)) {
			digest = new SHA256Digest();
		} else if (oid.equals(NISTObjectIdentifiers.id_shake256_len)) {
			digest = new SHAKEDigest(256);
		} else {
			com.google.firebase.appcheck.internal.a_2.k(oid, "unrecognized digest OID: ");
			return null;
		}
		// An extendable digest is always wrapped in ShortenedDigest. A fixed-length one is wrapped
		// only when its size differs from length.
		if (!NISTObjectIdentifiers.id_shake256_len.equals(oid) && digest.getDigestSize() == length) { return digest; }
		return new ShortenedDigest(digest, length);
	}

	/**
	 * Builds the WorkManager instance from the given configuration. Its task executor wraps the
	 * configuration's executor, and the serial executor runs database queries.
	 */
	public static final WorkManagerImpl createWorkManagerImpl(Context context, Configuration previous) {
		WorkManagerTaskExecutor executorHolder = new WorkManagerTaskExecutor(previous.getTaskExecutor());
		Context applicationContext = context.getApplicationContext();
		SerialExecutor schedulers = executorHolder.getSerialTaskExecutor();
		Clock clock = previous.getClock();
		DatabaseBuilder databaseBuilder;
		// When the test-configuration boolean resource is true, the builder gets no database name
		// and is allowed to query on the main thread. Otherwise it uses the named database file
		// and a custom open-helper factory.
		if (context.getResources().getBoolean(R.bool.workmanager_test_configuration)) {
			databaseBuilder = new DatabaseBuilder(applicationContext, WorkDatabase.class, null);
			databaseBuilder.allowMainThreadQueries = true;
		} else {
			databaseBuilder = new DatabaseBuilder(applicationContext, WorkDatabase.class, "androidx.work.workdb");
			databaseBuilder.openHelperFactory = new OpenHelperFactory(applicationContext);
		}
		databaseBuilder.queryExecutor = schedulers;
		databaseBuilder.callbacks.add(new CleanupCallback(clock));
		// Migrations are registered step by step; three of the steps are RescheduleMigration
		// instances that take the application context and the from/to versions.
		databaseBuilder.addMigrations(Migration_1_2.INSTANCE);
		databaseBuilder.addMigrations(new RescheduleMigration(applicationContext, 2, 3));
		databaseBuilder.addMigrations(Migration_3_4.INSTANCE);
		databaseBuilder.addMigrations(Migration_4_5.INSTANCE);
		databaseBuilder.addMigrations(new RescheduleMigration(applicationContext, 5, 6));
		databaseBuilder.addMigrations(Migration_6_7.INSTANCE);
		databaseBuilder.addMigrations(Migration_7_8.INSTANCE);
		databaseBuilder.addMigrations(Migration_8_9.INSTANCE);
		databaseBuilder.addMigrations(new WorkMigration9To10(applicationContext));
		databaseBuilder.addMigrations(new RescheduleMigration(applicationContext, 10, 11));
		databaseBuilder.addMigrations(Migration_11_12.INSTANCE);
		databaseBuilder.addMigrations(Migration_12_13.INSTANCE);
		databaseBuilder.addMigrations(Migration_15_16.INSTANCE);
		databaseBuilder.addMigrations(Migration_16_17.INSTANCE);
		databaseBuilder.requireMigration = false;
		databaseBuilder.destructiveFallback = true;
		WorkDatabase workDatabase = (WorkDatabase) databaseBuilder.build();
		// The Trackers and Processor are built on the application context, and the same executor,
		// configuration and database go to all of them and to createWorkManager.
		Trackers configurationHelper = new Trackers(Objects.requireNonNull(context.getApplicationContext()), executorHolder);
		Processor trackersDatabase = new Processor(context.getApplicationContext(), previous, executorHolder, workDatabase);
		return WorkManagerImplExtKt.createWorkManager(context, previous, executorHolder, workDatabase, configurationHelper, trackersDatabase);
	}

	/**
	 * Integer division rounded toward positive infinity. The mode is fixed to CEILING, so the
	 * quotient is raised by one only when there is a remainder and a and b share a sign. For
	 * example, 7/2 gives div 3, rem 1 and signum +1, so the result is 4. For -7/2, div is -3, rem
	 * is -1 and signum is -1, so the result stays -3.
	 */
	public static int divideRoundingCeiling(int a, int b) {
		RoundingMode mode = RoundingMode.CEILING;
		Objects.requireNonNull(mode);
		if (b == 0) {
			throw new ArithmeticException("/ by zero");
		}
		int div = a / b;
		int rem = a - (b * div);
		if (rem == 0) { return div; }
		// XOR of the operands has its sign bit set exactly when their signs differ; the shift
		// turns that into -1 or 0, and OR 1 turns it into -1 or +1.
		int signBits = (a ^ b) >> 31;
		int signum = signBits | 1;
		boolean increment = switch (mode) {
			case UNNECESSARY -> {
				MediaUtils.checkRoundingNecessary(rem == 0);
				yield false;
			}
			case DOWN -> false;
			case UP -> true;
			case CEILING -> signum > 0;
			case FLOOR -> signum < 0;
			case HALF_EVEN, HALF_DOWN, HALF_UP -> {
				int absRem = Math.abs(rem);
				int cmpRemToHalfDivisor = absRem - (Math.abs(b) - absRem);
				if (cmpRemToHalfDivisor == 0) {
					yield false;
				}
				yield cmpRemToHalfDivisor > 0;
			}
			default -> {
				StalkerCallbackHandler.preventInstantiation();
				yield false;
			}
		};
		if (!increment) { return div; }
		return div + signum;
	}

	/**
	 * Blends in linear light rather than on raw sRGB bytes, while alpha is blended directly. Equal
	 * colors are returned as is without conversion.
	 */
	public static int interpolateColor(float fraction, int startColor, int endColor) {
		if (startColor == endColor) { return startColor; }

		// Masking with 0xff after the shift keeps the alpha of colors with the top bit set, such
		// as 0xFF000000, in the 0..255 range.
		float startA = ((startColor >> 24) & 0xff) / 255f;
		float startR = srgbToLinear(((startColor >> 16) & 0xff) / 255f);
		float startG = srgbToLinear(((startColor >> 8) & 0xff) / 255f);
		float startB = srgbToLinear((startColor & 0xff) / 255f);
		float endA = ((endColor >> 24) & 0xff) / 255f;
		float endR = srgbToLinear(((endColor >> 16) & 0xff) / 255f);
		float endG = srgbToLinear(((endColor >> 8) & 0xff) / 255f);
		float endB = srgbToLinear((endColor & 0xff) / 255f);

		float a = kotlin.collections.unsigned.CommonHelpers.lerp(endA, startA, fraction, startA);
		float r = kotlin.collections.unsigned.CommonHelpers.lerp(endR, startR, fraction, startR);
		float g = kotlin.collections.unsigned.CommonHelpers.lerp(endG, startG, fraction, startG);
		float b = kotlin.collections.unsigned.CommonHelpers.lerp(endB, startB, fraction, startB);

		return Math.round(a * 255f) << 24 | (Math.round(linearToSrgb(r) * 255f) << 16) | (Math.round(linearToSrgb(g) * 255f) << 8) | Math.round(linearToSrgb(b) * 255f);
	}

	/**
	 * Returns the first value that is all digits and parses to a positive long, normalized by
	 * Long.toString. For example, "0042" gives "42". Values of "0", blank text, non-digit text, or
	 * numbers too large for a long are skipped, and null is returned if none qualify.
	 */
	public static String parseFirstValidId(String... values) {
		for (String value : values) {
			if (value == null) { continue; }
			String trimmed = value.trim();
			// A trailing ".0" is removed before the digit check.
			if (trimmed.endsWith(".0")) {
				trimmed = kotlin.collections.unsigned.CommonHelpers.substringDroppingLast(2, 0, trimmed);
			}
			if (!trimmed.matches("[0-9]+")) { continue; }
			try {
				long parsed = Long.parseLong(trimmed);
				if (parsed > 0) {
					return Long.toString(parsed);
				}
			} catch (NumberFormatException ignored) {
			}
		}
		return null;
	}

	/**
	 * Maps the Java protocol names to okhttp TlsVersion values. An unknown name is passed to
	 * ThrowHelper.throwIllegalArgument, and a null name throws NullPointerException from the
	 * string switch.
	 */
	public static TlsVersion parseTlsVersion(String version) {
		switch (version) {
			case "TLSv1.3": return TlsVersion.TLS_1_3;
			case "TLSv1.2": return TlsVersion.TLS_1_2;
			case "TLSv1.1": return TlsVersion.TLS_1_1;
			case "TLSv1": return TlsVersion.TLS_1_0;
			case "SSLv3": return TlsVersion.SSL_3_0;
			default: {
				ThrowHelper.throwIllegalArgument("Unexpected TLS version: " + version);
				return null;
			}
		}
	}

	/**
	 * Pairs the spec's id with its current generation.
	 */
	public static final WorkGenerationalId toWorkSpecInfo(WorkSpec workSpec) {
		return new WorkGenerationalId(workSpec.id, workSpec.getGeneration());
	}

	/**
	 * Uses the params' length and OID unchanged, so it returns null for the same unknown OIDs as
	 * createDigest.
	 */
	public static Digest createDigestFromParams(DigestParams params) {
		Digest digest = createDigest(params.digestLength, params.digestOid);
		return digest;
	}

	/**
	 * On API 28 and above, it reads through ResourceCompat. Below that, it calls a getResId method
	 * by reflection and returns 0 if the method is missing, inaccessible, or throws.
	 */
	public static int getResourceId(Object icon) {
		if (Build.VERSION.SDK_INT >= 28) {
			return ResourceCompat.getResId(icon);
		}
		try {
			Method getResId = icon.getClass().getMethod("getResId");
			Object returnValue = getResId.invoke(icon);
			return (Integer) returnValue;
		} catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException ignored) {
			// Fall-through to return default.
		}
		return 0;
	}

	/**
	 * Uses the same lookup scheme as getResourceId, but for getResPackage; it returns null when
	 * reflection fails.
	 */
	public static String getResourcePackage(Object icon) {
		if (Build.VERSION.SDK_INT >= 28) {
			return ResourceCompat.getResPackage(icon);
		}
		try {
			Method getResPackage = icon.getClass().getMethod("getResPackage");
			Object returnValue = getResPackage.invoke(icon);
			return (String) returnValue;
		} catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException ignored) {
			// Fall-through to return default.
		}
		return null;
	}

	/**
	 * Uses the same scheme with getType; it returns -1 when reflection fails.
	 */
	public static int getResourceType(Object icon) {
		if (Build.VERSION.SDK_INT >= 28) {
			return ResourceCompat.getType(icon);
		}
		try {
			Method getType = icon.getClass().getMethod("getType");
			Object returnValue = getType.invoke(icon);
			return (int) returnValue;
		} catch (IllegalAccessException e) {
			Objects.toString(icon);
		} catch (InvocationTargetException e) {
			Objects.toString(icon);
		} catch (NoSuchMethodException e) {
			Objects.toString(icon);
		}
		// Fall-through for exceptions.
		return -1;
	}

	/**
	 * Uses the same scheme with getUri; it returns null when reflection fails.
	 */
	public static Uri getResourceUri(Object icon) {
		if (Build.VERSION.SDK_INT >= 28) {
			return ResourceCompat.getUri(icon);
		}
		try {
			Method getType = icon.getClass().getMethod("getUri");
			Object returnValue = getType.invoke(icon);
			return (Uri) returnValue;
		} catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException ignored) {
			// Fall-through to return default.
		}
		return null;
	}

	/**
	 * Returns null for a non-scrobble path, a non-positive observation time, or a body without a
	 * parsable media id. Clear paths skip the progress checks and use progress 0.
	 */
	public static PendingChange buildScrobbleEvent(String path, JSONObject body, long observedAtMs, long id) {
		if (!isScrobbleEndpoint(path) || observedAtMs <= 0L) { return null; }
		MediaId key = JsonUtil.parseMediaId(body);
		if (key == null) { return null; }
		boolean clear = "/scrobble/clear".equals(path) || path.startsWith("/sync/watched");
		// Non-clear events need a numeric progress, and a show must also name an episode.
		if (!clear && (!ValueChecks.isNumber(body.opt("progress")) || ("show".equals(key.mediaType) && !key.hasEpisode()))) {
			return null;
		}
		double progress = clear ? 0d : body.optDouble("progress");
		// Watched-sync events take their time from PrivaViaOutboxWorker.findWatchedAt; all others
		// use observedAtMs.
		long occurredAt = path.startsWith("/sync/watched") ? PrivaViaOutboxWorker.findWatchedAt(observedAtMs, body) : observedAtMs;
		// An event counts as stop-like when it clears or when progress is at or below 0 or at or
		// above 80. For example, a pause at 85 is stop-like, and one at 40 is not.
		boolean stopLike = clear || progress <= 0d || progress >= 80d;
		return new PendingChange(key, occurredAt, id, progress, stopLike);
	}

	/**
	 * Subclasses decode bytes into a String using the two int arguments, and may throw
	 * InvalidProtocolBufferException.
	 */
	public abstract String decodeString(byte[] bytes, int i, int i2) throws InvalidProtocolBufferException;

	/**
	 * Subclasses encode str into bytes using the two int arguments and return an int result.
	 */
	public abstract int encodeInto(String str, byte[] bytes, int i, int i2);

	/**
	 * The marker argument is ignored; this constructor does the same as the no-argument one.
	 */
	public WaveUtils(int marker) {
	}

}
