/*
 * Static helpers for playlist streaming: rewriting stream URLs onto a chosen server base, building
 * stream and xmltv URLs from stored playlist credentials, keeping update and EPG progress flags in
 * the "IPTVPrefs" shared preferences, building styled toasts, and opening an external player. URL
 * work for a playlist id starts in loadPlaylistContext, which reads the playlist row and picks a
 * server base. resolveStreamUrl, movieUrl, seriesUrl and getPlaylistCredentials then build on that
 * base through normalizeServerUrl, joinUrl and buildStreamUrl. The update-state methods share
 * preference keys such as "is_updating", "epg_update_in_progress" and "update_start_time". The
 * readers isUpdateActive and isEpgUpdateForPlaylist call resetStaleUpdateState before reading
 * those keys, so flags left behind by an ended run are cleared first.
 */
package app.core;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import app.content.PlaylistData;
import app.content.PlaylistServerUrls;
import app.epg3.TextTriple;
import app.model.ChannelListener;
import app.core.ContentType;
import app.ui.state.UpdateStage;
import app.ui.state.UpdateState;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.MyApplication;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wavetvplayer.R;

import stalker.StalkerUtils;
import wave.epg.EpgRoomDao;

import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import lastSession.ActionCodes;

/**
 * Declared abstract with only static members, so it is used through its static methods and is
 * never instantiated.
 */
public abstract class PlaylistUtils {

    /**
     * Splits a query string on '&' and groups values by key into a LinkedHashMap of lists. For
     * example, "A=1&a=2&b" gives {a=[1, 2], b=[""]}. Keys are decoded and then lower-cased, while
     * values keep their case. A null or empty query gives an empty map.
     */
    public static Map parseQuery(String query) {
        if (query == null || query.isEmpty()) return Collections.emptyMap();
        Map values = new LinkedHashMap();
        String[] pairs = query.split("&");
        for (String pair : pairs) {
            int separator = pair.indexOf('=');
            String rawKey = separator >= 0 ? pair.substring(0, separator) : pair;
            // URLDecoder also turns '+' into a space. A decoding failure, such as a malformed '%'
            // escape, leaves the raw text in place instead of dropping the pair.
            try {
                rawKey = URLDecoder.decode(rawKey, StandardCharsets.UTF_8.name());
            } catch (Exception ignored) {
            }
            String key = rawKey.toLowerCase(Locale.ROOT);
            String value = separator >= 0 ? pair.substring(separator + 1) : "";
            try {
                value = URLDecoder.decode(value, StandardCharsets.UTF_8.name());
            } catch (Exception ignored) {
            }
            // Repeated keys add to one list in the order they appear, so map equality in
            // isSameEndpoint depends on value order within a key but not on key order.
            List list = (List) values.computeIfAbsent(key, k -> new ArrayList());
            list.add(value);
        }
        return values;
    }

    public static Uri joinUri(Uri sourcePage, Uri sourceBase, Uri selectedBase) {
        if (!isValidHttpUri(sourcePage, false)
                || !isValidHttpUri(sourceBase, true)
                || !isValidHttpUri(selectedBase, true)
                || !isSameOriginPath(sourcePage, sourceBase)) {
            return null;
        }

        String pagePath = sourcePage.getEncodedPath();
        if (pagePath == null) pagePath = "";
        // The source base path is trimmed of trailing slashes first, so "/live/" and "/live" match
        // the same pages. stripPathPrefix returns null when the page lies outside that path.
        String remainder = stripPathPrefix(
                pagePath,
                stripTrailingSlashes(sourceBase.getEncodedPath())
        );
        if (remainder == null) return null;

        String selectedPath = stripTrailingSlashes(selectedBase.getEncodedPath());
        // An empty selected path keeps the remainder as is. Otherwise the selected path goes in
        // front, with a slash inserted only when the remainder lacks one.
        if (!selectedPath.isEmpty()) {
            remainder = remainder.isEmpty()
                    ? selectedPath
                    : remainder.startsWith("/") ? selectedPath + remainder : selectedPath + "/" + remainder;
        }

        // The scheme and authority come only from the selected base. Any host, port or user info
        // of the page is replaced.
        Uri.Builder builder = new Uri.Builder()
                .scheme(selectedBase.getScheme())
                .encodedAuthority(selectedBase.getEncodedAuthority());
        if (!remainder.isEmpty()) {
            builder.encodedPath(remainder);
        }
        String query = sourcePage.getEncodedQuery();
        if (query != null) builder.encodedQuery(query);
        String fragment = sourcePage.getEncodedFragment();
        if (fragment != null) builder.encodedFragment(fragment);
        return builder.build();
    }

    /**
     * String form of joinUri. Each input is trimmed before parsing. A null input, a rejected
     * combination or a RuntimeException from parsing or building gives null, so callers can keep
     * their own URL as the fallback.
     */
    public static String joinUrl(String sourcePage, String sourceBase, String selectedBase) {
        if (sourcePage == null || sourceBase == null || selectedBase == null) return null;
        try {
            Uri rewritten = joinUri(
                    Uri.parse(sourcePage.trim()),
                    Uri.parse(sourceBase.trim()),
                    Uri.parse(selectedBase.trim())
            );
            return rewritten != null ? rewritten.toString() : null;
        } catch (RuntimeException ignored) {
            return null;
        }
    }

