/*
 * Helpers for reading OAuth responses. One picks the first non-blank string among several JSON
 * keys, and the other finds the first known error code contained in an error message.
 */
package trakt;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

import org.json.JSONObject;
import app.core.StringUtils;


public abstract class OAuthUtils {
    /**
     * Keys are tried in the order given, and each value is trimmed before the emptiness test; for
     * {"a":"  ","b":" x "} with names a, b the result is "x". Returns null when no key yields a
     * non-empty value.
     */
    public static String firstNonBlank(JSONObject json, String... names) {
        for (String name : names) {
            String value = json.optString(name, null);
            String trimmed = value == null ? null : StringsKt.trim(value).toString();
            if (trimmed != null && trimmed.length() != 0) {
                return trimmed;
            }
        }
        return null;
    }

    /**
     * The order matters because matching is by substring and the first hit wins; "expired_token"
     * comes before "expired", so a message containing "expired_token" returns the longer code.
     */
    public static final List errorCodes = CollectionsKt.listOf("oauth_timeout", "oauth_denied", "oauth_interrupted", "access_denied", "expired_token", "expired", "invalid_grant", "invalid_device_code", "authorization_pending", "slow_down", "slowdown", "invalid_client", "invalid_request");

    /**
     * A null message returns null, as does a message that contains none of the codes. The search
     * text comes from StringUtils.lowercase with Locale.US, and the contains test is
     * case-sensitive against the listed codes.
     */
    public static String findErrorCode(String error) {
        Object match = null;
        String result = null;
        if (error != null) {
            Locale locale = Locale.US;
            String searchText = StringUtils.lowercase(locale, error, locale);
            Iterator it = errorCodes.iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                Object next = it.next();
                if (StringsKt.contains(searchText, (String) next, false)) {
                    match = next;
                    break;
                }
            }
            String code = (String) match;
            if (code != null) {
                return code;
            }
            return null;
        }
        return result;
    }
}
