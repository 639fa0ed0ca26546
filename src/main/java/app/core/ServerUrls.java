/*
 * Static helpers for playlist and server URLs. validateUrl normalizes user input and classifies it
 * into a ValidationResult. normalizeShareLink rewrites Drive, GitHub, Gist and Dropbox share links
 * into direct-download forms. buildM3uUrl builds a get.php playlist URL, and maskSecrets hides
 * credentials for display. Error texts come from appContext when it is set, otherwise a fixed
 * English string.
 */
package app.core;

import android.content.Context;
import android.net.Uri;
import android.util.Patterns;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.albevo.wavetvplayer.R;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import l8.ValidationResult;

public abstract class ServerUrls {
    /**
     * Must be set by the application for errorMessage to return localized texts.
     */
    @Nullable
    public static Context appContext;

    public static final Pattern NAMED_URL_PATTERN = Pattern.compile("^[A-Za-zÀ-ÿ\\s]{1,10}(https?://.*)", 2);
    public static final Pattern PLAYLIST_EXTENSION_PATTERN = Pattern.compile("\\.(m3u8?|pls|xspf)(\\?.*)?$", 2);
    public static final Pattern SHORT_URL_PATTERN = Pattern.compile("^https?://(tinyurl\\.com|bit\\.ly|goo\\.gl|short\\.link|t\\.co)/", 2);
    public static final Pattern PLAIN_TEXT_PATTERN = Pattern.compile("^[A-Za-zÀ-ÿ0-9\\s]+$");
    /**
     * Matches a colon followed by 1 to 5 digits and then a slash or the end of the string; the
     * "://" after the scheme never matches.
     */
    public static final Pattern PORT_PATTERN = Pattern.compile(":(\\d{1,5})(?:/|$)");
    /**
     * Group 1 keeps "?username=" or "&password="; only the value up to the next & or # is
     * replaced.
     */
    public static final Pattern CREDENTIAL_PATTERN = Pattern.compile("([?&](?:username|password)=)[^&#]*", 2);
    /**
     * Masks the two segments that follow a stream-type path segment.
     */
    public static final Pattern XTREAM_PATH_PATTERN = Pattern.compile("(/(?:live|movie|series|timeshift|stream)/)[^/?#]+/[^/?#]+", 2);
    /**
     * Group 1 is everything up to the two segments before the last one, and group 2 is that last
     * segment with any query.
     */
    public static final Pattern XTREAM_URL_PATTERN = Pattern.compile("(https?://[^/?#]+(?:/[^/?#]+)*/)[^/?#]+/[^/?#]+(/[^/?#]+(?:[?#].*)?)$", 2);

    /**
     * Checked as substrings of the lowercased URL, so a match anywhere, including the path, is
     * rejected.
     */
    public static final String[] BLOCKED_SERVICE_HOSTS = {"iptvcompanion.web.app", "play.google.com", "apps.apple.com", "microsoft.com/store"};

    public static String normalizeHttps(String url) {
        if (url == null || !url.startsWith("https://")) {
            return url;
        }
        String fallback = url.replaceFirst("https://", "http://");
        // The masked forms are computed but not used.
        maskSecrets(url);
        maskSecrets(fallback);
        return fallback;
    }

    public static String buildM3uUrl(String server, String username, String password) {
        String value = server.trim();
        if (!value.startsWith("http://") && !value.startsWith("https://") && value.matches("^[\\w.-]+\\.[\\w]+(:\\d+)?(/.*)?$")) {
            value = "http://" + value;
        }
        while (value.endsWith("/")) {
            value = value.substring(0, value.length() - 1);
        }
        return PlaylistUtils.appendCredentials(value + "/get.php", username, password).appendQueryParameter("type", "m3u_plus").appendQueryParameter("output", "ts").build().toString();
    }