    // Picks the candidate base that matches the current EPG URL (the first one when none is set)
    // and builds the xmltv URL for every candidate base.
    public static ChannelListener resolveEpgSource(
            PlaylistEntity playlist,
            String currentEpgUrl,
            List candidateUrls
    ) {
        // Stays null unless a base is chosen below. The returned ChannelListener then carries it
        // as its first argument.
        String baseCurrentEpgUrl = null;
        java.util.List normalizedCandidates = java.util.Collections.EMPTY_LIST;
        // Only playlists accepted by AppUtils.isXtreamPlaylist with a non-blank username and
        // password get candidates. Every other case ends in the empty, false result at the bottom.
        if (AppUtils.isXtreamPlaylist(playlist)
                && playlist != null
                && trimToNull(playlist.getUsername()) != null
                && trimToNull(playlist.getPassword()) != null) {
            if (candidateUrls != null && !candidateUrls.isEmpty()) {
                // Keyed by canonicalUrl so candidates that normalize alike collapse into one
                // entry. A duplicate keeps the first entry's position and takes the later value.
                // Entries that fail normalizeServerUrl are skipped.
                LinkedHashMap byKey = new LinkedHashMap();
                for (Object rawCandidate : candidateUrls) {
                    String rawUrl = (String) rawCandidate;
                    String normalized = normalizeServerUrl(rawUrl);
                    if (normalized == null) continue;
                    byKey.put(canonicalUrl(normalized), normalized);
                }
                normalizedCandidates = new ArrayList(byKey.values());
            }
            // When no candidate survives, the playlist's own server URL is the single candidate.
            if (normalizedCandidates.isEmpty()) {
                String normalized = normalizeServerUrl(playlist.getServerUrl());
                if (normalized != null) {
                    normalizedCandidates = java.util.Collections.singletonList(normalized);
                }
            }
            if (normalizedCandidates.isEmpty()) {
                return new ChannelListener(null, java.util.Collections.EMPTY_LIST, false);
            }

            String currentUrl = trimToNull(currentEpgUrl);
            // From here on, auto means a base has been chosen: either no EPG URL is set, so the
            // first candidate is taken, or a candidate matches the current URL in the loop below.
            boolean auto = currentUrl == null;
            if (auto) {
                baseCurrentEpgUrl = (String) normalizedCandidates.get(0);
            }
            if (!auto) {
                String currentBase;
                Iterator candidates = normalizedCandidates.iterator();
                while (candidates.hasNext()) {
                    currentBase = (String) candidates.next();
                    // A candidate matches when the current URL is the same endpoint as the xmltv
                    // URL built for it, or equals the hand-built string with raw, unencoded
                    // credentials, or is the same endpoint as that string. isSameEndpoint ignores
                    // parameter order, key case and default ports, for example.
                    String generated = buildXmltvUrl(
                            currentBase,
                            playlist.getUsername(),
                            playlist.getPassword()
                    );
                    if (isSameEndpoint(currentUrl, generated)
                            || currentUrl.equals(
                            ActionCodes.builderOf(currentBase, "/xmltv.php?username=")
                                    .append(playlist.getUsername().trim())
                                    .append("&password=")
                                    .append(playlist.getPassword().trim())
                                    .toString())
                            || isSameEndpoint(currentUrl, currentBase + "/xmltv.php?username=" + playlist.getUsername().trim() + "&password=" + playlist.getPassword().trim())) {
                        baseCurrentEpgUrl = currentBase;
                        auto = true;
                        break;
                    }
                }
            }

            // A current EPG URL that matches no candidate gives the empty, false result, so an EPG
            // URL set by hand is not replaced by a generated one.
            if (!auto) {
                return new ChannelListener(null, java.util.Collections.EMPTY_LIST, false);
            }

            // Every candidate, not only the chosen one, is paired with its xmltv URL as
            // LabelValue(base, url). Candidates for which buildXmltvUrl returns null are dropped.
            ArrayList urls = new ArrayList(normalizedCandidates.size());
            for (Object rawCandidate : normalizedCandidates) {
                String baseUrl = (String) rawCandidate;
                String xmltvUrl = buildXmltvUrl(
                        baseUrl,
                        playlist.getUsername(),
                        playlist.getPassword()
                );
                if (xmltvUrl != null) {
                    urls.add(new LabelValue(baseUrl, xmltvUrl));
                }
            }
            if (urls.isEmpty()) {
                return new ChannelListener(null, java.util.Collections.EMPTY_LIST, false);
            }
            return new ChannelListener(baseCurrentEpgUrl, urls, true);
        }

        return new ChannelListener(null, java.util.Collections.EMPTY_LIST, false);
    }

    /**
     * loaded.tertiary is used here and in the URL builders as the selected server base.
     */
    public static TextTriple getPlaylistCredentials(Context context, long playlistId) {
        // loadPlaylistContext has already required a non-blank username and password, so the trim
        // calls below cannot meet null.
        EpgRoomDao loaded = loadPlaylistContext(context, playlistId);
        if (loaded == null) return null;
        PlaylistEntity playlist = (PlaylistEntity) loaded.primary;
        return new TextTriple(
                (String) loaded.tertiary,
                playlist.getUsername().trim(),
                playlist.getPassword().trim()
        );
    }

