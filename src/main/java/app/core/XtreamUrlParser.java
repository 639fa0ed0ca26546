package app.core;

import android.net.Uri;
import android.text.TextUtils;

import app.ui.ChannelSync;
import com.albevo.wavetvplayer.R;

import java.util.regex.Pattern;

/**
 * Recognises Xtream playlist URLs, the form ServerUrls.buildM3uUrl writes
 * (http://host:port/get.php?username=...&password=...).
 */
public final class XtreamUrlParser {
    /** The first ":digits" followed by "/" or the end of the string, as ServerUrls checks ports. */
    public static final Pattern portPattern = ServerUrls.PORT_PATTERN;

    private XtreamUrlParser() {
    }

    /**
     * An http(s) URL with a host whose query names both a username and a password parameter.
     * They may be empty here; callers reject empty credentials with their own message.
     */
    public static boolean looksLikeXtream(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        try {
            Uri uri = Uri.parse(url.trim());
            String scheme = uri.getScheme();
            if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
                return false;
            }
            if (TextUtils.isEmpty(uri.getAuthority()) || !uri.isHierarchical()) {
                return false;
            }
            return uri.getQueryParameter("username") != null && uri.getQueryParameter("password") != null;
        } catch (RuntimeException e) {
            return false;
        }
    }

    /**
     * Splits an Xtream URL into server, user and password, the inverse of ServerUrls.buildM3uUrl.
     * The server is scheme://authority; user and password come from the query. The result holds
     * the server in context, the user in channelsDao, the password in prefs; isError is set when
     * either credential is missing or empty, and channelData then holds the message to show.
     */
    public static ChannelSync parseXtreamUrl(String url) {
        String host = null;
        String username = null;
        String password = null;
        if (!TextUtils.isEmpty(url)) {
            try {
                Uri uri = Uri.parse(url.trim());
                if (uri.getScheme() != null && !TextUtils.isEmpty(uri.getAuthority())) {
                    host = uri.getScheme() + "://" + uri.getAuthority();
                }
                if (uri.isHierarchical()) {
                    username = uri.getQueryParameter("username");
                    password = uri.getQueryParameter("password");
                }
            } catch (RuntimeException e) {
                host = null;
            }
        }
        return credentials(host, username, password);
    }

    /**
     * The ID tab's server, user and password as typed, trimmed, in the same result form as
     * parseXtreamUrl. An empty server is rejected with error_url_empty, empty credentials with
     * error_xtream_missing_params.
     */
    public static ChannelSync buildCredentials(String host, String username, String password) {
        return credentials(host == null ? null : host.trim(), username == null ? null : username.trim(),
                password == null ? null : password.trim());
    }

    private static ChannelSync credentials(String host, String username, String password) {
        String message = null;
        if (TextUtils.isEmpty(host)) {
            message = ServerUrls.errorMessage(R.string.error_url_empty);
        } else if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
            message = ServerUrls.errorMessage(R.string.error_xtream_missing_params);
        }
        return new ChannelSync(host, message, password, message != null, username, null);
    }
}