    @Nullable
    public static String extractFileId(@Nullable Uri uri) {
        String fileId;
        if (uri == null) {
            return null;
        }
        String queryId = uri.getQueryParameter("id");
        if (queryId == null || (fileId = queryId.trim()).isEmpty()) {
            fileId = null;
        }
        if (fileId != null) {
            return fileId;
        }
        List<String> segments = uri.getPathSegments();
        if (segments != null && !segments.isEmpty()) {
            int index = 0;
            int size = segments.size();
            // Looks for ".../file/d/<id>" first.
            while (index + 2 < size) {
                int i = index;
                index++;
                if (!"file".equalsIgnoreCase(segments.get(i)) || !"d".equalsIgnoreCase(segments.get(index))) {
                    index = i + 1;
                } else {
                    String candidate = segments.get(index + 1);
                    // A blank id after "file/d" returns null at once, without trying the "d/<id>"
                    // fallback.
                    if (candidate == null) {
                        return null;
                    }
                    String trimmed = candidate.trim();
                    return !trimmed.isEmpty() ? trimmed : null;
                }
            }
            // Then falls back to ".../d/<id>".
            int other = 0;
            while (true) {
                int idx = other;
                if (idx + 1 >= segments.size()) {
                    return null;
                }
                // For example, "/d/XYZ/view" yields "XYZ". A trailing "d" with no segment after it
                // is skipped by the bound check.
                if ("d".equalsIgnoreCase(segments.get(idx))) {
                    String candidate = segments.get(idx + 1);
                    if (candidate == null) {
                        return null;
                    }
                    String trimmed = candidate.trim();
                    return !trimmed.isEmpty() ? trimmed : null;
                }
                other = idx + 1;
            }
        }
        return null;
    }

    /**
     * Falls back to a fixed English text while appContext is unset.
     */
    public static String errorMessage(@StringRes int resId) {
        Context ctx = appContext;
        return ctx != null ? ctx.getString(resId) : "Error message not available";
    }

    @Nullable
    public static String normalizeShareLink(@Nullable String value) {
        if (value == null) {
            return null;
        }
        String trimmedValue = value.trim();
        // Drops any fragment.
        int hashIndex = trimmedValue.indexOf('#');
        String sanitized = hashIndex < 0 ? trimmedValue : trimmedValue.substring(0, hashIndex);
        if (sanitized.isEmpty()) {
            return sanitized;
        }
        try {
            URL url = new URL(sanitized);
            String host = url.getHost();
            String path = url.getPath();
            String query = url.getQuery();
            String fileId = extractFileId(Uri.parse(sanitized));
            // A Drive or Docs link with a file id becomes a direct-download link whatever its
            // original path was.
            if (fileId != null && ("drive.usercontent.google.com".equalsIgnoreCase(host) || "drive.google.com".equalsIgnoreCase(host) || "www.drive.google.com".equalsIgnoreCase(host) || "docs.google.com".equalsIgnoreCase(host))) {
                return "https://docs.google.com/uc?export=download&id=" + Uri.encode(fileId);
            }
            if ("github.com".equalsIgnoreCase(host) && path != null && path.contains("/blob/")) {
                return "https://raw.githubusercontent.com" + path.replaceFirst("/blob/", "/");
            }
            if ("github.com".equalsIgnoreCase(host) && query != null && query.contains("raw=1") && path != null && path.contains("/blob/")) {
                return "https://raw.githubusercontent.com" + path.replaceFirst("/blob/", "/");
            }
            if ("gist.github.com".equalsIgnoreCase(host)) {
                // Only the host text is changed; the path and query are kept.
                return sanitized.replace("gist.github.com", "gist.githubusercontent.com");
            }
            if ("www.dropbox.com".equalsIgnoreCase(host) || "dropbox.com".equalsIgnoreCase(host)) {
                String adjusted = sanitized.replace("www.dropbox.com", "dl.dropboxusercontent.com").replace("dropbox.com", "dl.dropboxusercontent.com");
                return adjusted.contains("dl=0") ? adjusted.replace("dl=0", "dl=1") : !adjusted.contains("dl=") ? adjusted + (adjusted.contains("?") ? "&dl=1" : "?dl=1") : adjusted;
            }
            return sanitized;
        } catch (Exception e) {
            // Not a parseable URL; returned unchanged.
        }
        return sanitized;
    }

    @Nullable
    public static String stripTrailingSlashes(@Nullable String value) {
        if (value == null) {
            return null;
        }
        String result = value.trim();
        while (result.endsWith("/")) {
            result = result.substring(0, result.length() - 1);
        }
        return result;
    }

    public static String maskSecrets(@Nullable String url) {
        if (url == null) {
            return "null";
        }
        String masked = CREDENTIAL_PATTERN.matcher(url).replaceAll("$1***");
        String maskedPath = XTREAM_PATH_PATTERN.matcher(masked).replaceAll("$1***/***");
        return XTREAM_URL_PATTERN.matcher(maskedPath).replaceAll("$1***/***$2");
    }

