/*
 * Matches search text while ignoring accents, case and punctuation. normalize lowercases the text,
 * strips combining marks after NFD decomposition, turns each run of characters that are neither
 * letters nor digits into one space, and trims. matchesAny tests a normalized query against each
 * normalized candidate in turn.
 */
package app.core;

import android.text.TextUtils;

import java.text.Normalizer;
import java.util.Locale;
import java.util.regex.Pattern;

public abstract class SearchTextUtils {

    public static final Pattern DIACRITICS_PATTERN = Pattern.compile("\\p{M}+");
    public static final Pattern NON_ALNUM_PATTERN = Pattern.compile("[^\\p{L}\\p{Nd}]+");
    public static final Pattern WHITESPACE_PATTERN = Pattern.compile("\\s+");

    /**
     * An empty query matches everything. A candidate matches if it contains the whole query,
     * contains it once spaces are removed on both sides, or contains every query word somewhere.
     * Example: "Cafe 24" against "24 - Café", which normalizes to "24 cafe": the phrase test
     * fails, but both words appear, so the result is true.
     */
    public static boolean matchesAny(String query, String... candidates) {
        String normalizedQuery = normalize(query);
        if (TextUtils.isEmpty(normalizedQuery)) {
            return true;
        }
        if (candidates == null || candidates.length == 0) {
            return false;
        }
        String queryCompact = normalizedQuery.replace(" ", "");
        String[] terms = normalizedQuery.split(" ");

        for (String candidate : candidates) {
            String normalizedCandidate = normalize(candidate);
            if (TextUtils.isEmpty(normalizedCandidate)) {
                continue;
            }
            if (normalizedCandidate.contains(normalizedQuery)
                    || normalizedCandidate.replace(" ", "").contains(queryCompact)) {
                return true;
            }
            boolean allTermsMatch = true;
            for (String term : terms) {
                if (TextUtils.isEmpty(term)) {
                    continue;
                }
                if (!normalizedCandidate.contains(term)) {
                    allTermsMatch = false;
                    break;
                }
            }
            if (allTermsMatch) {
                return true;
            }
        }
        return false;
    }

    public static String normalize(String value) {
        if (TextUtils.isEmpty(value)) {
            return "";
        }
        // Locale.ROOT keeps lowercasing independent of the device locale, for example under
        // Turkish dotted and dotless i rules.
        String base = value.trim().toLowerCase(Locale.ROOT);
        // NFD splits é into e plus a combining accent, which DIACRITICS_PATTERN then removes.
        String normalized = Normalizer.normalize(base, Normalizer.Form.NFD);
        normalized = DIACRITICS_PATTERN.matcher(normalized).replaceAll("");
        normalized = NON_ALNUM_PATTERN.matcher(normalized).replaceAll(" ");
        normalized = WHITESPACE_PATTERN.matcher(normalized).replaceAll(" ").trim();
        return normalized;
    }
}
