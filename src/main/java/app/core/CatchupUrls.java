/*
 * Builds and parses timeshift (catch-up) playback URLs from a server, an account, a stream, a
 * start and a duration held in a CatchupRequest. buildCatchupUrls runs each pattern in
 * catchupOrder through buildUrlForPattern, moving a remembered query pattern for the profile to
 * the front and dropping duplicate URLs. buildTimeshiftUrl and appendEncodedSegment assemble the
 * path-style forms. parseCatchupUrl works the other way: it reads the query parameters, or else
 * the segments after "timeshift", and calls matchesStream to settle which segment order a path URL
 * used, by rebuilding it under every pattern. buildArchiveUrl derives a request for a programme
 * and returns the first URL built, and maskTimeshiftUrl hides the two segments after "timeshift"
 * for display.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import app.ui.CatchupCandidate;
import archive.CatchupRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/**
 * Utility methods for building and parsing supported catch-up playlist URLs.
 */
public abstract class CatchupUrls {

    /**
     * Default trial order for buildCatchupUrls. It holds only four of the six patterns, so
     * PATH_STREAM_START_DURATION_HLS and PATH_STREAM_START_DURATION_M3U8 are never produced there;
     * in this file only matchesStream builds them. Arrays.asList gives a fixed-size list, which is
     * why buildCatchupUrls copies it into an ArrayList before reordering.
     */
    public static final List<CatchupPattern> catchupOrder = Arrays.asList(
            CatchupPattern.QUERY_STREAMING,
            CatchupPattern.PATH_DURATION_START_STREAM_TS,
            CatchupPattern.PATH_DURATION_START_STREAM_M3U8,
            CatchupPattern.QUERY_NO_STREAMING
    );

    /**
     * Ajoute un segment de chemin encodé au {@code builder} donné, échappant la valeur et autorisant éventuellement certains caractères.
     */
    public static void appendEncodedSegment(StringBuilder builder,
                                            String value,
                                            String allowedChars) {
        // A null value becomes an empty segment, so a lone "/" is still appended instead of the
        // text "null".
        if (value == null) value = "";
        if (allowedChars == null) allowedChars = "";
        // With no allowed characters, Uri.encode escapes every reserved character, including "/"
        // and ":", so "a/b" becomes "/a%2Fb". Passing ":" (as done for the start time) keeps
        // "12:30" as "/12:30" rather than "/12%3A30".
        builder.append("/").append(Uri.encode(value, allowedChars));
    }

    /**
     * Construit une liste ordonnée de sources catch-up pour un profil donné, en plaçant en tête le motif mémorisé pour ce profil.
     */
    public static ArrayList<CatchupSource> buildCatchupUrls(Context context, CatchupRequest info) {
        // Without a Context the remembered pattern cannot be read. Every failure path here returns
        // an empty list, never null.
        if (context == null) return new ArrayList<>();
        // All five text fields must be non-empty. Duration is not checked here because it falls
        // back to 1 below.
        if (TextUtils.isEmpty(info.baseUrl)
                || TextUtils.isEmpty(info.username)
                || TextUtils.isEmpty(info.password)
                || TextUtils.isEmpty(info.streamId)
                || TextUtils.isEmpty(info.start)) {
            return new ArrayList<>();
        }
        // Place en tête le motif mémorisé pour ce profil, s'il est de type requête.
        ArrayList<CatchupPattern> preferredOrder = new ArrayList<>(catchupOrder);
        CatchupPattern remembered = null;
        // Profile ids of 0 or less have no remembered pattern, so the default order is kept.
        if (info.profileId > 0L) {
            SharedPreferences prefs = context.getSharedPreferences("IdPrefs", Context.MODE_PRIVATE);
            // The key is built per profile, and the stored value is expected to be an enum
            // constant name.
            String raw = prefs.getString("catchup_pattern_v3_" + info.profileId, null);
            if (!TextUtils.isEmpty(raw)) {
                try {
                    CatchupPattern parsed = CatchupPattern.valueOf(raw);
                    // Only the two query patterns are honoured. A remembered path pattern is
                    // parsed but ignored, which leaves the default order.
                    if (parsed == CatchupPattern.QUERY_STREAMING || parsed == CatchupPattern.QUERY_NO_STREAMING) {
                        remembered = parsed;
                    }
                } catch (IllegalArgumentException ignored) {
                    // Ignore les valeurs inconnues stockées plus tôt.
                }
            }
            if (remembered != null) {
                // remove returns false when the pattern is not in the list, so the pattern is only
                // moved, never added. For example, a stored QUERY_NO_STREAMING gives
                // QUERY_NO_STREAMING, QUERY_STREAMING, PATH_DURATION_START_STREAM_TS,
                // PATH_DURATION_START_STREAM_M3U8.
                if (preferredOrder.remove(remembered)) {
                    preferredOrder.add(0, remembered);
                }
            }
        }
        // A duration of 0 or less becomes 1, so every generated URL carries a positive duration.
        long safeDuration = 1L;
        if (info.duration > 0L) {
            safeDuration = info.duration;
        }
        ArrayList<CatchupSource> result = new ArrayList<>();
        // seen keeps only the first pattern that yields a given URL string, in preferred order.
        // Null or empty results from buildUrlForPattern are skipped.
        HashSet<String> seen = new HashSet<>();
        for (CatchupPattern pattern : preferredOrder) {
            String candidate = buildUrlForPattern(info, pattern, safeDuration);
            if (!TextUtils.isEmpty(candidate) && seen.add(candidate)) {
                result.add(new CatchupSource(pattern, candidate));
            }
        }
        return result;
    }

