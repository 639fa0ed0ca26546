/*
 * Collects device and network details, turns throwables into bounded JSON and back, writes a
 * localized failure message, and sends stored EPG failure reports to Firebase Crashlytics under a
 * one-hour cooldown. sendReport is the main path. It loads the run from the database, checks that
 * it belongs to the active user, and reads the matching report file or falls back to the run
 * metadata. It then takes an in-process monitor and a file lock and checks the cooldown before
 * submitToCrashlytics records the exception chain. The cooldown is stored as a small versioned
 * binary file and in the static lastAttempt, so it survives process restarts and reboots.
 */
package app.diagnostics2;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.RouteInfo;
import android.os.Build;
import android.os.StatFs;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.AtomicFile;

import androidx.leanback.widget.GeneralHelpers;
import androidx.media3.exoplayer.analytics.ConcatAndHash;

import com.google.firebase.FirebaseApp;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.crashlytics.internal.common.DataCollectionArbiter;
import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.entity.UpdateReportContentEntity;
import com.albevo.wave_iptv.entity.UpdateReportRunEntity;
import com.albevo.wavetvplayer.R;

import app.ui.state.ErrorDetails;
import app.ui.state.SyncError;
import errors.ReportedException;
import app.ui.LongKeyExtractor;
import reporting.ClockState;
import timing.CooldownState;

