/*
 * Keeps the TV launcher's home content in step with the app through WorkManager jobs, and builds
 * the intent stacks used when a home-screen entry is opened. Content sync requests are stored as
 * numbered generations in a private SharedPreferences file under stateLock. Requests that arrive
 * close together are coalesced, and the rest are enqueued on one appended unique work chain; a
 * completed generation either clears the stored request or re-enqueues a newer pending one. A
 * separate expiry path, guarded by expiryLock, schedules one delayed work request at the
 * entitlement deadline and reconciles it when it fires. Launch resolution checks the device, the
 * account and the playlist owner, looks the item up in the database or a catalog, and returns
 * intents with credentials attached.
 */
package app.watchnext;

import android.app.UiModeManager;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.os.SystemClock;
import android.text.TextUtils;

import account.DispatchTask;
import account.PremiumManager;
import app.color.PinnedListStore;
import app.core.AppUtils;
import app.core.PlaylistUtils;
import app.epg3.TextTriple;
import app.privavia.PrivaViaDeferredTask;
import app.playback.HomeLaunchTarget;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.EpisodeEntity;
import com.albevo.wave_iptv.FilmDetailsActivity;
import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.SerieDetailsActivity;
import com.albevo.wave_iptv.SerieEntity;
import com.albevo.wave_iptv.VideoPlayerActivity;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.tvhome.TvHomeSyncWorker;
import com.albevo.wavetvplayer.R;


import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import stalker.CatalogRegistry;
import stalker.PlaylistStore;
import stalker.StalkerUtils;

import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.Operation;
import androidx.work.WorkManager;

public abstract class TvHomeSync {

	private static final String EXPIRY_SYNC_WORK_NAME = "tv_home_entitlement_expiry_sync";
	/**
	 * Extra delay in ms added to the time left, so the expiry work starts one second after the
	 * stored deadline rather than exactly at it.
	 */
	private static final long EXPIRY_SYNC_FALLBACK_OFFSET_MS = 1_000L;
	/**
	 * A stored deadline and a newly computed one that differ by at most 5 s count as the same
	 * deadline, so small clock drift between calls does not reschedule the work.
	 */
	private static final long EXPIRY_DATE_MATCH_WINDOW_MS = 5_000L;
	private static final String SYNC_PREFS = "tv_home_sync_state";
	/**
	 * Keys from here to KEY_RESTORED_CONTENT_PENDING describe the single pending content
	 * generation. They are written by putContentState and cleared together in onContentCompleted.
	 */
	private static final String KEY_CONTENT_PENDING = "content_pending";
	private static final String KEY_CONTENT_GENERATION = "content_generation";
	private static final String KEY_CONTENT_COMPLETED_GENERATION = "content_completed_generation";
	private static final String KEY_CONTENT_REASON = "content_reason";
	private static final String KEY_CONTENT_REQUEST_BROWSABLE = "content_request_browsable";
	private static final String KEY_CONTENT_FULL_REQUIRED = "content_full_required";
	private static final String KEY_RESTORED_CONTENT_PENDING = "restored_content_pending";
	private static final String WORK_NAME = "tv_home_sync";
	private static final String RECOVERY_WORK_NAME = "tv_home_sync_recovery";
	private static final String EXPIRY_PENDING_KEY = "expiry_reconciliation_pending";
	/**
	 * Recovery work waits 15 minutes (15 × 60 × 1000 ms) before it runs.
	 */
	private static final long RECOVERY_DEFERRAL_MS = 15L * 60L * 1000L;
	/**
	 * scheduleRecovery blocks its caller for at most this many seconds while waiting for the
	 * enqueue result.
	 */
	private static final long RECOVERY_SUBMISSION_TIMEOUT_SECONDS = 10L;
	private static final String KEY_SYNC_REASON = "reason";
	private static final String KEY_FULL_REQUIRED = "full_required";
	private static final String KEY_REQUEST_BROWSABLE = "request_browsable";
	private static final String KEY_STATE_BACKED = "state_backed";
	private static final String KEY_SYNC_GENERATION = "generation";
	private static final String KEY_EXPECTED_EXPIRY_EPOCH_MS = "expected_expiry_epoch_millis";
	private static final String DEFAULT_SYNC_REASON = "unspecified";
	/**
	 * Serves two purposes: the coalescing window in requestSync, and the delay before a posted
	 * retry.
	 */
	private static final long REQUEST_DEDUPE_WINDOW_MS = 750L;
	/**
	 * The counters are compared with <=, so after repeated failures two retries are posted and the
	 * third failure stops retrying until the counter is reset.
	 */
	private static final int MAX_SYNC_SCHEDULE_RETRIES = 2;
	private static final int MAX_EXPIRY_SCHEDULE_RETRIES = 2;

	/**
	 * Guards the content keys in the preferences, lastSyncElapsed, lastSyncGeneration,
	 * contentRetryCount and the lazily created handler.
	 */
	public static final Object stateLock = new Object();
	/**
	 * Guards the expiry keys in the preferences and expiryRetryCount.
	 */
	public static final Object expiryLock = new Object();
	/**
	 * Elapsed-realtime time of the last content enqueue. -1 means none is recorded, so the next
	 * request is never coalesced.
	 */
	public static long lastSyncElapsed = -1L;
	/**
	 * Generation of the last enqueued content record. onContentCompleted only re-enqueues a
	 * pending generation that is higher than this.
	 */
	public static long lastSyncGeneration;
	public static int contentRetryCount;
	public static int expiryRetryCount;
	public static Handler handler;
	/**
	 * Runs the listeners attached to WorkManager operation results.
	 */
	public static final androidx.media3.exoplayer.dash.offline.DirectOrIoExecutor syncExecutor =
			new androidx.media3.exoplayer.dash.offline.DirectOrIoExecutor(0);

