/*
 * Tests the URL in a fixed order: .m3u8 or /hls/ anywhere in it, a /timeshift/ URL or any URL
 * whose output query parameter is m3u8 (or hls in the general check), and lastly a path of exactly
 * three segments made of live, a name and a quality. Any exception during these checks is
 * swallowed, and the URL then counts as not HLS.
 */
package app.net;

import androidx.annotation.Nullable;

/**
 * Guesses from a URL alone whether it points to an HLS stream.
 */
public abstract class HlsUrls {
    public static boolean isHlsUrl(@Nullable String url) {
        if (url == null) {
            return false;
        }
        // The substring checks run on a lowercase copy, so .M3U8 matches too.
        String lowerUrl = url.toLowerCase(java.util.Locale.US);
        if (lowerUrl.contains(".m3u8")) {
            return true;
        }
        if (lowerUrl.contains("/hls/")) {
            return true;
        }
        if (lowerUrl.contains("/timeshift/")) {
            try {
                var output = android.net.Uri.parse(url).getQueryParameter("output");
                if ("m3u8".equalsIgnoreCase(output)) {
                    return true;
                }
            } catch (Exception ignored) {
            }
        }
        try {
            android.net.Uri uri = android.net.Uri.parse(url);
            String output = uri.getQueryParameter("output");
            if ("m3u8".equalsIgnoreCase(output)
                    || "hls".equalsIgnoreCase(output)) {
                return true;
            }
            var pathSegments = uri.getPathSegments();
            // Example: the path /live/news/hd has the segments live, news and hd and matches,
            // while /live/news/hd.ts or /live/news/hd/x do not.
            if (pathSegments != null && pathSegments.size() == 3) {
                String brand = pathSegments.get(0).toLowerCase(java.util.Locale.ROOT);
                String quality = pathSegments.get(2).toLowerCase(java.util.Locale.ROOT);
                // The quality segment must be one of sd, hd, fhd, uhd or auto, compared
                // case-insensitively.
                boolean isQualified = !quality.contains(".");
                isQualified &= "sd".equals(quality)
                            || "hd".equals(quality)
                            || "fhd".equals(quality)
                            || "uhd".equals(quality)
                            || "auto".equals(quality);
                return "live".equals(brand) && isQualified;
            }
        } catch (Exception ignored) {
        }
        return false;
    }
}