import account.SessionManager;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.channels.FileLock;
import java.nio.charset.StandardCharsets;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class EpgDiagnosticReport {
    /**
     * In-process monitor around the file-lock section of sendReport, so two threads of one process
     * never call tryLock on the same lock file at once.
     */
    public static final Object sendLock = new Object();

    /**
     * Cooldown point of the last recording that succeeded in this process. sendReport honours it
     * even when the cooldown file on disk says otherwise, comparing only elapsed realtime with it.
     */
    public static CooldownState lastAttempt;

    /**
     * Skips empty sections and puts a blank line between non-empty ones, so the result never
     * starts with or holds empty separators.
     */
    public static void appendSection(String section, StringBuilder sb) {
        if (section.isEmpty()) {
            return;
        }
        if (sb.length() > 0) {
            sb.append("\n\n");
        }
        sb.append(section);
    }

    /**
     * Builds the minimal report with schema_version 1 and the identity fields that sendReport
     * later matches against a stored report file. The free-text fields go through
     * TextRedactor.summarizeMessage.
     */
    public static JSONObject buildReportJson(UpdateReportRunEntity run, UpdateReportContentEntity content) throws JSONException {
        return new JSONObject().put("schema_version", 1).put("run_id", run.runId).put("user_id", run.userId).put("playlist_id", run.playlistId).put("content_completed_at", content.completedAt).put("update_started_at", run.startedAt).put("update_mode", TextRedactor.summarizeMessage(run.mode)).put("error_message", TextRedactor.summarizeMessage(content.statusReason));
    }

    /**
     * Returns an insertion-ordered map of string values, so the keys keep this order when
     * serialized. Each probe is guarded on its own, so a failing system service leaves only its
     * own keys as "unknown" or missing.
     */
    public static LinkedHashMap collectEnvironment(Context context) {
        LinkedHashMap environment = new LinkedHashMap();
        environment.put("captured_at", Long.toString(System.currentTimeMillis()));
        environment.put("android_sdk", Integer.toString(Build.VERSION.SDK_INT));
        // These build constants must match the values isCompatibleEnvironment checks, or stored
        // reports from this build would be dropped.
        environment.put("app_version", "2.2.4");
        environment.put("app_version_code", Integer.toString(125));
        environment.put("build_type", "release");
        environment.put("flavor", "fire");
        environment.put("manufacturer", Build.MANUFACTURER);
        environment.put("model", Build.MODEL);
        String[] abis = Build.SUPPORTED_ABIS;
        environment.put("abi", abis.length > 0 ? abis[0] : "unknown");
        environment.put("locale", Locale.getDefault().toLanguageTag());
        environment.put("timezone", TimeZone.getDefault().getID());
        Runtime runtime = Runtime.getRuntime();
        // Dividing by 1048576 (2^20) gives whole MiB, rounded down; for example, 268435456 bytes
        // gives 256.
        environment.put("heap_max_mb", Long.toString(runtime.maxMemory() / 1048576));
        environment.put("heap_used_mb", Long.toString((runtime.totalMemory() - runtime.freeMemory()) / 1048576));
        try {
            environment.put("dns_provider", GeneralHelpers.Companion.getDnsProvider(context).label);
        } catch (RuntimeException e) {
            environment.put("dns_provider", "unknown");
        }
        // Defaults are written first, so any exception inside the connectivity block leaves every
        // network key at "unknown" rather than absent.
        environment.put("network_transport", "unknown");
        environment.put("network_vpn", "unknown");
        environment.put("network_validated", "unknown");
        environment.put("network_metered", "unknown");
        environment.put("network_ipv4", "unknown");
        environment.put("network_ipv6", "unknown");
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService("connectivity");
            if (connectivityManager != null) {
                Network activeNetwork = connectivityManager.getActiveNetwork();
                NetworkCapabilities networkCapabilities = activeNetwork == null ? null : connectivityManager.getNetworkCapabilities(activeNetwork);
                // No active network, or no capabilities for it, is reported as transport "none"
                // while the other network keys stay "unknown".
                if (networkCapabilities == null) {
                    environment.put("network_transport", "none");
                } else {
                    environment.put("network_vpn", Boolean.toString(networkCapabilities.hasTransport(4)));
                    environment.put("network_validated", Boolean.toString(networkCapabilities.hasCapability(16)));
                    environment.put("network_metered", Boolean.toString(connectivityManager.isActiveNetworkMetered()));
                    // Checked in this order, so a VPN over Wi-Fi reports "vpn", and a network with
                    // none of the listed transports reports "other".
                    environment.put("network_transport", networkCapabilities.hasTransport(4) ? "vpn" : networkCapabilities.hasTransport(3) ? "ethernet" : networkCapabilities.hasTransport(1) ? "wifi" : networkCapabilities.hasTransport(0) ? "cellular" : networkCapabilities.hasTransport(2) ? "bluetooth" : "other");
                    putNetworkAddresses(connectivityManager.getLinkProperties(activeNetwork), environment);
                }
            }
        } catch (RuntimeException e) {
        }
        // Measures free space on the volume holding the app's files directory, not external
        // storage.
        try {
            environment.put("storage_free_mb", Long.toString(new StatFs(context.getFilesDir().getAbsolutePath()).getAvailableBytes() / 1048576));
        } catch (RuntimeException e) {
            environment.put("storage_free_mb", "unknown");
        }
        try {
            ActivityManager activityManager = (ActivityManager) context.getSystemService("activity");
            if (activityManager != null) {
                ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
                activityManager.getMemoryInfo(memoryInfo);
                environment.put("memory_available_mb", Long.toString(memoryInfo.availMem / 1048576));
                environment.put("memory_total_mb", Long.toString(memoryInfo.totalMem / 1048576));
                environment.put("memory_low", Boolean.toString(memoryInfo.lowMemory));
                // getMyMemoryState fills in this process's importance; values up to 200 are
                // reported as visible.
                ActivityManager.RunningAppProcessInfo runningAppProcessInfo = new ActivityManager.RunningAppProcessInfo();
                ActivityManager.getMyMemoryState(runningAppProcessInfo);
                environment.put("process_visible", Boolean.toString(runningAppProcessInfo.importance <= 200));
            }
        } catch (RuntimeException e) {
            // Only memory_low gets a fallback; if the failure comes before it is written, the
            // other memory keys are simply missing.
            environment.put("memory_low", "unknown");
        }
        return environment;
    }

    /**
     * Sets network_ipv4 and network_ipv6 from the link's global-scope addresses and default
     * routes. A null LinkProperties leaves both at the "unknown" set by the caller.
     */
    public static void putNetworkAddresses(LinkProperties linkProperties, LinkedHashMap environment) {
        if (linkProperties == null) {
            return;
        }
        Iterator<LinkAddress> it = linkProperties.getLinkAddresses().iterator();
        boolean hasDefaultRouteV6 = false;
        boolean hasAddressV6 = false;
        boolean hasAddressV4 = false;
        while (true) {
            boolean isV6 = true;
            if (!it.hasNext()) {
                break;
            }
            InetAddress address = it.next().getAddress();
            // Wildcard, loopback, link-local and multicast addresses are ignored, so an IPv6
            // link-local address alone does not count as IPv6.
            if (!address.isAnyLocalAddress() && !address.isLoopbackAddress() && !address.isLinkLocalAddress() && !address.isMulticastAddress()) {
                hasAddressV4 |= address instanceof Inet4Address;
                if (!(address instanceof Inet6Address)) {
                    isV6 = false;
                }
                hasAddressV6 |= isV6;
            }
        }
        boolean hasDefaultRouteV4 = false;
        for (RouteInfo routeInfo : linkProperties.getRoutes()) {
            // A default route without a destination is skipped; the destination's address type
            // tells which family the route serves.
            if (routeInfo.isDefaultRoute() && routeInfo.getDestination() != null) {
                InetAddress destination = routeInfo.getDestination().getAddress();
                if (destination instanceof Inet4Address) {
                    hasDefaultRouteV4 = true;
                }
                hasDefaultRouteV6 |= destination instanceof Inet6Address;
            }
        }
        // Without any default route only the assigned addresses decide the family
        boolean hasDefaultRoute = hasDefaultRouteV4 || hasDefaultRouteV6;
        // Example: IPv4 and IPv6 addresses but only an IPv4 default route gives ipv4 true and ipv6
        // false. With addresses and no default route at all, both are true.
        environment.put("network_ipv4", Boolean.toString(hasAddressV4 && (!hasDefaultRoute || hasDefaultRouteV4)));
        environment.put("network_ipv6", Boolean.toString(hasAddressV6 && (!hasDefaultRoute || hasDefaultRouteV6)));
    }

    /**
     * Rebuilds a ReportedException tree from JSON made by throwableToJson. It keeps the same
     * limits: depth below 6, at most 64 frames per exception, 3 suppressed per level, and 12
     * exceptions in total. Callers pass a fresh new int[1] as the shared counter.
     */
    public static ReportedException parseThrowable(JSONObject json, int depth, int[] counter) {
        // counter[0] limits the total number of rebuilt exceptions across the whole tree
        if (json == null || depth >= 6 || counter[0]++ >= 12) {
            return null;
        }
        String type = TextRedactor.summarizeMessage(json.optString("type"));
        String message = TextRedactor.summarizeMessage(json.optString("message"));
        ReportedException reportedException = new ReportedException(androidx.media3.exoplayer.hls.InflateAndConcat.concat(type, ": ", message));
        JSONArray frames = json.optJSONArray("frames");
        // A missing "frames" array gives an empty stack trace, not null. The loop guard is 0 in
        // that case, so frames is never dereferenced.
        StackTraceElement[] stackTraceElements = new StackTraceElement[frames == null ? 0 : Math.min(frames.length(), 64)];
        for (int i = 0; i < stackTraceElements.length; i++) {
            JSONObject frame = frames.optJSONObject(i);
            if (frame == null) {
                frame = new JSONObject();
            }
            String fileName = sanitizeFrameName(frame.optString("file"));
            // An empty file name becomes null, the StackTraceElement form for an unknown file. A
            // missing line number becomes -1.
            stackTraceElements[i] = new StackTraceElement(sanitizeFrameName(frame.optString("class")), sanitizeFrameName(frame.optString("method")), fileName.isEmpty() ? null : fileName, frame.optInt("line", -1));
        }
        reportedException.setStackTrace(stackTraceElements);
        // The cause is rebuilt before the suppressed entries, so along a long cause chain the
        // counter can run out before any suppressed entry is read.
        ReportedException cause = parseThrowable(json.optJSONObject("cause"), depth + 1, counter);
        if (cause != null) {
            reportedException.initCause(cause);
        }
        JSONArray suppressedArray = json.optJSONArray("suppressed");
        for (int i = 0; suppressedArray != null && i < Math.min(suppressedArray.length(), 3); i++) {
            ReportedException suppressed = parseThrowable(suppressedArray.optJSONObject(i), depth + 1, counter);
            if (suppressed != null) {
                reportedException.addSuppressed(suppressed);
            }
        }
        return reportedException;
    }

    /**
     * Builds the user-facing text from a SyncError, one section per source detail. A null error
     * falls back to the redacted fallback text alone.
     */
    public static String buildUserMessage(Context context, SyncError syncError, String fallback) {
        Throwable cause = null;
        if (syncError == null) {
            return TextRedactor.sanitizeStackTrace(fallback);
        }
        List<ErrorDetails> details = syncError.details;
        StringBuilder sb = new StringBuilder();
        // When the error asks for a retry, a note about preserved partial data comes first.
        if (syncError.shouldRetry()) {
            appendSection(context.getString(R.string.epg_diagnostic_partial_preserved), sb);
        }
        NumberFormat integerInstance = NumberFormat.getIntegerInstance();
        Iterator<ErrorDetails> it = details.iterator();
        while (it.hasNext()) {
            ErrorDetails next = it.next();
            if (next != null) {
                String sourceName = TextRedactor.sanitizeShortText(next.message);
                if (sourceName.isEmpty()) {
                    sourceName = context.getString(R.string.update_epg_source_unknown);
                }
                // The source number is clamped to at least 1, and the total to at least that
                // number. For code 0 and subCode 0 the header shows 1 and 1; for code 3 and
                // subCode 2 it shows 3 and 3.
                int index = Math.max(1, next.code);
                String header = context.getString(R.string.epg_diagnostic_source, integerInstance.format(index), integerInstance.format(Math.max(index, next.subCode)), sourceName);
                String failure = describeFailure(next.description, next.cause);
                if (failure.isEmpty()) {
                    failure = context.getString(R.string.update_report_reason_unknown_error);
                }
                appendSection(header + "\n" + failure, sb);
            }
        }
        // Without per-source details, one section is built from the error's own source text and
        // cause. A cause flagged synthetic in extras is left out of the description.
        if (details.isEmpty()) {
            if (!"true".equals(syncError.extras.get("synthetic_error"))) {
                cause = syncError.cause;
            }
            String failure = describeFailure(syncError.source, cause);
            if (failure.isEmpty()) {
                failure = TextRedactor.sanitizeStackTrace(fallback);
            }
            appendSection(failure, sb);
        }
        return sb.toString();
    }

    /**
     * Serializes a throwable with its frames, cause and suppressed entries. Recursion stops at
     * depth 6 and after 12 distinct throwables. The caller supplies the seen set, which the whole
     * tree shares.
     */
    public static JSONObject throwableToJson(Throwable throwable, Set seen, int depth) throws JSONException {
        if (throwable == null || depth >= 6) {
            return null;
        }
        // Set.add returns false for a throwable already visited, which stops cause or suppression
        // cycles. The size check caps the whole tree at 12 entries.
        if (seen.size() >= 12 || !seen.add(throwable)) {
            return null;
        }
        JSONObject json = new JSONObject();
        json.put("type", TextRedactor.summarizeMessage(throwable.getClass().getName()));
        json.put("message", TextRedactor.summarizeMessage(throwable.getMessage()));
        JSONArray frames = new JSONArray();
        StackTraceElement[] stackTrace = throwable.getStackTrace();
        for (int i = 0; i < Math.min(stackTrace.length, 64); i++) {
            StackTraceElement stackTraceElement = stackTrace[i];
            frames.put(new JSONObject().put("class", sanitizeFrameName(stackTraceElement.getClassName())).put("method", sanitizeFrameName(stackTraceElement.getMethodName())).put("file", sanitizeFrameName(stackTraceElement.getFileName())).put("line", stackTraceElement.getLineNumber()));
        }
        json.put("frames", frames);
        // A null result, from the depth limit, the size cap or a repeat, removes the "cause" key,
        // because JSONObject.put with null removes the mapping.
        json.put("cause", throwableToJson(throwable.getCause(), seen, depth + 1));
        JSONArray suppressedArray = new JSONArray();
        Throwable[] suppressed = throwable.getSuppressed();
        for (int i = 0; i < Math.min(suppressed.length, 3); i++) {
            JSONObject suppressedJson = throwableToJson(suppressed[i], seen, depth + 1);
            if (suppressedJson != null) {
                suppressedArray.put(suppressedJson);
            }
        }
        json.put("suppressed", suppressedArray);
        return json;
    }

    /**
     * Merges a reason text and a throwable description without repeating one inside the other.
     * Both empty gives an empty string, which callers replace with a default message.
     */
    public static String describeFailure(String reason, Throwable throwable) {
        String summary = TextRedactor.summarizeMessage(reason);
        String description = TextRedactor.describeThrowable(throwable);
        // An empty summary, or a description that already ends in ": " plus the summary, returns
        // the description alone, so a message is not shown twice.
        if (summary.isEmpty() || (!summary.isEmpty() && description.endsWith(": ".concat(summary)))) {
            return description;
        }
        // Otherwise the summary is returned alone when the description is empty or contained in
        // it; else the summary and description are joined on two lines.
        return (description.isEmpty() || summary.contains(description)) ? summary : androidx.media3.exoplayer.hls.InflateAndConcat.concat(summary, "\n", description);
    }

    /**
     * Returns a ClockState of a code and a wait in milliseconds. Code 4 means no usable
     * Crashlytics or report, 5 a storage failure, 3 a cooldown or lock wait, 1 that all checks
     * passed with send false, and 2 that the report was recorded.
     */
    public static ClockState sendReport(long runId, Context context, boolean send) {
        if (context != null && runId > 0) {
            FirebaseCrashlytics crashlytics;
            try {
                crashlytics = FirebaseCrashlytics.getInstance();
                // Collection is checked before any database or file work, so a disabled setting
                // costs nothing beyond the instance lookup.
                if (!isCrashlyticsCollectionEnabled()) {
                    crashlytics = null;
                }
            } catch (RuntimeException | LinkageError e) {
                crashlytics = null;
            }
            if (crashlytics == null) {
                return resultWithCode(4);
            }
            JSONObject report = null;
            // Reads the run and its report under the class monitor, which deleteReport also holds,
            // so a report file is not deleted while it is being read.
            synchronized (EpgDiagnosticReport.class) {
                if (runId > 0) {
                    try {
                        AppDatabase database = AppDatabase.getInstance(context);
                        UpdateReportRunEntity run = database.updateReportDao().findLatestRun(runId);
                        // Runs of another user are ignored, which leaves report null and ends in
                        // code 4.
                        if (run != null && run.userId == SessionManager.getInstance(context).getActiveUserId()) {
                            UpdateReportContentEntity content = findFailedEpgContent(database, runId);
                            if (content != null) {
                                File reportFile = reportFile(context, runId);
                                // Files over 131072 bytes (128 KiB) are not read, and the
                                // metadata-only report is used instead.
                                if (reportFile.isFile() && reportFile.length() <= 131072) {
                                    try {
                                        JSONObject stored = new JSONObject(new String(new AtomicFile(reportFile).readFully(), StandardCharsets.UTF_8));
                                        // A stored report is used only when its schema and every
                                        // identity field match the current run and content row, so
                                        // a leftover file from an earlier attempt is not sent.
                                        if (stored.optInt("schema_version") == 1 && stored.optLong("run_id") == runId && stored.optLong("user_id") == run.userId && stored.optLong("playlist_id") == run.playlistId && stored.optLong("content_completed_at") == content.completedAt) {
                                            report = stored;
                                        }
                                        // Reports captured by a different build configuration are
                                        // discarded in favour of the metadata fallback.
                                        if (report != null && !isCompatibleEnvironment(report.optJSONObject("environment"))) {
                                            report = null;
                                        }
                                    } catch (Exception e) {
                                    }
                                }
                                if (report == null) {
                                    // The full trace is gone, so only the stored report metadata is sent
                                    JSONObject metadata = buildReportJson(run, content);
                                    metadata.put("original_trace_available", false);
                                    metadata.put("diagnostic_scope", "historical_report_metadata_only");
                                    report = metadata;
                                }
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            }
            if (report == null) {
                return resultWithCode(4);
            }
            synchronized (sendLock) {
                try {
                    // The lock and state files live in the no-backup directory, so the cooldown is
                    // not restored onto another device.
                    File dir = new File(context.getNoBackupFilesDir(), "epg-diagnostic-send");
                    if (!dir.isDirectory() && !dir.mkdirs()) {
                        return resultWithCode(5);
                    }
                    // The file lock keeps other processes from sending at the same time
                    try (RandomAccessFile lockFile = new RandomAccessFile(new File(dir, "lock"), "rw");
                         FileLock lock = lockFile.getChannel().tryLock()) {
                        // tryLock returns null when another process holds the lock; the caller is
                        // told to retry after 5000 ms.
                        if (lock == null) {
                            return new ClockState(3, 5000L);
                        }
                        AtomicFile stateFile = new AtomicFile(new File(dir, "last-queued"));
                        int bootCount = -1;
                        try {
                            // The boot count reads -1 when the setting is missing or unreadable,
                            // and remainingCooldownMillis then compares only wall-clock time.
                            bootCount = Settings.Global.getInt(context.getContentResolver(), "boot_count", -1);
                        } catch (RuntimeException e) {
                        }
                        long now = System.currentTimeMillis();
                        long elapsed = SystemClock.elapsedRealtime();
                        CooldownState current = new CooldownState(now, elapsed, bootCount);
                        CooldownState previous = readCooldownState(stateFile);
                        if (previous != null) {
                            int previousBootCount = previous.bootCount;
                            // After a reboot or a wall clock moved backwards, rebase the remaining cooldown on the current clocks
                            if (previousBootCount != bootCount || (previousBootCount < 0 && now < previous.wallTimeMillis)) {
                                long remaining = remainingCooldownMillis(previous, current);
                                if (remaining > 0) {
                                    // Example: 1,200,000 ms remaining gives passed = 2,400,000, so
                                    // the new start lies 2,400,000 ms before the current clocks.
                                    long passed = 3600000 - remaining;
                                    previous = new CooldownState(now - passed, elapsed - passed, bootCount);
                                    writeCooldownState(stateFile, previous);
                                }
                            }
                        }
                        long remaining = remainingCooldownMillis(previous, current);
                        CooldownState last = lastAttempt;
                        // The longer of the file cooldown and the in-memory one wins. Example:
                        // lastAttempt 600,000 ms of elapsed time ago gives 3,000,000 ms to wait,
                        // even with no state file.
                        long wait = Math.max(remaining, last == null ? 0L : Math.max(0L, 3600000 - Math.max(0L, elapsed - last.elapsedMillis)));
                        if (wait > 0) {
                            return new ClockState(3, wait);
                        }
                        // A dry run stops here with code 1, after every check but the send itself,
                        // and writes no cooldown.
                        if (!send) {
                            return resultWithCode(1);
                        }
                        // Checked again because the setting may have changed while the database
                        // and lock work ran.
                        if (!isCrashlyticsCollectionEnabled()) {
                            return resultWithCode(4);
                        }
                        return submitToCrashlytics(crashlytics, report, stateFile, previous, current);
                    }
                } catch (IOException | RuntimeException | LinkageError e) {
                    return resultWithCode(5);
                }
            }
        }
        return resultWithCode(4);
    }

    /**
     * Returns the first EPG content row of the run that failed or was partial, in the DAO's order,
     * or null when there is none.
     */
    public static UpdateReportContentEntity findFailedEpgContent(AppDatabase database, long runId) {
        Iterator<UpdateReportContentEntity> it = database.updateReportDao().findContentsByUser(runId).iterator();
        while (it.hasNext()) {
            UpdateReportContentEntity next = it.next();
            if ("epg".equals(next.contentType) && ("failed".equals(next.status) || "partial".equals(next.status))) {
                return next;
            }
        }
        return null;
    }

    /**
     * Builds the per-run report path in the no-backup epg-diagnostics directory. The file name
     * comes from the run id with a "report-" prefix and a ".json" suffix.
     */
    public static File reportFile(Context context, long runId) {
        return new File(new File(context.getNoBackupFilesDir(), "epg-diagnostics"), ConcatAndHash.wrap(runId, "report-", ".json"));
    }

    public static String sanitizeFrameName(String name) {
        if (name == null) {
            return "";
        }
        // Truncates to 256 characters, then replaces every character that is not a letter, digit,
        // underscore, dot, dollar, angle bracket or hyphen with an underscore. For example, "a
        // b/c" becomes "a_b_c". A null name becomes "".
        return name.substring(0, Math.min(name.length(), 256)).replaceAll("[^\\p{L}\\p{N}_.$<>-]", "_");
    }

    /**
     * True only when the captured version code, build type and flavor equal the constants that
     * collectEnvironment writes for this build.
     */
    public static boolean isCompatibleEnvironment(JSONObject environment) {
        return environment != null && environment.optInt("app_version_code", -1) == 125 && "release".equals(environment.optString("build_type")) && "fire".equals(environment.optString("flavor"));
    }

    /**
     * Whether Crashlytics collects reports. Crashlytics 18.4.3 has no getter for it, so its own
     * arbiter reads the setting: the value setCrashlyticsCollectionEnabled stored, else the
     * manifest's, else the app's data collection default.
     */
    static boolean isCrashlyticsCollectionEnabled() {
        return new DataCollectionArbiter(FirebaseApp.getInstance()).isAutomaticDataCollectionEnabled();
    }

    /**
     * A result with no wait, used for every outcome except the cooldown and lock waits.
     */
    public static ClockState resultWithCode(int code) {
        return new ClockState(code, 0L);
    }

    /**
     * Deletes matching files in the directory through AtomicFile, so any backup copy goes too.
     */
    public static void pruneOldReports(File dir) {
        File[] listFiles = dir.listFiles(new com.google.firebase.crashlytics.internal.persistence.ReportFileFilter(2));
        if (listFiles != null) {
            // Sorted in descending order of the extracted key, so only index 32 and beyond count
            // as over the limit.
            Arrays.sort(listFiles, Comparator.comparingLong(new LongKeyExtractor(6)).reversed());
            // Keep at most 32 reports, none older than a week
            long cutoff = System.currentTimeMillis() - 604800000;
            for (int i = 0; i < listFiles.length; i++) {
                // Files past the first 32 go, and so does any file older than the cutoff, whatever
                // its position.
                if (i >= 32 || listFiles[i].lastModified() < cutoff) {
                    new AtomicFile(listFiles[i]).delete();
                }
            }
        }
    }

    /**
     * Builds a three-level exception chain and records it. The outer "EPG update failure"
     * exception carries the summary's frames. Its cause holds the JSON context as its message, and
     * that in turn wraps a summary titled by failure kind and stage, which wraps the rebuilt
     * source exception.
     */
    public static ClockState submitToCrashlytics(FirebaseCrashlytics crashlytics, JSONObject report, AtomicFile stateFile, CooldownState previous, CooldownState current) throws IOException {
        String contextText;
        Throwable sourceError = parseThrowable(report.optJSONObject("exception"), 0, new int[1]);
        String title = "EPG / " + TextRedactor.summarizeMessage(report.optString("failure_kind")) + " / " + TextRedactor.summarizeMessage(report.optString("stage"));
        ReportedException summary = new ReportedException(title);
        // The summary takes the source's frames, so Crashlytics groups reports by where the
        // original failure happened. Without a source exception it has no frames.
        summary.setStackTrace(sourceError == null ? new StackTraceElement[0] : sourceError.getStackTrace());
        if (sourceError != null) {
            summary.initCause(sourceError);
        }
        JSONObject contextJson = new JSONObject();
        try {
            contextJson.put("reporting_build", "release");
            // Only the listed report keys are copied, each cut to 512 characters; the environment
            // and details objects are filtered to 32 and 64 entries.
            for (String key : UpdateReportJson.REPORT_KEYS) {
                if (report.has(key)) {
                    contextJson.put(key, UpdateReportJson.truncate(512, report.optString(key)));
                }
            }
            contextJson.put("source_failures", UpdateReportJson.summarizeEntries(report.optJSONArray("source_failures")));
            JSONArray sourceErrors = new JSONArray();
            UpdateReportJson.appendErrorChain(report.optJSONObject("exception"), sourceErrors, 0);
            contextJson.put("source_errors", sourceErrors);
            UpdateReportJson.putFilteredObject(report.optJSONObject("environment"), contextJson, "environment", 32);
            UpdateReportJson.putFilteredObject(report.optJSONObject("details"), contextJson, "details", 64);
            contextText = contextJson.toString();
            // The serialized context is cut to 8192 characters and marked, which can leave invalid
            // JSON at the end.
            if (contextText.length() > 8192) {
                contextText = contextText.substring(0, 8192) + " [truncated]";
            }
        } catch (JSONException e) {
            contextText = "EPG diagnostic context unavailable";
        }
        ReportedException contextException = new ReportedException(contextText, summary);
        // The context exception gets no frames, so only the outer exception and the summary carry
        // the source frames.
        contextException.setStackTrace(new StackTraceElement[0]);
        ReportedException failure = new ReportedException("EPG update failure", contextException);
        failure.setStackTrace(summary.getStackTrace());
        // Store the cooldown first and roll it back if recording fails
        writeCooldownState(stateFile, current);
        try {
            crashlytics.recordException(failure);
            // lastAttempt is updated only after recordException returns, so a failed attempt
            // leaves the in-memory cooldown unchanged.
            lastAttempt = current;
            return resultWithCode(2);
        } catch (RuntimeException | LinkageError e) {
            // Rollback restores the earlier state, or deletes the file when there was none, so a
            // failed recording does not start a new hour of cooldown.
            if (previous == null) {
                stateFile.delete();
            } else {
                writeCooldownState(stateFile, previous);
            }
            throw e;
        }
    }

    /**
     * Returns null when neither the file nor its ".bak" copy exists. A bad version or a short file
     * throws IOException, which sendReport turns into code 5.
     */
    public static CooldownState readCooldownState(AtomicFile atomicFile) throws IOException {
        if (!atomicFile.getBaseFile().exists() && !new File(atomicFile.getBaseFile().getPath() + ".bak").exists()) {
            return null;
        }
        DataInputStream dataInputStream = new DataInputStream(atomicFile.openRead());
        try {
            // The layout must match writeCooldownState: an int version of 1, the wall-clock
            // millis, the elapsed millis, then the int boot count.
            int version = dataInputStream.readInt();
            if (version != 1) {
                throw new IOException("Unsupported diagnostic cooldown state");
            }
            CooldownState cooldownState = new CooldownState(dataInputStream.readLong(), dataInputStream.readLong(), dataInputStream.readInt());
            dataInputStream.close();
            return cooldownState;
        } catch (Throwable t) {
            try {
                dataInputStream.close();
            } catch (Throwable closeError) {
                t.addSuppressed(closeError);
            }
            throw t;
        }
    }

    /**
     * Returns how much of the 3,600,000 ms (one hour) cooldown is left, and 0 when there is no
     * previous state.
     */
    public static long remainingCooldownMillis(CooldownState previous, CooldownState current) {
        long now;
        long then;
        if (previous == null) {
            return 0L;
        }
        int bootCount = previous.bootCount;
        // Elapsed realtime is only comparable within the same boot
        if (bootCount < 0 || bootCount != current.bootCount) {
            now = current.wallTimeMillis;
            then = previous.wallTimeMillis;
        } else {
            now = current.elapsedMillis;
            then = previous.elapsedMillis;
        }
        long passed = now - then;
        // Zero or negative time passed, such as a clock set backwards, counts as a full hour left
        // rather than as no cooldown.
        if (passed <= 0) {
            return 3600000L;
        }
        // Example: 1,000,000 ms passed gives 2,600,000 ms left; 3,600,000 ms or more gives 0.
        if (passed < 3600000) {
            return 3600000 - passed;
        }
        return 0L;
    }

    /**
     * Static synchronized, so it holds the same class monitor as the report read in sendReport.
     * Run ids of 0 or below and any delete error are ignored.
     */
    public static synchronized void deleteReport(Context context, long runId) {
        if (runId > 0) {
            try {
                new AtomicFile(reportFile(context, runId)).delete();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Copies string entries in the map's iteration order and stops once the object holds limit
     * keys. Keys that are the same after summarizing overwrite each other, so the result can hold
     * fewer than limit keys.
     */
    public static JSONObject mapToJson(int limit, Map map) throws JSONException {
        JSONObject json = new JSONObject();
        for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
            if (json.length() >= limit) {
                break;
            }
            json.put(TextRedactor.summarizeMessage((String) entry.getKey()), TextRedactor.summarizeMessage((String) entry.getValue()));
        }
        return json;
    }

    /**
     * Turns at most the first 5 source details into JSON objects. A detail without a cause gets an
     * explicit JSON null for "exception".
     */
    public static JSONArray sourcesToJson(SyncError syncError) throws JSONException {
        JSONArray sources = new JSONArray();
        for (ErrorDetails errorDetails : (List<ErrorDetails>) syncError.details) {
            if (sources.length() >= 5) {
                break;
            }
            JSONObject source = new JSONObject();
            int index = errorDetails.code;
            Throwable cause = errorDetails.cause;
            // Unlike buildUserMessage, the raw code and subCode are written unclamped, and each
            // detail is used as is, with no null check.
            sources.put(source.put("index", index).put("total", errorDetails.subCode).put("name", TextRedactor.sanitizeShortText(errorDetails.message)).put("message", TextRedactor.summarizeMessage(errorDetails.description)).put("exception", cause == null ? JSONObject.NULL : new JSONObject().put("type", TextRedactor.summarizeMessage(cause.getClass().getName())).put("message", TextRedactor.describeThrowable(cause))));
        }
        return sources;
    }

    /**
     * Writes the 24-byte record (4-byte version, two 8-byte longs, 4-byte boot count) through
     * AtomicFile, so readers see either the old state or the new one.
     */
    public static void writeCooldownState(AtomicFile atomicFile, CooldownState cooldownState) throws IOException {
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = atomicFile.startWrite();
            fileOutputStream.write(ByteBuffer.allocate(24).putInt(1).putLong(cooldownState.wallTimeMillis).putLong(cooldownState.elapsedMillis).putInt(cooldownState.bootCount).array());
            // Syncing the descriptor before finishWrite makes the new state durable before it
            // replaces the old file.
            fileOutputStream.getFD().sync();
            atomicFile.finishWrite(fileOutputStream);
        } catch (IOException e) {
            // failWrite drops the partial file and keeps the previous state, and the error still
            // reaches the caller.
            atomicFile.failWrite(fileOutputStream);
            throw e;
        }
    }
}
