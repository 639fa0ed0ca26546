package app.core;

import android.net.Uri;
import android.text.TextUtils;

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
}