	/**
	 * Needs TV UI mode or the leanback feature, plus the WRITE_EPG_DATA permission. For example, a
	 * leanback device without that permission returns false, and so does a phone that holds the
	 * permission.
	 */
	public static boolean isLeanbackTv(Context context) {
		UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
		boolean televisionMode =
				uiModeManager != null && uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
		if (!televisionMode && !context.getPackageManager().hasSystemFeature("android.software.leanback")) {
			return false;
		}
		return context.getPackageManager().checkPermission(
				"com.android.providers.tv.permission.WRITE_EPG_DATA",
				context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * Returns false when no TV provider is reachable. Otherwise a stored false for tv_home_enabled
	 * is switched back to true; a missing key already reads as true and is left unwritten.
	 */
	public static boolean ensureTvHomeEnabled(Context context) {
		if (!hasTvProvider(context)) {
			return false;
		}
		SharedPreferences preferences = context.getApplicationContext()
				.getSharedPreferences("TvHomePreferences", Context.MODE_PRIVATE);
		if (!preferences.getBoolean("tv_home_enabled", true)) {
			com.google.android.recaptcha.internal.MiscUtils.putBooleanAndApply(preferences, "tv_home_enabled", true);
		}
		return true;
	}

	/**
	 * Both the signature check and the premium support check must pass. Any RuntimeException from
	 * either one gives false rather than propagating.
	 */
	public static boolean isAccountReady(Context context) {
		try {
			Context appContext = context.getApplicationContext();
			if (app.util.AppUtils.isAppSignatureValid(appContext)
					&& PremiumManager.getInstance(appContext).isSupported()) {
				return true;
			}
		} catch (RuntimeException error) {
		}
		return false;
	}

	/**
	 * These four sections are the live ones. readContentState treats a request from any other
	 * reason as needing a full scan.
	 */
	public static boolean isLiveSection(String section) {
		return "last_live_group".equals(section)
				|| "last_live_channel".equals(section)
				|| "live_history".equals(section)
				|| "favorite_live".equals(section);
	}

	/**
	 * Acquires a client for the android.media.tv authority only to test that it exists, and closes
	 * it at once. Any exception counts as unsupported.
	 */
	public static boolean hasTvProvider(Context context) {
		if (!isLeanbackTv(context)) {
			return false;
		}
		boolean supported;
		try {
			ContentProviderClient client = context.getContentResolver().acquireContentProviderClient("android.media.tv");
			supported = client != null;
			if (client != null) {
				client.close();
			}
		} catch (Exception ignored) {
			supported = false;
		}
		return supported;
	}

	/**
	 * Off a TV, the pending flag is simply cleared. On a TV, the flag is set before the remaining
	 * time is read, so a failed read leaves it set and posts a retry.
	 */
	public static void scheduleExpiryCheck(Context context, boolean forceRestart) {
		if (!isLeanbackTv(context)) {
			getSyncPreferences(context).edit().remove(EXPIRY_PENDING_KEY).apply();
			return;
		}
		synchronized (expiryLock) {
			SharedPreferences preferences = getSyncPreferences(context);
			preferences.edit().putBoolean(EXPIRY_PENDING_KEY, true).apply();
			long remainingMillis;
			try {
				remainingMillis = PremiumManager.getInstance(context).getRemainingMillis();
			} catch (RuntimeException error) {
				retryExpirySync(context);
				return;
			}
			enqueueExpirySync(remainingMillis, context, forceRestart);
		}
	}

	/**
	 * Called when an expiry timer fires. It returns 4 off a TV, 5 for a stale timer, 6 when the
	 * entitlement cannot be read, 3 for no expiry, 2 when already expired, and otherwise the
	 * result of enqueueExpirySync.
	 */
	public static int reconcileExpiry(Context context, long scheduledExpiryEpochMillis) {
		if (!isLeanbackTv(context)) {
			getSyncPreferences(context).edit().remove(EXPIRY_PENDING_KEY).apply();
			return 4;
		}
		synchronized (expiryLock) {
			SharedPreferences preferences = getSyncPreferences(context);
			// A timer scheduled for 1000 while the stored deadline is now 2000 returns 5 and
			// changes nothing.
			if (preferences.getLong("expiry_epoch_millis", -1L) != scheduledExpiryEpochMillis) {
				// The stored deadline no longer matches this timer.
				return 5;
			}
			preferences.edit().putBoolean(EXPIRY_PENDING_KEY, true).apply();
			long remainingMillis;
			try {
				remainingMillis = PremiumManager.getInstance(context).getRemainingMillis();
			} catch (RuntimeException error) {
				return 6;
			}
			// Long.MAX_VALUE means no deadline. The stored deadline and pending flag are dropped,
			// and the retry counter restarts at zero.
			if (remainingMillis == Long.MAX_VALUE) {
				getSyncPreferences(context).edit()
						.putBoolean("expiry_initialized", true)
						.remove("expiry_epoch_millis")
						.remove(EXPIRY_PENDING_KEY)
						.apply();
				expiryRetryCount = 0;
				return 3;
			}
			// Already expired: returns 2 and leaves the pending flag set.
			if (remainingMillis <= 0L) {
				return 2;
			}
			// Forces REPLACE so the renewed deadline overwrites the fired timer's work.
			return enqueueExpirySync(remainingMillis, context, true);
		}
	}

	/**
	 * Returns 3 or 2 when there is no finite future deadline, 6 when the enqueue throws, and 1
	 * when a delayed request was submitted. Callers already hold expiryLock or take it here; the
	 * lock is reentrant, so the nested synchronized blocks are allowed.
	 */
	public static int enqueueExpirySync(long remainingMillis, Context context, boolean forceRestart) {
		SharedPreferences preferences = getSyncPreferences(context);
		if (remainingMillis <= 0L || remainingMillis == Long.MAX_VALUE) {
			// No finite deadline: drop the stored expiry and cancel its work.
			final boolean cancelWork;
			Operation cancelOperation;
			synchronized (expiryLock) {
				boolean initialized = preferences.getBoolean("expiry_initialized", false);
				long storedExpiry = preferences.getLong("expiry_epoch_millis", -1L);
				// Cancels when forced, when the expiry state was never initialized, or when a
				// deadline is still stored. Otherwise nothing is queued and only the pending flag
				// needs clearing.
				cancelWork = forceRestart || !initialized || storedExpiry != -1L;
				if (cancelWork) {
					preferences.edit()
							.putBoolean("expiry_initialized", true)
							.remove("expiry_epoch_millis")
							.apply();
					try {
						cancelOperation = WorkManager.getInstance(context).cancelUniqueWork(EXPIRY_SYNC_WORK_NAME);
					} catch (RuntimeException error) {
						retryExpirySync(context);
						cancelOperation = null;
					}
				} else {
					cancelOperation = null;
				}
			}
			// The listener is given -1 as the target because no deadline remains.
			if (cancelOperation != null) {
				cancelOperation.getResult().addListener(
						new DispatchTask(cancelOperation, context, -1L, 9), syncExecutor);
			} else if (!cancelWork) {
				expiryRetryCount = 0;
				getSyncPreferences(context).edit().remove(EXPIRY_PENDING_KEY).apply();
			}
			// MAX_VALUE (no expiry) gives 3; a zero or negative remaining time gives 2.
			return remainingMillis == Long.MAX_VALUE ? 3 : 2;
		}
		final Operation scheduleOperation;
		final long targetExpiry;
		synchronized (expiryLock) {
			long currentTimeMillis = System.currentTimeMillis();
			// Clamps instead of overflowing. With now = 1_000 and remaining = Long.MAX_VALUE -
			// 500, the sum would wrap, so expiresAt becomes Long.MAX_VALUE.
			long expiresAt = remainingMillis > Long.MAX_VALUE - currentTimeMillis
					? Long.MAX_VALUE
					: currentTimeMillis + remainingMillis;
			boolean initialized = preferences.getBoolean("expiry_initialized", false);
			long storedExpiry = preferences.getLong("expiry_epoch_millis", -1L);
			// Both values non-negative: stored 1_000_000 against computed 1_003_000 differ by
			// 3_000 ≤ 5_000, so they are consistent. If either is negative, only exact equality
			// matches.
			boolean consistent = initialized && (storedExpiry >= 0L && expiresAt >= 0L
					? Math.abs(storedExpiry - expiresAt) <= EXPIRY_DATE_MATCH_WINDOW_MS
					: storedExpiry == expiresAt);
			// A deadline within the match window keeps the stored value.
			targetExpiry = consistent ? storedExpiry : expiresAt;
			// The preferences are rewritten only when the deadline actually moved or the state was
			// uninitialized.
			if (!consistent) {
				preferences.edit()
						.putBoolean("expiry_initialized", true)
						.putLong("expiry_epoch_millis", targetExpiry)
						.apply();
			}
			// A changed deadline or a forced restart replaces the queued work; an unchanged deadline
			// keeps it.
			int workPolicy = forceRestart || !consistent ? 1 : 2;
			// The delay is measured from the chosen target, not from remainingMillis, so a kept
			// stored deadline keeps its original time; a target already in the past gives 0.
			long delayMillis = targetExpiry > currentTimeMillis
					? targetExpiry - currentTimeMillis
					: 0L;
			// Adds the 1 s offset with an overflow clamp. For example, a target 60_000 ms away
			// gives a 61_000 ms initial delay.
			long guardedDelayMillis = delayMillis > Long.MAX_VALUE - EXPIRY_SYNC_FALLBACK_OFFSET_MS
					? Long.MAX_VALUE
					: delayMillis + EXPIRY_SYNC_FALLBACK_OFFSET_MS;
			// The worker gets a full, non-browsable sync with reason entitlement_expired. It also
			// receives the expected deadline, which isExpiryStale checks for.
			Map<String, Object> values = new HashMap<>();
			values.put(KEY_SYNC_REASON, "entitlement_expired");
			values.put(KEY_REQUEST_BROWSABLE, false);
			values.put(KEY_FULL_REQUIRED, true);
			values.put(KEY_EXPECTED_EXPIRY_EPOCH_MS, targetExpiry);
			Data inputData = new Data.Builder().putAll(values).build();
			OneTimeWorkRequest workRequest = new OneTimeWorkRequest.Builder(TvHomeSyncWorker.class)
					.setInitialDelay(guardedDelayMillis, TimeUnit.MILLISECONDS)
					.setInputData(inputData)
					.build();
			// Enqueued while expiryLock is held, so the stored deadline and the queued work change
			// together.
			try {
				scheduleOperation = WorkManager.getInstance(context).enqueueUniqueWork(
						EXPIRY_SYNC_WORK_NAME,
						workPolicy == 1 ? ExistingWorkPolicy.REPLACE : ExistingWorkPolicy.KEEP,
						workRequest);
			} catch (RuntimeException error) {
				retryExpirySync(context);
				return 6;
			}
		}
		// The result listener is attached after the lock is released.
		scheduleOperation.getResult().addListener(
				new DispatchTask(scheduleOperation, context, targetExpiry, 9),
				syncExecutor);
		return 1;
	}

	/**
	 * Counts failures under the lock. With a limit of 2, failures 1 and 2 post a retry and failure
	 * 3 does not, until a success path resets the counter.
	 */
	public static void retryExpirySync(Context context) {
		boolean shouldRetry;
		synchronized (expiryLock) {
			expiryRetryCount++;
			shouldRetry = expiryRetryCount <= MAX_EXPIRY_SCHEDULE_RETRIES;
		}
		if (shouldRetry) {
			// Posted on the main-looper handler after 750 ms.
			getHandler().postDelayed(new com.google.firebase.functions.d_2(context, 20), REQUEST_DEDUPE_WINDOW_MS);
		}
	}

	/**
	 * Returns true when the input has no expected deadline. If time remains, it returns whatever
	 * restorePendingContent returns. If the entitlement is still expired, it clears the expiry
	 * state and returns true. A failed entitlement read gives false.
	 */
	public static boolean isExpiryStale(Context context, Data sync) {
		if (sync.getLong(KEY_EXPECTED_EXPIRY_EPOCH_MS, -1L) == -1L) {
			return true;
		}
		Context appContext = context.getApplicationContext();
		long remainingMillis;
		try {
			remainingMillis = PremiumManager.getInstance(appContext).getRemainingMillis();
		} catch (RuntimeException error) {
			return false;
		}
		if (remainingMillis > 0L) {
			return restorePendingContent(appContext);
		}
		// Reads again under the lock, so a renewal that lands between the two reads is seen before
		// the stored deadline is dropped.
		synchronized (expiryLock) {
			try {
				remainingMillis = PremiumManager.getInstance(appContext).getRemainingMillis();
			} catch (RuntimeException error) {
				return false;
			}
			if (remainingMillis <= 0L) {
				getSyncPreferences(appContext).edit()
						.putBoolean("expiry_initialized", true)
						.remove("expiry_epoch_millis")
						.remove(EXPIRY_PENDING_KEY)
						.apply();
				expiryRetryCount = 0;
				return true;
			}
		}
		return false;
	}

	/**
	 * Records a new entitlement_changed generation with commit, so the write is on disk before any
	 * work is queued. A failed commit returns false with nothing enqueued.
	 */
	public static boolean restorePendingContent(Context context) {
		Context appContext = context.getApplicationContext();
		WatchNextRecord content;
		synchronized (stateLock) {
			SharedPreferences preferences = getSyncPreferences(appContext);
			content = readContentState(preferences, "entitlement_changed", false);
			if (!putContentState(preferences.edit(), content)
					.putBoolean(KEY_RESTORED_CONTENT_PENDING, true)
					.commit()) {
				content = null;
			} else {
				contentRetryCount = 0;
			}
			if (content == null) {
				return false;
			}
			// Marks the generation as just enqueued, so requests inside the next 750 ms are
			// coalesced into it.
			lastSyncElapsed = SystemClock.elapsedRealtime();
			lastSyncGeneration = content.programId;
		}
		enqueueSync(appContext, content);
		// The content sync is already enqueued at this point. A failed recovery submission returns
		// false and skips the forced expiry reschedule.
		if (!scheduleRecovery(appContext, buildSyncData(content))) {
			return false;
		}
		scheduleExpiryCheck(appContext, true);
		return true;
	}

	/**
	 * Every call stores a merged generation. Only some calls enqueue it; the rest wait to be
	 * picked up by onContentCompleted.
	 */
	public static void requestSync(Context context, String reason, boolean requestBrowsable, boolean force) {
		Context appContext = context.getApplicationContext();
		if (!isLeanbackTv(appContext)) {
			return;
		}
		// These three reasons also reschedule expiry work, passing force as the restart flag.
		if ("app_started".equals(reason)
				|| "entitlement_changed".equals(reason)
				|| "system_schedule_restore".equals(reason)) {
			scheduleExpiryCheck(appContext, force);
		}
		WatchNextRecord content;
		boolean shouldEnqueue;
		synchronized (stateLock) {
			// Read before readContentState and putContentState overwrite the pending flags.
			boolean previousFullScanPending =
					getSyncPreferences(appContext).getBoolean(KEY_CONTENT_PENDING, false)
							&& getSyncPreferences(appContext).getBoolean(KEY_CONTENT_FULL_REQUIRED, false);
			content = readContentState(getSyncPreferences(appContext), reason, requestBrowsable);
			putContentState(getSyncPreferences(appContext).edit(), content).apply();
			contentRetryCount = 0;
			// True when the new record needs a full scan and the previous pending one did not. For
			// example, pending live-only, then reason "movie_history": enqueued even inside the
			// window.
			boolean previousFullScanFulfilledByContent = content.active && !previousFullScanPending;
			long now = SystemClock.elapsedRealtime();
			// Requests inside the dedupe window are coalesced unless they need a full scan or a prompt refresh.
			shouldEnqueue = previousFullScanFulfilledByContent
					|| requestBrowsable
					|| "entitlement_changed".equals(reason)
					|| "entitlement_expired".equals(reason)
					|| "tv_home_entitlement_missing".equals(reason)
					|| "system_schedule_restore".equals(reason)
					|| "initialize_programs".equals(reason)
					|| "parental_lock_changed".equals(reason)
					|| lastSyncElapsed < 0L
					|| now - lastSyncElapsed >= REQUEST_DEDUPE_WINDOW_MS;
			// Only enqueued requests move the window. A coalesced request still stored a higher
			// generation, which onContentCompleted enqueues once the earlier one finishes.
			if (shouldEnqueue) {
				lastSyncElapsed = now;
				lastSyncGeneration = content.programId;
			}
		}
		if (shouldEnqueue) {
			enqueueSync(appContext, content);
		}
	}

	/**
	 * Maps the record fields to input keys: providerKey to reason, enabled to request_browsable,
	 * active to full_required, and programId to generation. state_backed is always true.
	 */
	public static Data buildSyncData(WatchNextRecord content) {
		Map<String, Object> values = new HashMap<>();
		values.put(KEY_SYNC_REASON, content.providerKey);
		values.put(KEY_REQUEST_BROWSABLE, content.enabled);
		values.put(KEY_FULL_REQUIRED, content.active);
		values.put(KEY_STATE_BACKED, true);
		values.put(KEY_SYNC_GENERATION, content.programId);
		return new Data.Builder().putAll(values).build();
	}

	/**
	 * One unique work name with APPEND_OR_REPLACE is used for all content syncs. A failing enqueue falls
	 * back to a delayed retry.
	 */
	public static void enqueueSync(Context context, WatchNextRecord content) {
		Data sync = buildSyncData(content);
		OneTimeWorkRequest workRequest = new OneTimeWorkRequest.Builder(TvHomeSyncWorker.class)
				.setInputData(sync)
				.build();
		final Operation operation;
		try {
			operation = WorkManager.getInstance(context).enqueueUniqueWork(
					WORK_NAME,
					ExistingWorkPolicy.APPEND_OR_REPLACE,
					workRequest);
		} catch (RuntimeException error) {
			scheduleSyncRetry(context);
			return;
		}
		// The result listener runs on syncExecutor.
		operation.getResult().addListener(
				new PrivaViaDeferredTask(operation, context, 5), syncExecutor);
	}

	/**
	 * Ignores records that are not pending. The completed generation stored in preferences only
	 * moves upward, because of Math.max.
	 */
	public static void onContentCompleted(Context context, WatchNextRecord completed) {
		if (!completed.pending) {
			return;
		}
		WatchNextRecord recovery;
		synchronized (stateLock) {
			SharedPreferences preferences = getSyncPreferences(context.getApplicationContext());
			long previous = preferences.getLong(KEY_CONTENT_COMPLETED_GENERATION, 0L);
			SharedPreferences.Editor editor = preferences.edit()
					.putLong(KEY_CONTENT_COMPLETED_GENERATION, Math.max(previous, completed.programId));
			// An exact generation match means the stored request is done. All content keys are
			// removed and the dedupe state is reset, so the next request enqueues immediately.
			if (preferences.getBoolean(KEY_CONTENT_PENDING, false)
					&& preferences.getLong(KEY_CONTENT_GENERATION, 0L) == completed.programId) {
				editor.putBoolean(KEY_CONTENT_PENDING, false)
						.remove(KEY_CONTENT_REASON)
						.remove(KEY_CONTENT_REQUEST_BROWSABLE)
						.remove(KEY_CONTENT_FULL_REQUIRED)
						.remove(KEY_RESTORED_CONTENT_PENDING);
				lastSyncElapsed = -1L;
				lastSyncGeneration = 0L;
				recovery = null;
			} else if (preferences.getBoolean(KEY_CONTENT_PENDING, false)) {
				// A different generation is still pending; enqueue it once if it is newer than the last one.
				recovery = readPendingContent(preferences);
				// Example: completed 4, pending 6, lastSyncGeneration 5, so 6 is enqueued. If
				// lastSyncGeneration is already 6, it is queued and nothing is added.
				if (recovery.programId > lastSyncGeneration) {
					lastSyncElapsed = SystemClock.elapsedRealtime();
					lastSyncGeneration = recovery.programId;
				} else {
					recovery = null;
				}
			} else {
				recovery = null;
			}
			// Applied on every branch, so the completed generation advances even when nothing else
			// changes.
			editor.apply();
		}
		if (recovery != null) {
			enqueueSync(context.getApplicationContext(), recovery);
		}
	}

	/**
	 * Missing keys fall back to generation 0, reason "unspecified", not browsable, and full scan
	 * required.
	 */
	public static WatchNextRecord readPendingContent(SharedPreferences preferences) {
		String reason = preferences.getString(KEY_CONTENT_REASON, null);
		if (reason == null) {
			reason = DEFAULT_SYNC_REASON;
		}
		return new WatchNextRecord(
				preferences.getLong(KEY_CONTENT_GENERATION, 0L),
				reason,
				preferences.getBoolean(KEY_CONTENT_REQUEST_BROWSABLE, false),
				preferences.getBoolean(KEY_CONTENT_FULL_REQUIRED, true),
				true);
	}

	// Builds the next content generation, merging the flags of a still pending one.
	public static WatchNextRecord readContentState(
			SharedPreferences preferences, String reason, boolean program) {
		// The stored flags are merged only while a generation is still pending; otherwise they
		// start false.
		boolean pending = preferences.getBoolean(KEY_CONTENT_PENDING, false);
		boolean existingBrowsable = pending && preferences.getBoolean(KEY_CONTENT_REQUEST_BROWSABLE, false);
		boolean existingProgram = pending && preferences.getBoolean(KEY_CONTENT_FULL_REQUIRED, false);
		// "last_live_channel" with program false gives false; "movie_history" gives true.
		boolean fullRequired = program || !isLiveSection(reason);
		String effectiveReason = reason;
		// When a pending full scan meets a live-only request, the pending reason is kept so the
		// merged record still reports the broader one.
		if (pending && existingProgram && !fullRequired) {
			String retainedReason = preferences.getString(KEY_CONTENT_REASON, null);
			if (retainedReason != null) {
				effectiveReason = retainedReason;
			}
		}
		long nextGeneration = preferences.getLong(KEY_CONTENT_GENERATION, 0L);
		// Wraps from Long.MAX_VALUE to 1, skipping 0, which is the default for a missing
		// generation. A first call goes from 0 to 1.
		nextGeneration = nextGeneration == Long.MAX_VALUE ? 1L : nextGeneration + 1L;
		// Flags are ORed with the pending ones, so coalescing never drops a browsable or full-scan
		// demand.
		WatchNextRecord record = new WatchNextRecord(
				nextGeneration,
				effectiveReason,
				existingBrowsable || program,
				existingProgram || fullRequired,
				true);
		return record;
	}

	/**
	 * Content and expiry state share this one file.
	 */
	public static SharedPreferences getSyncPreferences(Context context) {
		return context.getSharedPreferences(SYNC_PREFS, Context.MODE_PRIVATE);
	}

	/**
	 * Returns the editor unapplied, so each caller chooses apply or commit and can chain more
	 * puts.
	 */
	public static SharedPreferences.Editor putContentState(
			SharedPreferences.Editor editor, WatchNextRecord content) {
		return editor.putBoolean(KEY_CONTENT_PENDING, true)
				.putLong(KEY_CONTENT_GENERATION, content.programId)
				.putString(KEY_CONTENT_REASON, content.providerKey)
				.putBoolean(KEY_CONTENT_REQUEST_BROWSABLE, content.enabled)
				.putBoolean(KEY_CONTENT_FULL_REQUIRED, content.active);
	}

	/**
	 * Records an entitlement_expired generation and resets the retry counter, but enqueues
	 * nothing.
	 */
	public static void storeExpiredContentRequest(Context context) {
		synchronized (stateLock) {
			SharedPreferences preferences = getSyncPreferences(context);
			WatchNextRecord content = readContentState(preferences, "entitlement_expired", false);
			putContentState(preferences.edit(), content).apply();
			contentRetryCount = 0;
		}
	}

	/**
	 * Submits a 15-minute delayed copy of the sync data marked deferred_recovery. REPLACE keeps
	 * only the newest one. The calling thread blocks until the enqueue result arrives or 10 s
	 * pass; a timeout reaches the generic catch and gives false.
	 */
	public static boolean scheduleRecovery(Context context, Data sync) {
		Context appContext = context.getApplicationContext();
		if (!isLeanbackTv(appContext)) {
			return false;
		}
		final Operation operation;
		try {
			Data recoverySync = new Data.Builder()
					.putAll(sync)
					.putBoolean("deferred_recovery", true)
					.build();
			OneTimeWorkRequest workRequest = new OneTimeWorkRequest.Builder(TvHomeSyncWorker.class)
					.setInitialDelay(RECOVERY_DEFERRAL_MS, TimeUnit.MILLISECONDS)
					.setInputData(recoverySync)
					.build();
			operation = WorkManager.getInstance(appContext).enqueueUniqueWork(
					RECOVERY_WORK_NAME,
					ExistingWorkPolicy.REPLACE,
					workRequest);
			// Wait for the enqueue to be accepted.
			operation.getResult().get(
					RECOVERY_SUBMISSION_TIMEOUT_SECONDS,
					TimeUnit.SECONDS);
			return true;
		} catch (RuntimeException error) {
			return false;
		} catch (InterruptedException error) {
			// Restores the interrupt flag that get() cleared.
			Thread.currentThread().interrupt();
			return false;
		} catch (Exception error) {
			return false;
		}
	}

	/**
	 * Clears the dedupe state so the retried request is not coalesced. The counter is reset by
	 * requestSync, restorePendingContent and storeExpiredContentRequest.
	 */
	public static void scheduleSyncRetry(Context context) {
		boolean shouldRetry;
		synchronized (stateLock) {
			lastSyncElapsed = -1L;
			lastSyncGeneration = 0L;
			contentRetryCount++;
			shouldRetry = contentRetryCount <= MAX_SYNC_SCHEDULE_RETRIES;
		}
		if (shouldRetry) {
			Context appContext = context.getApplicationContext();
			getHandler().postDelayed(new com.google.firebase.functions.d_2(appContext, 22), REQUEST_DEDUPE_WINDOW_MS);
		}
	}

	/**
	 * Created once, lazily under stateLock, on the main looper, so posted retries run on the main
	 * thread.
	 */
	public static Handler getHandler() {
		synchronized (stateLock) {
			if (handler == null) {
				handler = new Handler(Looper.getMainLooper());
			}
			return handler;
		}
	}

	/**
	 * Non-VOD targets and non-positive ids return null without a sync. An unsupported target or an
	 * account that is not ready requests a tv_home_launch_denied sync first.
	 */
	public static PinnedListStore buildLaunchResult(Context context, HomeLaunchTarget target) {
		if (!target.isVodDestination()
				|| target.userId <= 0L
				|| target.playlistId <= 0L) {
			return null;
		}
		Context appContext = context.getApplicationContext();
		if (!target.isSupported() || !isAccountReady(appContext)) {
			requestSync(appContext, "tv_home_launch_denied", false, false);
			return null;
		}
		AppDatabase database = AppDatabase.getInstance(appContext);
		PlaylistEntity playlist = database.playlistDao().findByKey(target.playlistId);
		// The playlist must exist and belong to the target's user.
		if (playlist == null || playlist.getUserOwnerId() != target.userId) {
			return null;
		}
		PinnedListStore result;
		switch (target.destination) {
			case "movie_detail": {
				int filmId = parsePositiveInt(target.contentId);
				if (filmId <= 0) {
					result = null;
					break;
				}
				FilmEntity film = findFilm(appContext, database, playlist, target, filmId);
				if (film == null) {
					result = null;
					break;
				}
				// Intents are ordered back stack first: the favorites library focused on the film,
				// then its details.
				Intent[] intents = new Intent[2];
				intents[0] = buildFilmsIntent(appContext, target, "favorites", film.type, false);
				intents[1] = buildFilmDetailsIntent(appContext, target, playlist, film);
				result = new PinnedListStore(intents, 13);
				break;
			}
			case "movie_resume": {
				int filmId = parsePositiveInt(target.contentId);
				if (filmId <= 0) {
					result = null;
					break;
				}
				FilmEntity film = findFilm(appContext, database, playlist, target, filmId);
				if (film == null) {
					result = null;
					break;
				}
				// Three intents: the history library, the details, and the player on top.
				Intent library = buildFilmsIntent(appContext, target, "history", film.type, false);
				Intent details = buildFilmDetailsIntent(appContext, target, playlist, film);
				Intent player = new Intent(appContext, VideoPlayerActivity.class);
				player.putExtra("filmId", film.type);
				player.putExtra("userId", target.userId);
				player.putExtra("playlistId", target.playlistId);
				if (!TextUtils.isEmpty(film.title)) {
					player.putExtra("filmName", film.title);
				}
				// originalTitle is the source. Values that are not Stalker URLs go through
				// PlaylistUtils.movieUrl with the film's type and studio.
				String videoUrl = film.originalTitle;
				if (!StalkerUtils.isStalkerUrl(videoUrl)) {
					videoUrl = PlaylistUtils.movieUrl(
							appContext,
							target.playlistId,
							videoUrl,
							film.type,
							film.studio);
				}
				if (!TextUtils.isEmpty(videoUrl)) {
					player.putExtra("videoUrl", videoUrl);
				}
				// Resume extras are added only when resume is requested and the position is
				// positive.
				if (target.shouldResume && target.resumePositionMs > 0L) {
					player.putExtra("start_position", target.resumePositionMs);
					player.putExtra("should_resume", true);
				}
				addCredentialExtras(appContext, player, playlist);
				Intent[] intents = new Intent[3];
				intents[0] = library;
				intents[1] = details;
				intents[2] = player;
				result = new PinnedListStore(intents, 13);
				break;
			}
			case "serie_detail": {
				int serieId = parsePositiveInt(target.contentId);
				if (serieId <= 0) {
					result = null;
					break;
				}
				SerieEntity serie = findSerie(appContext, database, playlist, target, serieId);
				if (serie == null) {
					result = null;
					break;
				}
				Intent library = buildFilmsIntent(appContext, target, "favorites", serie.providerId, true);
				Intent details = buildSerieDetailsIntent(appContext, target, playlist, serie);
				Intent[] intents = new Intent[2];
				intents[0] = library;
				intents[1] = details;
				result = new PinnedListStore(intents, 13);
				break;
			}
			case "episode_resume": {
				if (TextUtils.isEmpty(target.contentId)) {
					result = null;
					break;
				}
				// Episodes are looked up by the raw content id string, scoped to the user and
				// playlist.
				EpisodeEntity episode = database.episodeDao().findEpisode(
						target.userId,
						target.playlistId,
						target.contentId);
				if (episode == null) {
					result = null;
					break;
				}
				int serieId = parsePositiveInt(String.valueOf(episode.serieId));
				SerieEntity serie = serieId > 0 ? findSerie(appContext, database, playlist, target, serieId) : null;
				int playerSerieId = parsePositiveInt(String.valueOf(episode.serieId));
				if (playerSerieId <= 0 && serie != null) {
					playerSerieId = serie.providerId;
				}
				// A player is built only for a positive series id; without one the result is null.
				Intent player = null;
				if (playerSerieId > 0) {
					// A missing container extension defaults to mp4, which is used in both the
					// extra and the URL.
					String extension = !TextUtils.isEmpty(episode.containerExtension)
							? episode.containerExtension
							: "mp4";
					player = new Intent(appContext, VideoPlayerActivity.class);
					player.putExtra("episodeId", episode.episodeKey);
					player.putExtra("serieId", playerSerieId);
					player.putExtra("userId", target.userId);
					player.putExtra("playlistId", target.playlistId);
					player.putExtra("direct_episode_click", true);
					player.putExtra("container_extension", extension);
					if (!TextUtils.isEmpty(episode.title)) {
						player.putExtra("episodeTitle", episode.title);
					}
					String videoUrl = episode.directSource;
					if (!StalkerUtils.isStalkerUrl(videoUrl)) {
						videoUrl = PlaylistUtils.seriesUrl(
								appContext,
								target.playlistId,
								videoUrl,
								episode.episodeKey,
								extension);
					}
					if (!TextUtils.isEmpty(videoUrl)) {
						player.putExtra("videoUrl", videoUrl);
					}
					// Title choice: series title plus code if a series is found, else code plus
					// episode title, else the code alone.
					String formattedCode = appContext.getString(
							R.string.episode_number_format,
							episode.seasonNumber,
							episode.episodeNumber);
					String seriesTitle = serie != null ? serie.title : "";
					String playerTitle;
					if (!TextUtils.isEmpty(seriesTitle)) {
						playerTitle = appContext.getString(
								R.string.episode_player_title_short_format,
								seriesTitle,
								formattedCode);
					} else if (!TextUtils.isEmpty(episode.title)) {
						playerTitle = appContext.getString(
								R.string.episode_title_with_number_format,
								formattedCode,
								episode.title);
					} else {
						playerTitle = formattedCode;
					}
					if (!TextUtils.isEmpty(playerTitle)) {
						player.putExtra("filmName", playerTitle);
					}
					if (target.shouldResume && target.resumePositionMs > 0L) {
						player.putExtra("start_position", target.resumePositionMs);
						player.putExtra("should_resume", true);
					}
					addCredentialExtras(appContext, player, playlist);
				}
				if (player == null) {
					result = null;
					break;
				}
				// A non-positive serieId adds no focus extras to the history intent.
				Intent historyContext = buildFilmsIntent(appContext, target, "history", serieId, true);
				if (serie == null) {
					Intent[] intents = new Intent[2];
					intents[0] = historyContext;
					intents[1] = player;
					result = new PinnedListStore(intents, 13);
					break;
				}
				Intent details = buildSerieDetailsIntent(appContext, target, playlist, serie);
				Intent[] intents = new Intent[3];
				intents[0] = historyContext;
				intents[1] = details;
				intents[2] = player;
				result = new PinnedListStore(intents, 13);
				break;
			}
			// An unknown destination returns null without the second account check.
			default:
				return null;
		}
		// The account state is checked again after resolving the target.
		if (!isAccountReady(appContext)) {
			requestSync(appContext, "tv_home_launch_denied", false, false);
			return null;
		}
		return result;
	}

	/**
	 * Stalker playlists read the film from their catalog, and any exception gives null. Other
	 * playlists query the database, scoped to user and playlist.
	 */
	public static FilmEntity findFilm(
			Context context,
			AppDatabase database,
			PlaylistEntity playlist,
			HomeLaunchTarget target,
			int filmId) {
		if (!AppUtils.isStalkerPlaylist(playlist)) {
			return database.filmDao().findFilm(filmId, target.userId, target.playlistId);
		}
		try {
			PlaylistStore catalog = CatalogRegistry.getOrCreate(context, target.playlistId);
			return catalog.getFilmById(filmId);
		} catch (Exception error) {
			return null;
		}
	}

	/**
	 * Same lookup split as findFilm, applied to series.
	 */
	public static SerieEntity findSerie(
			Context context,
			AppDatabase database,
			PlaylistEntity playlist,
			HomeLaunchTarget target,
			int serieId) {
		if (!AppUtils.isStalkerPlaylist(playlist)) {
			return database.serieDao().findSerie(serieId, target.userId, target.playlistId);
		}
		try {
			PlaylistStore catalog = CatalogRegistry.getOrCreate(context, target.playlistId);
			return catalog.getSerieById(serieId);
		} catch (Exception error) {
			return null;
		}
	}

	/**
	 * "42" gives 42; "0", "-3", "abc", "" and null each give -1.
	 */
	public static int parsePositiveInt(String value) {
		if (TextUtils.isEmpty(value)) {
			return -1;
		}
		try {
			int parsed = Integer.parseInt(value);
			return parsed > 0 ? parsed : -1;
		} catch (NumberFormatException error) {
			return -1;
		}
	}

	/**
	 * Focus extras are written only for positive ids.
	 */
	public static Intent buildFilmsIntent(
			Context context, HomeLaunchTarget target, String section, int focusId, boolean focusSerie) {
		Intent intent = new Intent(context, FilmsActivity.class);
		intent.putExtra("userId", target.userId);
		intent.putExtra("playlistId", target.playlistId);
		intent.putExtra("tv_home_root_section", section);
		if (focusId > 0) {
			intent.putExtra("tv_home_focus_item_id", focusId);
			intent.putExtra("tv_home_focus_item_is_serie", focusSerie);
		}
		return intent;
	}

	/**
	 * subtitleUrl is passed as backdropUrl and releaseDate as logoUrl, each only when non-empty.
	 */
	public static Intent buildFilmDetailsIntent(
			Context context, HomeLaunchTarget target, PlaylistEntity playlist, FilmEntity film) {
		Intent intent = new Intent(context, FilmDetailsActivity.class);
		intent.putExtra("filmId", film.type);
		intent.putExtra("userId", target.userId);
		intent.putExtra("playlistId", target.playlistId);
		intent.putExtra("selected_film", (Parcelable) film);
		if (!TextUtils.isEmpty(film.subtitleUrl)) {
			intent.putExtra("backdropUrl", film.subtitleUrl);
		}
		if (!TextUtils.isEmpty(film.releaseDate)) {
			intent.putExtra("logoUrl", film.releaseDate);
		}
		addCredentialExtras(context, intent, playlist);
		return intent;
	}

	public static Intent buildSerieDetailsIntent(
			Context context, HomeLaunchTarget target, PlaylistEntity playlist, SerieEntity serie) {
		Intent intent = new Intent(context, SerieDetailsActivity.class);
		intent.putExtra("serieIdInt", serie.providerId);
		intent.putExtra("userId", target.userId);
		intent.putExtra("playlistId", target.playlistId);
		intent.putExtra("selected_serie", serie);
		addCredentialExtras(context, intent, playlist);
		return intent;
	}

	public static void addCredentialExtras(
			Context context, Intent intent, PlaylistEntity playlist) {
		// Stored credentials take precedence over the playlist's own fields.
		TextTriple credentials = PlaylistUtils.getPlaylistCredentials(context, playlist.getPlaylistId());
		// The three values come from one source as a set. When stored credentials exist, even
		// their empty fields win, and empty values are then left out of the intent.
		String serverUrl = credentials != null
				? credentials.first
				: playlist.getServerUrl();
		String username = credentials != null
				? credentials.second
				: playlist.getUsername();
		String password = credentials != null
				? credentials.third
				: playlist.getPassword();
		if (!TextUtils.isEmpty(serverUrl)) {
			intent.putExtra("serverUrl", serverUrl);
		}
		if (!TextUtils.isEmpty(username)) {
			intent.putExtra("username", username);
		}
		if (!TextUtils.isEmpty(password)) {
			intent.putExtra("password", password);
		}
	}
}