    /**
     * Validates the stream URL and, for a playlist accepted by loadPlaylistContext, rebases it
     * onto the selected server base. Other playlists, or a failed lookup, return the validated URL
     * unchanged. An invalid URL gives null before the database is touched.
     */
    public static String resolveStreamUrl(Context context, String rawUrl, long playlistId) {
        String canonicalUrl = validateUrl(rawUrl);
        if (canonicalUrl == null) return null;
        EpgRoomDao loaded = loadPlaylistContext(context, playlistId);
        if (loaded == null) return canonicalUrl;

        PlaylistData selected = null;
        try {
            PlaylistEntity playlist = (PlaylistEntity) loaded.primary;
            // The resolver is asked, with the playlist id and the stream URL, for a server entry.
            // Its url becomes the source base for joinUrl. Any RuntimeException from the lookup is
            // swallowed and the URL is left as it is.
            selected = ((PlaylistServerUrls) loaded.secondary)
                    .resolveForPlaylist(playlist.getPlaylistId(), canonicalUrl);
        } catch (RuntimeException ignored) {
        }
        if (selected != null && selected.url != null) {
            // joinUrl returns null when the stream is not under that entry's host, port and path,
            // and then the validated URL is kept.
            String rebased = joinUrl(canonicalUrl, selected.url, (String) loaded.tertiary);
            if (rebased != null) canonicalUrl = rebased;
        }
        return canonicalUrl;
    }

    /**
     * Builds a "movie" stream URL on the selected server base. When the playlist context cannot be
     * loaded or the URL cannot be built, it falls back to the validated fallback, which may itself
     * be null.
     */
    public static String movieUrl(
            Context context,
            long playlistId,
            String fallback,
            int movieId,
            String extension
    ) {
        EpgRoomDao loaded = loadPlaylistContext(context, playlistId);
        String canonicalFallback = validateUrl(fallback);
        if (loaded == null) return canonicalFallback;
        PlaylistEntity playlist = (PlaylistEntity) loaded.primary;
        String generated = buildStreamUrl(
                (String) loaded.tertiary,
                playlist.getUsername(),
                playlist.getPassword(),
                "movie",
                movieId > 0 ? String.valueOf(movieId) : null,
                extension
        );
        return generated != null ? generated : canonicalFallback;
    }

    /**
     * Same as movieUrl but with type "series" and a string id. For example, "12a_b-3" passes
     * isSafeIdentifier, while "12/3" fails and falls back.
     */
    public static String seriesUrl(
            Context context,
            long playlistId,
            String fallback,
            String seriesId,
            String extension
    ) {
        EpgRoomDao loaded = loadPlaylistContext(context, playlistId);
        String canonicalFallback = validateUrl(fallback);
        if (loaded == null) return canonicalFallback;
        PlaylistEntity playlist = (PlaylistEntity) loaded.primary;
        String generated = buildStreamUrl(
                (String) loaded.tertiary,
                playlist.getUsername(),
                playlist.getPassword(),
                "series",
                seriesId,
                extension
        );
        return generated != null ? generated : canonicalFallback;
    }

    /**
     * Shows the wave toast for a string resource. The caller (an activity or a fragment) is
     * passed first; the toast is built from the given context.
     */
    public static void showToast(Object caller, int messageResId, Context context, int duration) {
        Toast toast = makeToast(context, messageResId, duration);
        if (toast != null) {
            toast.show();
        }
    }

    /**
     * Resolves the string resource, using the application context when none is given. A missing
     * context or an unknown resource id gives an empty message instead of an exception. The
     * original context is passed on, and makeWaveToast repeats the same fallback itself.
     */
    public static Toast makeToast(Context context, int messageResId, int duration) {
        Context safeContext = context;
        if (safeContext == null) {
            try {
                safeContext = MyApplication.appContext();
            } catch (Throwable ignored) {
                safeContext = null;
            }
        }
        CharSequence message;
        try {
            if (safeContext == null) {
                throw new IllegalArgumentException("Context must not be null");
            }
            message = safeContext.getText(messageResId);
        } catch (Throwable ignored) {
            message = "";
        }
        return makeWaveToast(context, message, duration);
    }