    @NonNull
    public static ValidationResult validateUrl(@Nullable String url) {
        if (url == null || url.trim().isEmpty()) {
            return ValidationResult.failure(errorMessage(R.string.error_url_empty));
        }
        String candidate = url.trim();
        // Input without "://" or a dot is rejected as plain text.
        boolean isProbablyUrl = candidate.contains("://") || candidate.contains(".");
        boolean isPlainText = PLAIN_TEXT_PATTERN.matcher(candidate).matches();
        if (isProbablyUrl && (!isPlainText || candidate.contains("://") || candidate.matches("^[\\w.-]+\\.[\\w]+.*"))) {
            String stripped = candidate;
            Matcher namedMatcher = NAMED_URL_PATTERN.matcher(stripped);
            if (namedMatcher.find()) {
                stripped = namedMatcher.group(1);
            }
            if (!stripped.startsWith("http://") && !stripped.startsWith("https://") && stripped.matches("^[\\w.-]+\\.[\\w]+(:\\d+)?(/.*)?$")) {
                stripped = "http://" + stripped;
            }
            try {
                URL urlObj2 = new URL(stripped);
                String host = urlObj2.getHost();
                String scheme = urlObj2.getProtocol();
                boolean isAllowedScheme = "http".equals(scheme) || "https".equals(scheme);
                boolean isHostValid = host != null && !host.isEmpty();
                // The host must match Android's domain-name or IP-address pattern; a bare name
                // such as "localhost" fails.
                boolean looksValid = isHostValid && (Patterns.DOMAIN_NAME.matcher(host).matches() || Patterns.IP_ADDRESS.matcher(host).matches());
                if (isAllowedScheme && isHostValid && looksValid) {
                    String lower = stripped.toLowerCase();
                    for (String blocked : BLOCKED_SERVICE_HOSTS) {
                        if (lower.contains(blocked)) {
                            return ValidationResult.failure(errorMessage(R.string.error_service_not_supported));
                        }
                    }
                    Matcher portMatcher = PORT_PATTERN.matcher(stripped);
                    // Only the first port-like match is checked. ":0/" or ":70000" fails, while a
                    // URL without an explicit port passes.
                    if (portMatcher.find()) {
                        try {
                            int port = Integer.parseInt(portMatcher.group(1));
                            if (port < 1 || port > 65535) {
                                return ValidationResult.failure(errorMessage(R.string.error_invalid_port));
                            }
                        } catch (NumberFormatException e) {
                            return ValidationResult.failure(errorMessage(R.string.error_invalid_port));
                        }
                    }
                    // Type 1 when XtreamUrlParser recognizes the URL, otherwise type 2.
                    int type = 2;
                    if (XtreamUrlParser.looksLikeXtream(stripped)) {
                        type = 1;
                    } else {
                        boolean isPlaylist = PLAYLIST_EXTENSION_PATTERN.matcher(stripped).find();
                        if (!isPlaylist) {
                            // These hints do not change the type.
                            String lower2 = stripped.toLowerCase();
                            boolean isPlaylistHint = lower2.contains("/playlist") || lower2.contains("/channels") || lower2.contains("github.com") || lower2.contains("githubusercontent.com") || lower2.contains("dropbox.com");
                        }
                    }
                    // Type 1 additionally requires non-empty username and password query
                    // parameters.
                    if (type == 1) {
                        try {
                            Uri parsedUri = Uri.parse(stripped);
                            String username = parsedUri.getQueryParameter("username");
                            String password = parsedUri.getQueryParameter("password");
                            if (username == null || username.isEmpty() || password == null || password.isEmpty()) {
                                return ValidationResult.failure(errorMessage(R.string.error_xtream_missing_params));
                            }
                        } catch (Exception e2) {
                            return ValidationResult.failure(errorMessage(R.string.error_xtream_missing_params));
                        }
                    }
                    return new ValidationResult(type, stripped, null, true);
                }
                return ValidationResult.failure(errorMessage(R.string.error_url_invalid_format));
            } catch (MalformedURLException e3) {
                return ValidationResult.failure(errorMessage(R.string.error_url_invalid_format));
            }
        }
        return ValidationResult.failure(errorMessage(R.string.error_url_invalid_plain_text));
    }
}
