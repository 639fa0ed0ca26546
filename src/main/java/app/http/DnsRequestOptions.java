package app.http;

import java.util.regex.Pattern;

/**
 * Holder for the type/subtype pattern that the copied OkHttp request code in
 * app.ui3.PrivaViaSyncClient reads before it parses a media type (W3's library-copy rule).
 * The pattern is the one okhttp3.MediaType keeps private: one token, a slash, one token.
 */
public final class DnsRequestOptions {

    public static final Pattern pattern =
            Pattern.compile("([a-zA-Z0-9-!#$%&'*+.^_`{|}~]+)/([a-zA-Z0-9-!#$%&'*+.^_`{|}~]+)");

    private DnsRequestOptions() {
    }
}