    /**
     * Returns the custom wave toast only when the process is foreground or visible and the call
     * runs on the main looper. Otherwise it returns a plain Toast.makeText toast. If any step of
     * either path throws, Toast.makeText is tried again, and as a last resort a Toast with only
     * its duration set is returned.
     */
    public static Toast makeWaveToast(Context context, CharSequence message, int duration) {
        Context safeContext = context;
        if (safeContext == null) {
            try {
                safeContext = MyApplication.appContext();
            } catch (Throwable ignored) {
                safeContext = null;
            }
        }
        if (safeContext == null) {
            // With neither a given nor an application context, the call goes to
            // ThrowHelper.throwIllegalArgument. Null is returned only if that call returns
            // normally.
            com.google.protobuf.ThrowHelper.throwIllegalArgument("Context must not be null");
            return null;
        }

        try {
            int importance;
            try {
                ActivityManager.RunningAppProcessInfo info =
                        new ActivityManager.RunningAppProcessInfo();
                ActivityManager.getMyMemoryState(info);
                importance = info.importance;
            } catch (Throwable ignored) {
                // Unknown importance: use a plain toast
                importance = 0;
            }
            // The importance value of 0 set on failure matches neither constant, so an unknown
            // state always leads to the plain toast.
            if ((importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    || importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE)
                    && Looper.myLooper() == Looper.getMainLooper()) {
                View view = LayoutInflater.from(safeContext)
                        .inflate(R.layout.toast_wave, null, false);
                TextView textView = view.findViewById(R.id.wave_toast_text);
                if (textView != null) {
                    textView.setText(message != null ? message : "");
                }

                Toast toast = new Toast(safeContext);
                toast.setDuration(duration);
                toast.setView(view);
                // The 56dp bottom offset is converted to pixels for the screen. At a density
                // factor of 2.0 it becomes 112px above the bottom edge.
                int yOffset = Math.round(TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        56,
                        safeContext.getResources().getDisplayMetrics()
                ));
                toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, yOffset);
                return toast;
            }
            return Toast.makeText(safeContext, message, duration);
        } catch (Throwable ignored) {
        }

        try {
            return Toast.makeText(safeContext, message, duration);
        } catch (Throwable ignored) {
            Toast toast = new Toast(safeContext);
            toast.setDuration(duration);
            return toast;
        }
    }

    /**
     * Records whether an EPG update is running and, when one starts, which playlist it belongs to.
     * A null context does nothing.
     */
    public static void setEpgUpdateState(long playlistId, Context context, boolean updating) {
        if (context == null) return;
        SharedPreferences prefs = context.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE);
        // Clearing for a specific playlist is skipped while another playlist owns the update. For
        // example, with stored id 5, a call (7, false) changes nothing, while (5, false) clears
        // the flag and removes the id. A negative id clears without this check.
        if (!updating && playlistId >= 0) {
            long activePlaylistId = prefs.getLong("epg_update_playlist_id", -1L);
            if (activePlaylistId >= 0 && activePlaylistId != playlistId) return;
        }
        SharedPreferences.Editor editor = prefs.edit()
                .putBoolean("epg_update_in_progress", updating);
        // Starting with a negative id removes any stored id. isEpgUpdateForPlaylist treats a
        // missing id as matching every playlist.
        if (updating && playlistId >= 0) {
            editor.putLong("epg_update_playlist_id", playlistId);
        } else {
            editor.remove("epg_update_playlist_id");
        }
        editor.apply();
    }

    /**
     * True only when the EPG flag is set and some other sign shows an update really running: an
     * AUTO or MANUAL operation in UpdateSourceTracker, the update service, or the general update
     * flags. A flag without any of these is not enough. Stale flags are cleared first.
     */
    public static boolean isEpgUpdateForPlaylist(Context context, long currentPlaylistId) {
        if (context == null) return false;

        resetStaleUpdateState(context);

        SharedPreferences prefs = context.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE);
        if (!prefs.getBoolean("epg_update_in_progress", false)) return false;

        OperationType op = UpdateSourceTracker.state.get();
        boolean epgUpdateActive =
                op == OperationType.AUTO
                        || op == OperationType.MANUAL
                        || StringUtils.isUpdateServiceRunning(context)
                        || isUpdateRunning(prefs);
        if (!epgUpdateActive) return false;

        long updatePlaylistId = prefs.getLong("epg_update_playlist_id", -1L);
        // A negative current id, or no stored id, matches any playlist. Otherwise the two ids must
        // be equal.
        return currentPlaylistId < 0
                || updatePlaylistId < 0
                || currentPlaylistId == updatePlaylistId;
    }

    /**
     * Reads the per-playlist key "hide_new_groups_on_update_user_<id>", default false. Any id of
     * -1 or below gives false without reading. The context must be non-null, since its application
     * context is requested.
     */
    public static boolean shouldHideNewGroups(Context context, long playlistId) {
        if (playlistId <= -1L) return false;
        Context appContext = context.getApplicationContext();
        return appContext.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE)
                .getBoolean("hide_new_groups_on_update_user_" + playlistId, false);
    }

    public static boolean shouldShowUpdateIndicator(Context context) {
        // With no context the indicator defaults to shown, matching the preference default.
        if (context == null) return true;
        return context.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE)
                .getBoolean("show_update_status_indicator", true);
    }

    /**
     * Either the manual flag or the auto-update flag counts as running.
     */
    public static boolean isUpdateRunning(SharedPreferences prefs) {
        return prefs.getBoolean("is_updating", false)
                || prefs.getBoolean("is_auto_update_in_progress", false);
    }

    /**
     * Checks in-memory signs first, so a live operation or running service counts as pending even
     * with no alarms configured. Preference data is used only when "auto_update_run_alarms" holds
     * at least one entry. Only whether that set is empty matters, not its contents.
     */
    public static boolean hasPendingAutoUpdate(Context context) {
        OperationType op = UpdateSourceTracker.state.get();
        if (op == OperationType.AUTO
                || op == OperationType.MANUAL
                || StringUtils.isUpdateServiceRunning(context)) {
            return true;
        }

        SharedPreferences prefs = context.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE);
        Set<String> configuredRunAlarms = prefs.getStringSet("auto_update_run_alarms", null);
        if (configuredRunAlarms == null || configuredRunAlarms.isEmpty()) {
            return false;
        }

        long now = System.currentTimeMillis();
        // The later of the last finished update time and the recorded start time is used. For
        // example, a start recorded 20 minutes ago counts as pending, while one 31 minutes ago
        // does not.
        long updateStamp = Math.max(
                prefs.getLong("last_update_time", 0L),
                prefs.getLong("update_start_time", 0L)
        );
        if (updateStamp <= 0L) {
            return false;
        }
        // A scheduled run counts as pending when its stamp lies in the future or within the last 30 minutes
        return updateStamp > now || now - updateStamp <= 1000L * 60L * 30L;
    }

    /**
     * Clears update flags left behind when no update is actually running, and writes a final
     * status. The checks run in order: nothing happens if no flag is set, if an auto update is
     * pending, or if the latest stamp is within the last 30 seconds.
     */
    public static void resetStaleUpdateState(Context context) {
        if (context == null) return;
        SharedPreferences prefs = context.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE);
        if (!isUpdateRunning(prefs)
                && !prefs.getBoolean("epg_update_in_progress", false)) {
            return;
        }
        if (hasPendingAutoUpdate(context)) return;

        long now = System.currentTimeMillis();
        long updateStamp = Math.max(
                prefs.getLong("last_update_time", 0L),
                prefs.getLong("update_start_time", 0L)
        );
        // Only recent (last 30 seconds) update stamps are left untouched
        if (updateStamp > 0L && updateStamp <= now && now - updateStamp <= 1000L * 30L) {
            return;
        }

        String[] contents = {"films", "series", "channels", "epg"};
        // The run counts as completed only when every enabled content type is marked complete.
        // Otherwise the status is recorded as cancelled with progress 0.
        boolean completed = true;
        for (String content : contents) {
            // A missing "enabled" key counts as enabled. For example, with films enabled and
            // completed but series enabled and not completed, the run is recorded as cancelled.
            if (prefs.getBoolean("last_update_content_enabled_" + content, true)
                    && !prefs.getBoolean("last_update_content_completed_" + content.toLowerCase(Locale.ROOT), false)) {
                completed = false;
                break;
            }
        }

        // Both running flags are set false, and the EPG owner, current type and start time are
        // removed. The next call therefore returns at its first check.
        SharedPreferences.Editor editor = prefs.edit()
                .putBoolean("is_updating", false)
                .putBoolean("is_auto_update_in_progress", false)
                .remove("current_update_type")
                .remove("epg_update_in_progress")
                .remove("epg_update_playlist_id")
                .remove("update_start_time");
        if (completed) {
            editor.putString("last_update_status", context.getString(R.string.update_completed_success_state))
                    .putInt("last_update_progress", 100);
        } else {
            editor.putString("last_update_status", context.getString(R.string.update_cancelled))
                    .putInt("last_update_progress", 0);
        }
        editor.apply();
    }

    /**
     * Stale flags are reset before reading, so a flag left by an ended run does not report an
     * update as active. A pending auto update counts as active even when the flags are clear.
     */
    public static boolean isUpdateActive(Context context) {
        if (context == null) return false;
        resetStaleUpdateState(context);
        if (hasPendingAutoUpdate(context)) return true;
        SharedPreferences prefs = context.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE);
        return isUpdateRunning(prefs);
    }

    /**
     * Maps the stored hour count (default 168) back to the candidate whose windowHours
     * equals it. An unmatched value or a wrong stored type gives 4.
     */
    public static int getNewContentWindowHours(Context context) {
        // A value stored under the key with a non-int type throws ClassCastException here. That
        // case is caught and ends in the final return.
        try {
            int stored = context.getApplicationContext()
                    .getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE)
                    .getInt("vod_new_content_window_hours", 168);
            // Each candidate is compared through StringUtils.windowHours, and the first one whose
            // hours equal the stored value is returned.
            for (int candidate : ActionCodes.ordinals(5)) {
                if (StringUtils.windowHours(candidate) == stored) return candidate;
            }
        } catch (ClassCastException ignored) {
        }
        return 4;
    }

    public static boolean isNewContentBadgeEnabled(Context context) {
        // The badge is on by default, and also when the key holds a non-boolean value.
        try {
            return context.getApplicationContext()
                    .getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE)
                    .getBoolean("vod_new_content_badge_enabled", true);
        } catch (ClassCastException ignored) {
            return true;
        }
    }

    /**
     * Loads the playlist row and the server base used by the URL builders. It returns null for ids
     * of zero or below, for playlists rejected by AppUtils.isXtreamPlaylist, for a blank server
     * URL, username or password, and when no base can be chosen. The query runs on the calling
     * thread. Any RuntimeException from the database or resolver also gives null.
     */
    public static EpgRoomDao loadPlaylistContext(Context context, long playlistId) {
        if (playlistId <= 0) return null;
        try {
            Context appContext = context.getApplicationContext();
            AppDatabase database = AppDatabase.getInstance(
                    appContext != null ? appContext : context
            );
            PlaylistEntity playlist = database.playlistDao().findByKey(playlistId);
            if (!AppUtils.isXtreamPlaylist(playlist)
                    || !hasText(playlist.getServerUrl())
                    || !hasText(playlist.getUsername())
                    || !hasText(playlist.getPassword())) {
                return null;
            }
            PlaylistServerUrls serverUrlResolver = new PlaylistServerUrls(database);
            // The resolver's preferred URL for the playlist wins. The playlist's own server URL,
            // normalized, is used only when there is none.
            String selectedServerUrl = serverUrlResolver.getPreferredUrl(playlistId);
            if (selectedServerUrl == null) {
                selectedServerUrl = normalizeServerUrl(playlist.getServerUrl());
            }
            if (selectedServerUrl == null) return null;
            return new EpgRoomDao(playlist, serverUrlResolver, selectedServerUrl, 26);
        } catch (RuntimeException ignored) {
            return null;
        }
    }

    /**
     * Nothing happens for a finishing or destroyed activity. An empty URL skips the saved player
     * and goes straight to the chooser.
     */
    public static void openExternalPlayer(Activity activity, Intent fallbackIntent, String streamUrl) {
        if (activity.isFinishing() || activity.isDestroyed()) return;
        String safeUrl = streamUrl != null ? streamUrl : "";

        ComponentName component = PlayerIntents.loadSavedPlayer(
                activity,
                "pref_external_player_package",
                "pref_external_player_activity"
        );
        if (component != null && !TextUtils.isEmpty(safeUrl)) {
            boolean launched = false;
            try {
                launched = PlayerIntents.launchPlayer(
                        activity,
                        component,
                        Uri.parse(safeUrl),
                        "video/*"
                );
            } catch (Exception ignored) {
            }
            // A failed or throwing launch forgets the saved player and shows a toast. The chooser
            // then opens with the same URL, so the user can still pick a player.
            if (launched) return;

            PlayerIntents.clearExternalPlayer(activity);
            makeToast(activity, R.string.toast_external_player_unavailable, Toast.LENGTH_SHORT)
                    .show();
        }
        AppUtils.showPlayerChooser(activity, fallbackIntent, safeUrl);
    }

    public static boolean isValidHttpUri(Uri uri, boolean requireResource) {
        if (uri == null || uri.isOpaque()) return false;

        String scheme = uri.getScheme();
        if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
            return false;
        }

        String host = uri.getHost();
        if (host == null || host.trim().isEmpty()) return false;

        String encodedAuthority = uri.getEncodedAuthority();
        if (encodedAuthority == null || encodedAuthority.trim().isEmpty()) {
            return false;
        }

        String encodedUserInfo = uri.getEncodedUserInfo();
        if (encodedUserInfo != null && !encodedUserInfo.trim().isEmpty()) {
            return false;
        }

        if (requireResource
                && (uri.getEncodedQuery() != null || uri.getEncodedFragment() != null)) {
            return false;
        }

        return true;
    }

    public static boolean isSameOriginPath(Uri firstUri, Uri secondUri) {
        if (!isValidHttpUri(firstUri, false) || !isValidHttpUri(secondUri, true)) {
            return false;
        }
        if (!firstUri.getHost().equalsIgnoreCase(secondUri.getHost())) {
            return false;
        }

        int firstPort = firstUri.getPort();
        if (firstPort < 0) {
            firstPort = "https".equalsIgnoreCase(firstUri.getScheme()) ? 443 : 80;
        }
        int secondPort = secondUri.getPort();
        if (secondPort < 0) {
            secondPort = "https".equalsIgnoreCase(secondUri.getScheme()) ? 443 : 80;
        }
        if (firstPort != secondPort) return false;

        String firstPath = firstUri.getEncodedPath();
        if (firstPath == null) firstPath = "";
        String secondPath = stripTrailingSlashes(secondUri.getEncodedPath());
        return stripPathPrefix(firstPath, secondPath) != null;
    }

    /**
     * The prefix must be non-null. The remainder keeps its leading slash. For example, ("/a/b",
     * "/a") gives "/b", ("/a", "/a") gives "", and ("/ab", "/a") gives null, because the match
     * must end at a slash. An empty prefix returns the path unchanged.
     */
    public static String stripPathPrefix(String path, String prefix) {
        if (prefix.isEmpty()) return path;
        if (path.equals(prefix)) return "";
        if (path.startsWith(prefix + "/")) {
            return path.substring(prefix.length());
        }
        return null;
    }

    /**
     * A null path becomes "". For example, "/live//" gives "/live", and both "/" and "///" give
     * "".
     */
    public static String stripTrailingSlashes(String path) {
        String value = path != null ? path : "";
        while (value.length() > 1 && value.endsWith("/")) {
            value = value.substring(0, value.length() - 1);
        }
        return "/".equals(value) ? "" : value;
    }

    // Builds <base>/xmltv.php?username=...&password=... from the server URL.
    public static String buildXmltvUrl(String serverUrl, String username, String password) {
        if (!hasText(serverUrl) || !hasText(username) || !hasText(password)) return null;
        String base = normalizeServerUrl(serverUrl);
        if (TextUtils.isEmpty(base)) return null;
        return appendCredentials(
                ActionCodes.concat(base, "/xmltv.php"),
                username.trim(),
                password.trim()
        ).build().toString();
    }

    // Builds <base>/<type>/<user>/<password>/<id>.<extension>; the extension falls back
    // to mp4 when it is missing, unsafe or longer than 12 characters.
    public static String buildStreamUrl(
            String serverUrl,
            String username,
            String password,
            String type,
            String streamId,
            String extension
    ) {
        // A null or unsafe stream id gives null before anything is built, so callers fall back to
        // their own URL.
        if (!hasText(serverUrl) || !hasText(username) || !hasText(password)
                || !isSafeIdentifier(streamId)) {
            return null;
        }
        String base = normalizeServerUrl(serverUrl);
        if (TextUtils.isEmpty(base)) return null;
        Locale locale = Locale.US;
        // Credentials are percent-encoded for the path. The stream id is left as is because
        // isSafeIdentifier already limits it to letters, digits, '_' and '-'.
        String safeUsername = Uri.encode(username.trim());
        String safePassword = Uri.encode(password.trim());
        String safeStreamId = streamId.trim();
        String safeExtension = extension != null ? extension.trim() : "";
        while (safeExtension.startsWith(".")) {
            safeExtension = safeExtension.substring(1);
        }
        String containerExtension = !isSafeIdentifier(safeExtension) || safeExtension.length() > 12
                ? "mp4" : safeExtension;
        StringBuilder url = new StringBuilder()
                .append(base).append('/').append(type)
                .append('/').append(safeUsername)
                .append('/').append(safePassword)
                .append('/').append(safeStreamId);
        url.append('.').append(containerExtension);
        return url.toString();
    }

    /**
     * The values are percent-encoded by appendQueryParameter. Any query already on the base is
     * kept, and the two parameters are added after it.
     */
    public static Uri.Builder appendCredentials(String base, String username, String password) {
        return Uri.parse(base)
                .buildUpon()
                .appendQueryParameter("username", username)
                .appendQueryParameter("password", password);
    }

    /**
     * Checks the trimmed value. Character.isLetterOrDigit accepts any Unicode letter or digit, not
     * only ASCII. Null or blank values are rejected.
     */
    public static boolean isSafeIdentifier(String value) {
        if (!hasText(value)) return false;
        value = value.trim();
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (!Character.isLetterOrDigit(c) && c != '_' && c != '-') return false;
        }
        return true;
    }

    // Normalizes to scheme://host[:port][/base path]; only http/https without user info is accepted.
    public static String normalizeServerUrl(String raw) {
        raw = trimOrNull(raw);
        if (raw == null) return null;
        if (!raw.contains("://")) raw = "http://" + raw;
        try {
            URI uri = new URI(raw);
            String scheme = trimOrNull(uri.getScheme());
            String host = trimOrNull(uri.getHost());
            if (scheme == null || host == null || uri.getRawUserInfo() != null) return null;
            scheme = scheme.toLowerCase(Locale.US);
            if (!"http".equals(scheme) && !"https".equals(scheme)) return null;
            int port = uri.getPort();
            // java.net.URI reports a missing port as -1, which passes here. Port 0 and anything
            // above 65535 reject the URL.
            if (port == 0 || port > 65_535) return null;

            String path = normalizeBasePath(uri.getRawPath());
            // Wraps an unbracketed IPv6 host in brackets so the rebuilt string parses as a host
            // and not a port.
            if (host.contains(":") && !host.startsWith("[") && !host.endsWith("]")) {
                host = "[" + host + "]";
            }
            host = host.toLowerCase(Locale.US);

            StringBuilder normalized = new StringBuilder()
                    .append(scheme).append("://").append(host);
            if (port > 0 && !("http".equals(scheme) && port == 80)
                    && !("https".equals(scheme) && port == 443)) {
                normalized.append(':').append(port);
            }
            if (path != null) normalized.append(path);
            return normalized.toString();
        } catch (Exception ignored) {
            return null;
        }
    }

    public static boolean isSameEndpoint(String first, String second) {
        first = trimToNull(first);
        second = trimToNull(second);
        if (first == null || second == null) return false;
        try {
            URI firstUri = new URI(first);
            URI secondUri = new URI(second);
            String firstScheme = firstUri.getScheme();
            String secondScheme = secondUri.getScheme();
            if (firstScheme == null || secondScheme == null
                    || !firstScheme.equalsIgnoreCase(secondScheme)) {
                return false;
            }
            String firstHost = firstUri.getHost();
            String secondHost = secondUri.getHost();
            if (firstHost == null || secondHost == null
                    || !firstHost.equalsIgnoreCase(secondHost)) {
                return false;
            }

            int firstPort = firstUri.getPort();
            if (firstPort < 0) {
                firstPort = "https".equalsIgnoreCase(firstUri.getScheme()) ? 443 : 80;
            }
            int secondPort = secondUri.getPort();
            if (secondPort < 0) {
                secondPort = "https".equalsIgnoreCase(secondUri.getScheme()) ? 443 : 80;
            }
            if (firstPort != secondPort) return false;

            String firstPath = firstUri.getRawPath();
            if (firstPath == null) firstPath = "";
            String secondPath = secondUri.getRawPath();
            if (secondPath == null) secondPath = "";
            // Raw paths are compared exactly, so case, encoding and a trailing slash all matter.
            if (!firstPath.equals(secondPath)) return false;

            return firstUri.getRawFragment() == null
                    && secondUri.getRawFragment() == null
                    && parseQuery(firstUri.getRawQuery())
                    .equals(parseQuery(secondUri.getRawQuery()));
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * A playlist read from the device rather than from a server: the "m3u_file" type (one of the
     * M3U types of AppUtils.isM3uType), or a source URL with the "file" or "content" scheme (the
     * two local schemes validateUrl accepts). A null playlist is not local.
     */
    public static boolean isLocalSource(PlaylistEntity playlist) {
        if (playlist == null) return false;
        String type = trimToNull(playlist.getType());
        if ("m3u_file".equalsIgnoreCase(type)) return true;
        String url = trimToNull(playlist.getServerUrl());
        if (url == null) return false;
        // Uri.parse does not validate the URL. The catch covers only runtime errors, which count
        // as not local.
        try {
            String scheme = Uri.parse(url).getScheme();
            return "file".equalsIgnoreCase(scheme) || "content".equalsIgnoreCase(scheme);
        } catch (RuntimeException ignored) {
            return false;
        }
    }

    /**
     * Returns the trimmed input itself, not a normalized form, when it passes. Blank input and the
     * literal text "null" are rejected, as are Stalker URLs, checked before parsing. http and
     * https URLs need a host. The listed media and file schemes are accepted without further
     * checks. Any other scheme, or no scheme, gives null.
     */
    public static String validateUrl(String rawUrl) {
        if (rawUrl == null) return null;
        rawUrl = rawUrl.trim();
        if (rawUrl.isEmpty() || "null".equalsIgnoreCase(rawUrl)) return null;
        if (StalkerUtils.isStalkerUrl(rawUrl)) return null;
        try {
            Uri uri = Uri.parse(rawUrl);
            String scheme = uri.getScheme();
            if (scheme == null) return null;

            if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
                if (uri.getHost() == null) return null;
            } else if ("rtsp".equalsIgnoreCase(scheme)
                    || "rtmp".equalsIgnoreCase(scheme)
                    || "udp".equalsIgnoreCase(scheme)
                    || "ftp".equalsIgnoreCase(scheme)
                    || "smb".equalsIgnoreCase(scheme)
                    || "file".equalsIgnoreCase(scheme)
                    || "content".equalsIgnoreCase(scheme)) {
                // valid media/file scheme ok
            } else {
                return null;
            }

            return rawUrl;
        } catch (RuntimeException ignored) {
            return null;
        }
    }

    /**
     * Falls back to the trimmed raw text when normalization fails, so rawUrl must be non-null.
     */
    public static String canonicalUrl(String rawUrl) {
        String normalized = normalizeServerUrl(rawUrl);
        return normalized != null ? normalized : rawUrl.trim();
    }

    public static boolean isSameUrl(String url1, String url2) {
        String left = normalizeServerUrl(url1);
        String right = normalizeServerUrl(url2);
        return left != null && left.equals(right);
    }

    /**
     * Picks the label in order of priority: the stage of the given state, then the
     * "current_update_type" preference, then "last_update_content_type", and finally the generic
     * label. Preference text is trimmed and lower-cased before matching, so aliases such as
     * "Movie" or "live" map to a content type. The context must be non-null when the string is
     * read.
     */
    public static String getUpdateStatusText(Context context, UpdateState state) {
        UpdateStage stage = state != null ? state.getCurrentStep() : null;

        ContentType type = null;
        if (stage != null) {
            switch (stage) {
                case UPDATING_FILMS:
                    type = ContentType.FILMS;
                    break;
                case UPDATING_SERIES:
                    type = ContentType.SERIES;
                    break;
                case UPDATING_CHANNELS:
                    type = ContentType.CHANNELS;
                    break;
                case UPDATING_EPG:
                    type = ContentType.EPG;
                    break;
                default:
                    break;
            }
        }

        if (type == null) {
            SharedPreferences prefs = context.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE);
            String currentUpdateType = prefs.getString("current_update_type", null);
            if (currentUpdateType != null) {
                String normalized = currentUpdateType.trim().toLowerCase(Locale.ROOT);
                switch (normalized) {
                    case "films":
                    case "film":
                    case "movies":
                    case "movie":
                    case "vod":
                        type = ContentType.FILMS;
                        break;
                    case "series":
                    // Accented spellings are matched as escaped characters, next to their plain
                    // forms such as "chaines".
                    case "s\u00e9ries":
                    case "serie":
                    case "shows":
                        type = ContentType.SERIES;
                        break;
                    case "channels":
                    case "channel":
                    case "live":
                    case "cha\u00eenes":
                    case "chaines":
                        type = ContentType.CHANNELS;
                        break;
                    case "epg":
                    case "guide":
                    case "tvguide":
                    case "guide_tv":
                        type = ContentType.EPG;
                        break;
                    default:
                        break;
                }
            }
            if (type == null) {
                String lastContentType = prefs.getString("last_update_content_type", null);
                if (lastContentType != null) {
                    String normalized = lastContentType.trim().toLowerCase(Locale.ROOT);
                    switch (normalized) {
                        case "films":
                        case "film":
                        case "movies":
                        case "movie":
                        case "vod":
                            type = ContentType.FILMS;
                            break;
                        case "series":
                        case "s\u00e9ries":
                        case "serie":
                        case "shows":
                            type = ContentType.SERIES;
                            break;
                        case "channels":
                        case "channel":
                        case "live":
                        case "cha\u00eenes":
                        case "chaines":
                            type = ContentType.CHANNELS;
                            break;
                        case "epg":
                        case "guide":
                        case "tvguide":
                        case "guide_tv":
                            type = ContentType.EPG;
                            break;
                        default:
                            break;
                    }
                }
            }
        }

        int resId = R.string.update_status_indicator_generic;
        if (type != null) {
            switch (type) {
                case FILMS:
                    resId = R.string.update_status_indicator_films;
                    break;
                case SERIES:
                    resId = R.string.update_status_indicator_series;
                    break;
                case CHANNELS:
                    resId = R.string.update_status_indicator_channels;
                    break;
                case EPG:
                    resId = R.string.update_status_indicator_epg;
                    break;
                default:
                    break;
            }
        }
        return context.getString(resId);
    }

    /**
     * Whitespace-only strings count as empty.
     */
    public static boolean hasText(String value) {
        return value != null && !value.trim().isEmpty();
    }

    /**
     * Trims and maps blank text to null, so later code checks for null only.
     */
    public static String trimToNull(String value) {
        if (value == null) return null;
        String trimmed = value.trim();
        return trimmed.isEmpty() ? null : trimmed;
    }

    /**
     * Same trimming rule, used by the URL normalization helpers.
     */
    public static String trimOrNull(String value) {
        if (value == null) return null;
        String trimmed = value.trim();
        return trimmed.isEmpty() ? null : trimmed;
    }

    // Drops a trailing get.php / player_api.php / xmltv.php segment and trailing slashes.
    public static String normalizeBasePath(String rawPath) {
        // The suffix test ignores case. For example, "/panel/PLAYER_API.php" gives "/panel",
        // "/live///" gives "/live", and "/get.php" or "/" give null, meaning no base path. A null
        // result makes normalizeServerUrl append no path.
        rawPath = trimOrNull(rawPath);
        if (rawPath == null || "/".equals(rawPath)) return null;
        String lower = rawPath.toLowerCase(Locale.US);
        if (lower.endsWith("/get.php")
                || lower.endsWith("/player_api.php")
                || lower.endsWith("/xmltv.php")) {
            int slash = rawPath.lastIndexOf('/');
            rawPath = slash > 0 ? rawPath.substring(0, slash) : null;
        }
        if (rawPath == null) return null;
        while (rawPath.endsWith("/")) {
            rawPath = rawPath.substring(0, rawPath.length() - 1);
        }
        return rawPath.isEmpty() ? null : rawPath;
    }

    public static ExecutorService newNamedThreadPool(int nThreads, String namePrefix) {
        // A count below one is raised to one, so the fixed pool always has at least one thread.
        int safeThreads = Math.max(1, nThreads);
        // Each pool gets its own counter, passed to NamedThreadFactory together with the name
        // prefix.
        AtomicInteger counter = new AtomicInteger();
        return Executors.newFixedThreadPool(safeThreads, new NamedThreadFactory(namePrefix, counter));
    }
}