    /**
     * Analyse une URL de lecture et tente d'en extraire les informations de catch-up afin de réutiliser des paramètres connus.
     */
    public static CatchupRequest parseCatchupUrl(long profileId, String streamUrl) {
        // candidate stays null unless one of two parses succeeds. The query form is tried first,
        // and the path form only when the query form gave nothing.
        CatchupCandidate candidate = null;
        if (!TextUtils.isEmpty(streamUrl)) {
            Uri uri = Uri.parse(streamUrl);
            String scheme = uri.getScheme();
            String authority = uri.getAuthority();
            if (!TextUtils.isEmpty(scheme) && !TextUtils.isEmpty(authority)) {
                // The base keeps only the scheme and authority; any path before the timeshift part
                // is dropped.
                String baseUrl = scheme + "://" + authority;
                String username = uri.getQueryParameter("username");
                String password = uri.getQueryParameter("password");
                String streamIdParam = uri.getQueryParameter("stream");
                String startParam = uri.getQueryParameter("start");
                String durationParam = uri.getQueryParameter("duration");
                // The query form needs stream, start and duration. Username and password may still
                // be null here; they are checked by the final gate.
                if (!TextUtils.isEmpty(streamIdParam)
                        && !TextUtils.isEmpty(startParam)
                        && !TextUtils.isEmpty(durationParam)) {
                    long duration = -1L;
                    if (!TextUtils.isEmpty(durationParam)) {
                        try {
                            duration = Long.parseLong(durationParam.trim());
                        } catch (NumberFormatException ignored) {
                            duration = -1L;
                        }
                    }
                    // A non-numeric or non-positive duration, such as "duration=abc", leaves
                    // candidate null, so the path form is tried next.
                    if (duration > 0L) {
                        candidate = new CatchupCandidate(baseUrl, username, password, streamIdParam, startParam, duration);
                    }
                }
                if (candidate == null) {
                    List<String> segments = uri.getPathSegments();
                    if (segments != null && !segments.isEmpty()) {
                        // Finds the first "timeshift" segment, ignoring case.
                        int timeshiftIndex = -1;
                        for (int idx = 0; idx < segments.size(); idx++) {
                            String segment = segments.get(idx);
                            if (segment != null && "timeshift".equalsIgnoreCase(segment)) {
                                timeshiftIndex = idx;
                                break;
                            }
                        }
                        // At least five segments must follow "timeshift": user, password, then
                        // three whose meaning depends on the order. Any further segments are
                        // ignored.
                        if (timeshiftIndex >= 0 && segments.size() >= timeshiftIndex + 6) {
                            username = segments.get(timeshiftIndex + 1);
                            password = segments.get(timeshiftIndex + 2);
                            String durationSegment = segments.get(timeshiftIndex + 3);
                            String startSegment = segments.get(timeshiftIndex + 4);
                            String finalSegment = segments.get(timeshiftIndex + 5);
                            // In both path orders the start sits in the fourth slot after
                            // "timeshift". Requiring a ':' there rejects URLs whose fourth slot
                            // holds something else.
                            if (!TextUtils.isEmpty(startSegment) && startSegment.contains(":")) {
                                // Strips the extension from the last segment, so "123.ts" becomes
                                // "123". A segment with no dot, or only a leading dot, is kept as
                                // is because dotIndex must be above 0.
                                String streamIdSegment = finalSegment;
                                if (!TextUtils.isEmpty(streamIdSegment)) {
                                    int dotIndex = streamIdSegment.lastIndexOf('.');
                                    if (dotIndex > 0) {
                                        streamIdSegment = streamIdSegment.substring(0, dotIndex);
                                    }
                                }
                                long durationCandidate = -1L;
                                if (!TextUtils.isEmpty(durationSegment)) {
                                    try {
                                        durationCandidate = Long.parseLong(durationSegment.trim());
                                    } catch (NumberFormatException ignored) {
                                        durationCandidate = -1L;
                                    }
                                }
                                // Reading A treats the third slot as the duration and the last
                                // slot (extension removed) as the stream id, which is the
                                // duration-first layout.
                                CatchupCandidate startDurationCandidate = null;
                                if (durationCandidate > 0L && !TextUtils.isEmpty(streamIdSegment)) {
                                    startDurationCandidate = new CatchupCandidate(baseUrl, username, password, streamIdSegment, startSegment, durationCandidate);
                                }
                                // Reading B treats the last slot as the duration and the third
                                // slot as the stream id, which is the stream-first layout. It
                                // needs the last slot to parse as a positive number. For
                                // /timeshift/u/p/60/12:00/123.ts, A gives stream 123 with duration
                                // 60, and B gives stream 60 with duration 123.
                                CatchupCandidate durationStartCandidate = null;
                                long durationEndCandidate = -1L;
                                if (!TextUtils.isEmpty(streamIdSegment)) {
                                    try {
                                        durationEndCandidate = Long.parseLong(streamIdSegment.trim());
                                    } catch (NumberFormatException ignored) {
                                        durationEndCandidate = -1L;
                                    }
                                }
                                if (durationEndCandidate > 0L && !TextUtils.isEmpty(durationSegment)) {
                                    durationStartCandidate = new CatchupCandidate(baseUrl, username, password, durationSegment, startSegment, durationEndCandidate);
                                }
                                // When both readings parse, the input alone is ambiguous.
                                // matchesStream rebuilds each reading under every pattern and
                                // keeps the first one that reproduces the input; reading A is
                                // tried first.
                                CatchupCandidate preferredCandidate = null;
                                if (matchesStream(streamUrl, profileId, startDurationCandidate)) {
                                    preferredCandidate = startDurationCandidate;
                                } else if (matchesStream(streamUrl, profileId, durationStartCandidate)) {
                                    preferredCandidate = durationStartCandidate;
                                }
                                if (preferredCandidate != null) {
                                    candidate = preferredCandidate;
                                } else if (startDurationCandidate != null && durationStartCandidate == null) {
                                    candidate = startDurationCandidate;
                                } else if (durationStartCandidate != null && startDurationCandidate == null) {
                                    candidate = durationStartCandidate;
                                } else {
                                    // Reached when both readings exist but neither matched, or
                                    // when neither exists (candidate then stays null). An "output"
                                    // query parameter points to the stream-first HLS form, so
                                    // reading B is preferred; otherwise reading A is.
                                    String outputParam = uri.getQueryParameter("output");
                                    if (!TextUtils.isEmpty(outputParam)) {
                                        candidate = durationStartCandidate != null ? durationStartCandidate : startDurationCandidate;
                                    } else {
                                        candidate = startDurationCandidate != null ? startDurationCandidate : durationStartCandidate;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Final gate: every text field must be non-empty and the duration positive. For example, a
        // query URL without a username returns null even though stream, start and duration were
        // parsed, because the path form is skipped once candidate is set.
        if (candidate != null
                && !TextUtils.isEmpty((String) candidate.baseUrl)
                && !TextUtils.isEmpty((String) candidate.username)
                && !TextUtils.isEmpty((String) candidate.password)
                && !TextUtils.isEmpty((String) candidate.streamId)
                && !TextUtils.isEmpty((String) candidate.start)
                && candidate.duration > 0L) {
            return new CatchupRequest(profileId,
                    (String) candidate.baseUrl,
                    (String) candidate.username,
                    (String) candidate.password,
                    (String) candidate.streamId,
                    (String) candidate.start,
                    candidate.duration);
        }
        return null;
    }

    /** Compile une URL timeshift à partir des paramètres fournis. */
    public static String buildTimeshiftUrl(String baseUrl,
                                           String username,
                                           String password,
                                           String streamId,
                                           String timeParam,
                                           String timeValue,
                                           boolean addTrailingSlash,
                                           String outputFormat) {
        try {
            // Surrounding spaces and every trailing slash are removed so the appended segments do
            // not produce "//". A null or empty base returns null.
            String normalizedBase = normalizeUrl(baseUrl);
            if (TextUtils.isEmpty(normalizedBase)) return null;
            Uri uri = Uri.parse(normalizedBase);
            String scheme = uri.getScheme();
            String authority = uri.getAuthority();
            // The base must carry a scheme and an authority; a bare host without a scheme is
            // rejected.
            if (TextUtils.isEmpty(scheme) || TextUtils.isEmpty(authority)) return null;
            StringBuilder builder = new StringBuilder(normalizedBase);
            // The slot order is fixed as timeshift/username/password/streamId/timeParam/timeValue.
            // Callers get the other layouts by putting the duration in the streamId or timeValue
            // slot. Only timeParam keeps ':' unescaped.
            appendEncodedSegment(builder, "timeshift", null);
            appendEncodedSegment(builder, username, null);
            appendEncodedSegment(builder, password, null);
            appendEncodedSegment(builder, streamId, null);
            appendEncodedSegment(builder, timeParam, ":");
            appendEncodedSegment(builder, timeValue, null);
            // The slash is added only when asked for and not already there, giving
            // ".../60/?output=m3u8" for the HLS form.
            if (addTrailingSlash && builder.length() > 0 && builder.charAt(builder.length() - 1) != '/') {
                builder.append("/");
            }
            if (!TextUtils.isEmpty(outputFormat)) {
                builder.append("?output=").append(Uri.encode(outputFormat));
            }
            return builder.toString();
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Construit l'URL finale pour un motif donné, que ce soit via les chemins M3U8, TS ou les endpoints de requête basés sur les paramètres.
     */
    public static String buildUrlForPattern(CatchupRequest info, CatchupPattern pattern, long duration) {
        // Returns null for a missing base or field, and for any pattern the switch does not
        // handle. The duration argument is used instead of info.duration so callers can pass the
        // fallback value.
        String base = normalizeUrl(info.baseUrl);
        if (TextUtils.isEmpty(base)) return null;
        if (TextUtils.isEmpty(info.username)
                || TextUtils.isEmpty(info.password)
                || TextUtils.isEmpty(info.streamId)
                || TextUtils.isEmpty(info.start)) {
            return null;
        }
        switch (pattern) {
            case QUERY_STREAMING: {
                StringBuilder builder = new StringBuilder();
                // stream, start and duration are appended raw with '&' after whatever
                // appendCredentials builds. info.username and info.password are the credentials,
                // info.streamId the stream, info.start the start.
                builder.append(PlaylistUtils.appendCredentials(base + "/streaming/timeshift.php", info.username, info.password).build().toString());
                // For example, stream 123, start "12:00" and duration 60 append
                // "&stream=123&start=12:00&duration=60".
                builder.append("&stream=").append(info.streamId);
                builder.append("&start=").append(info.start);
                builder.append("&duration=").append(duration);
                return builder.toString();
            }
            case QUERY_NO_STREAMING: {
                StringBuilder builder = new StringBuilder();
                builder.append(PlaylistUtils.appendCredentials(base + "/timeshift.php", info.username, info.password).build().toString());
                builder.append("&stream=").append(info.streamId);
                builder.append("&start=").append(info.start);
                builder.append("&duration=").append(duration);
                return builder.toString();
            }
            // The two stream-first forms pass the stream id in the stream slot and put the
            // duration last.
            case PATH_STREAM_START_DURATION_M3U8:
                return buildTimeshiftUrl(base, info.username, info.password, info.streamId, info.start, androidx.media3.exoplayer.hls.InflateAndConcat.withSuffix(duration, ".m3u8"), false, null);
            // HLS form: a plain duration segment, a trailing slash and "?output=m3u8".
            case PATH_STREAM_START_DURATION_HLS:
                return buildTimeshiftUrl(base, info.username, info.password, info.streamId, info.start, String.valueOf(duration), true, "m3u8");
            // The two duration-first forms put the duration in the stream slot and build the last
            // slot from the stream id plus a suffix.
            case PATH_DURATION_START_STREAM_M3U8:
                return buildTimeshiftUrl(base, info.username, info.password, String.valueOf(duration), info.start, lastSession.ActionCodes.concat(info.streamId, ".m3u8"), false, null);
            case PATH_DURATION_START_STREAM_TS:
                return buildTimeshiftUrl(base, info.username, info.password, String.valueOf(duration), info.start, lastSession.ActionCodes.concat(info.streamId, ".ts"), false, null);
        }
        return null;
    }

    /**
     * Retourne l'index d'une URL dans une liste de CatchupSource, ou -1 si non trouvée.
     */
    public static int indexOfUrl(String target, List<CatchupSource> list) {
        // Exact string comparison, returning the first match. Null entries are skipped, and -1 is
        // returned for a null or empty list or target.
        if (list == null || list.isEmpty() || TextUtils.isEmpty(target)) return -1;
        for (int i = 0; i < list.size(); i++) {
            CatchupSource s = list.get(i);
            if (s != null && target.equals(s.url)) return i;
        }
        return -1;
    }

    /**
     * Détermine si une URL de lecture correspond à un jeu d'identifiants de catch-up donné en comparant tous les patterns possibles.
     */
    public static boolean matchesStream(String streamUrl, long profileId, CatchupCandidate candidate) {
        // A null candidate never matches, so parseCatchupUrl can pass readings that failed to
        // parse.
        if (candidate == null) return false;
        CatchupRequest probe = new CatchupRequest(profileId,
                (String) candidate.baseUrl,
                (String) candidate.username,
                (String) candidate.password,
                (String) candidate.streamId,
                (String) candidate.start,
                candidate.duration);
        // Tries all six patterns, not only catchupOrder, so the stream-first layouts are
        // recognised as well.
        for (CatchupPattern pattern : CatchupPattern.values()) {
            String expected = buildUrlForPattern(probe, pattern, candidate.duration);
            // Compare schéma, autorité, chemin sans barres finales et paramètre "output".
            boolean equals;
            if (!TextUtils.isEmpty(streamUrl) && !TextUtils.isEmpty(expected)) {
                try {
                    Uri streamUri = Uri.parse(streamUrl);
                    Uri expectedUri = Uri.parse(expected);
                    // Query parameters other than "output" are ignored, so credentials in the
                    // query and trailing slashes do not matter. The host comparison is an exact
                    // string comparison. TextUtils.equals treats two nulls as equal, so two URLs
                    // that both lack "output" still match.
                    equals = TextUtils.equals(streamUri.getScheme(), expectedUri.getScheme())
                            && TextUtils.equals(streamUri.getAuthority(), expectedUri.getAuthority())
                            && TextUtils.equals(stripTrailingSlashes(streamUri.getPath()), stripTrailingSlashes(expectedUri.getPath()))
                            && TextUtils.equals(streamUri.getQueryParameter("output"), expectedUri.getQueryParameter("output"));
                } catch (Exception ignored) {
                    equals = false;
                }
            } else {
                equals = false;
            }
            if (equals) {
                return true;
            }
        }
        return false;
    }

/**
 * Keeps a single "/" so a root path stays "/" rather than becoming empty; "/a/b//" becomes "/a/b".
 */
public static String stripTrailingSlashes(String p) {
    if (p == null) return null;
    while (p.length() > 1 && p.endsWith("/")) p = p.substring(0, p.length() - 1);
    return p;
}
    /**
 * Normalise une URL en supprimant les espaces de début et de fin ainsi que les barres obliques finales.
 */
    public static String normalizeUrl(String url) {
        // Unlike stripTrailingSlashes, this removes every trailing slash, so "///" becomes "".
        // Null or empty input gives null, while input of only spaces gives "" after the trim.
        if (TextUtils.isEmpty(url)) return null;
        String normalized = url.trim();
        while (normalized.endsWith("/")) {
            normalized = normalized.substring(0, normalized.length() - 1);
        }
        return normalized;
    }

    /**
     * Masque les identifiants d'une URL catch-up (les deux segments suivant "timeshift") et omet la requête.
     */
    public static String maskTimeshiftUrl(String url) {
        // Returns "" for empty input or a parse failure. The query and fragment are never copied.
        if (TextUtils.isEmpty(url)) return "";
        try {
            Uri uri = Uri.parse(url);
            String scheme = uri.getScheme();
            String authority = uri.getAuthority();
            StringBuilder sb = new StringBuilder();

            // Without a scheme or authority, only the path is output.
            if (!TextUtils.isEmpty(scheme) && !TextUtils.isEmpty(authority)) {
                sb.append(scheme).append("://").append(authority);
            }

            List<String> segments = uri.getPathSegments();
            if (segments == null || segments.isEmpty()) {
                return sb.toString();
            }

            sb.append("/");
            for (int i = 0; i < segments.size(); i++) {
                String seg = segments.get(i);
                if (i > 0) sb.append("/");
                if (seg != null && seg.equalsIgnoreCase("timeshift") && i + 2 < segments.size()) {
                    sb.append(seg).append("/***/***");
                    i += 2;
                } else {
                    sb.append(seg);
                }
            }
            return sb.toString();
        } catch (Exception ignored) {}
        return "";
    }

    /**
     * The archive URL of the programme startMs..endMs on a live stream, built as global search's replay builds it
     * (EpgInfoLoader): a Stalker stream gets the archive window; otherwise the first URL of buildCatchupUrls, on the
     * playlist's stored server and account or else those of the stream URL (its username and password parameters, or
     * the two segments after "live" or "stream"), from the start shifted by the catch-up offset and written in UTC,
     * for the duration in whole minutes (at least 1). Null when none can be built.
     */
    public static String buildArchiveUrl(Context context, long playlistId, String streamUrl, String streamId, long startMs, long endMs) {
        // Rejects an empty URL, a start of 0 or less, and an end that is not after the start.
        if (TextUtils.isEmpty(streamUrl) || startMs <= 0L || endMs <= startMs) return null;
        // Stalker URLs skip the timeshift builders entirely; any exception there gives null.
        if (stalker.StalkerUtils.isStalkerUrl(streamUrl)) {
            try {
                return stalker.StalkerUtils.withArchiveWindow(startMs, endMs, streamUrl);
            } catch (Exception e) {
                return null;
            }
        }
        // The offset is in minutes and converted to milliseconds, so an offset of 60 moves the
        // start 3,600,000 ms later.
        long shiftedStart = startMs + StringUtils.getCatchupOffsetMinutes(context) * 60000L;
        // The ':' in this format survives path encoding because buildTimeshiftUrl passes ":" as an
        // allowed character for the start slot.
        String start = java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd:HH-mm").withZone(java.time.ZoneOffset.UTC)
                .format(java.time.Instant.ofEpochMilli(shiftedStart));
        // Integer division truncates: 150 s gives 2 minutes, and anything under a minute is raised
        // to 1.
        long minutes = Math.max(1L, (endMs - startMs) / 60000L);
        // The stored account is used only when all three values are present. Otherwise all three
        // come from the stream URL, so a stored server with a missing password is discarded.
        ActivationResult auth = PlaylistAuthCache.getValid(context, playlistId);
        String base = auth != null ? auth.serverUrl : null, username = auth != null ? auth.username : null, password = auth != null ? auth.password : null;
        if (TextUtils.isEmpty(base) || TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
            Uri uri = Uri.parse(streamUrl);
            if (TextUtils.isEmpty(uri.getScheme()) || TextUtils.isEmpty(uri.getAuthority())) return null;
            base = uri.getScheme() + "://" + uri.getAuthority();
            username = uri.getQueryParameter("username");
            password = uri.getQueryParameter("password");
            List<String> segments = uri.getPathSegments();
            // The bound size() - 2 keeps i + 2 in range. The loop stops once both values are
            // non-empty, so /live/u/p/5.ts yields u and p. If the query supplied only one of the
            // two, both are overwritten from the segments.
            for (int i = 0; (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) && i < segments.size() - 2; i++) {
                if ("live".equalsIgnoreCase(segments.get(i)) || "stream".equalsIgnoreCase(segments.get(i))) {
                    username = segments.get(i + 1);
                    password = segments.get(i + 2);
                }
            }
        }
        // playlistId is passed as the profile id, so the remembered pattern for that playlist goes
        // first. The duration is in minutes.
        List<CatchupSource> sources = buildCatchupUrls(context, new CatchupRequest(playlistId, base, username, password, streamId, start, minutes));
        return sources.isEmpty() ? null : sources.get(0).url;
    }

}
