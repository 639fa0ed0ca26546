/*
 * Derives an account's expiry time and connection counts from two loosely typed JSON objects,
 * account and userInfo. fromJson picks a time zone, then tries expiry sources in a fixed priority
 * order, each through parseDate, which accepts epoch numbers, ISO strings and several English date
 * layouts. readString normalises raw values for both parseDate and readInt. Missing or malformed
 * fields turn into null rather than errors, so any field of the result may be null.
 */
package stalker;

import java.time.DateTimeException;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.TimeZone;

import org.json.JSONObject;

public final class AccountInfo {
    /**
     * Checked in this order; the first key whose value parses wins.
     */
    public static final String[] EXPIRY_KEYS = {
            "expire_billing_date", "exp_date", "expirydate",
    };
    /**
     * Parsed with STRICT resolution, so the year needs uuuu and impossible dates such as 31.02
     * fail instead of being adjusted.
     */
    public static final String[] DATE_PATTERNS = {
            "uuuu-MM-dd HH:mm:ss", "uuuu-MM-dd HH:mm", "uuuu-MM-dd",
            "dd.MM.uuuu HH:mm:ss", "dd.MM.uuuu", "dd/MM/uuuu",
            "MMMM d, uuuu, h:mm a", "MMM d, uuuu, h:mm a",
            "MMMM d, uuuu", "MMM d, uuuu", "d MMMM uuuu", "d MMM uuuu",
    };

    public final Long expiryMillis;
    public final Integer activeConnections;
    public final Integer maxConnections;

    public AccountInfo(Long expiryMillis, Integer activeConnections, Integer maxConnections) {
        this.expiryMillis = expiryMillis;
        this.activeConnections = activeConnections;
        this.maxConnections = maxConnections;
    }

    /**
     * Checks the first argument, then the second, taking only values of 1 to 10 digits; 9999999999
     * overflows int, so that source is skipped.
     */
    public static Integer readInt(JSONObject account, JSONObject userInfo, String key) {
        JSONObject[] sources = {account, userInfo};
        for (JSONObject source : sources) {
            String value = readString(source, key);
            if (value == null || !value.matches("\\d{1,10}"))
                continue;
            try {
                return Integer.valueOf(value);
            } catch (NumberFormatException ignored) {
            }
        }
        return null;
    }

    public static AccountInfo fromJson(JSONObject account, JSONObject userInfo, TimeZone fallbackZone) {
        // The server's default_timezone replaces the fallback only when ZoneId.of accepts it.
        ZoneId zone = fallbackZone.toZoneId();
        String serverZone = readString(account, "default_timezone");
        if (serverZone != null) {
            try {
                zone = ZoneId.of(serverZone);
            } catch (DateTimeException ignored) {
            }
        }
        int index;
        Long specificExpiry = null;
        for (index = 0; index < EXPIRY_KEYS.length; index++) {
            specificExpiry = parseDate(readString(userInfo, EXPIRY_KEYS[index]), zone, true);
            if (specificExpiry != null)
                break;
        }
        String accountEndText = readString(userInfo, "end_date");
        Long accountEnd = parseDate(accountEndText, zone, true);
        Long expiryMillis = specificExpiry;
        // Account-level expiry is used only if userInfo has none: it wins when userInfo end_date
        // is missing or unparseable, or when end_date has no time of day and falls on the same
        // local date, so the account value supplies the exact time.
        if (expiryMillis == null) {
            Long departmental = null;
            for (index = 0; index < EXPIRY_KEYS.length; index++) {
                departmental = parseDate(readString(account, EXPIRY_KEYS[index]), zone, true);
                if (departmental != null)
                    break;
            }
            if (departmental != null) {
                if (accountEnd == null) {
                    expiryMillis = departmental;
                } else if (accountEndText != null) {
                    // Strips a trailing parenthesised note, as parseDate does, before looking for
                    // a clock time or an epoch number.
                    String normalizedEnd = accountEndText
                            .replaceFirst("\\s+\\([^()]*\\)\\s*$", "").trim();
                    boolean hasExplicitTime = normalizedEnd.matches("\\d{9,13}")
                            || normalizedEnd.matches(".*\\d{1,2}:\\d{2}.*");
                    if (!hasExplicitTime && java.time.Instant.ofEpochMilli(departmental).atZone(zone).toLocalDate()
                            .equals(java.time.Instant.ofEpochMilli(accountEnd).atZone(zone).toLocalDate())) {
                        expiryMillis = departmental;
                    }
                }
            }
        }
        if (expiryMillis == null)
            expiryMillis = accountEnd;
        // Then account end_date, and last userInfo phone, parsed with requireEpochContext false so
        // a bare digit string there is never read as an epoch.
        if (expiryMillis == null)
            expiryMillis = parseDate(readString(account, "end_date"), zone, true);
        if (expiryMillis == null)
            expiryMillis = parseDate(readString(userInfo, "phone"), zone, false);
        // userInfo is passed first here, so its values take precedence over account.
        Integer activeConnections = readInt(userInfo, account, "active_cons");
        Integer maxConnections = readInt(userInfo, account, "max_connections");
        return new AccountInfo(expiryMillis, activeConnections, maxConnections);
    }

    /**
     * Returns epoch millis or null; text over 128 chars is refused, and a non-positive result
     * returns null at once instead of trying later formats.
     */
    public static Long parseDate(String raw, ZoneId zone, boolean requireEpochContext) {
        if (raw == null || raw.length() > 128)
            return null;
        String value = raw.replaceFirst("\\s+\\([^()]*\\)\\s*$", "").trim();
        // 9 to 13 digits are taken as an epoch; values below 100_000_000_000 are seconds, e.g.
        // 123456789 becomes 123456789000.
        if (requireEpochContext && value.matches("\\d{9,13}")) {
            try {
                long number = Long.parseLong(value);
                if (number < 100_000_000_000L)
                    number *= 1_000L;
                return number > 0L ? Long.valueOf(number) : null;
            } catch (NumberFormatException ignored) {
                return null;
            }
        }
        try {
            // Strings with an offset are absolute; the next attempt, without an offset, places the
            // time in zone.
            long millis = OffsetDateTime.parse(value, DateTimeFormatter.ISO_OFFSET_DATE_TIME)
                    .toInstant().toEpochMilli();
            return millis > 0L ? Long.valueOf(millis) : null;
        } catch (DateTimeException | ArithmeticException ignored) {}
        try {
            long millis = LocalDateTime.parse(value, DateTimeFormatter.ISO_LOCAL_DATE_TIME)
                    .atZone(zone).toInstant().toEpochMilli();
            return millis > 0L ? Long.valueOf(millis) : null;
        } catch (DateTimeException | ArithmeticException ignored) {}
        for (String pattern : DATE_PATTERNS) {
            java.time.format.DateTimeFormatter formatter =
                    new java.time.format.DateTimeFormatterBuilder()
                            .parseCaseInsensitive()
                            .appendPattern(pattern)
                            .toFormatter(java.util.Locale.ENGLISH)
                            .withResolverStyle(java.time.format.ResolverStyle.STRICT);
            try {
                // Only patterns with lowercase m (minutes) carry a time; the rest parse a
                // LocalDate at the start of the day in zone. ENGLISH locale fixes month names and
                // AM/PM.
                long millis = pattern.contains("m")
                        ? LocalDateTime.parse(value, formatter).atZone(zone)
                                .toInstant().toEpochMilli()
                        : java.time.LocalDate.parse(value, formatter)
                                .atStartOfDay(zone).toInstant().toEpochMilli();
                return millis > 0L ? Long.valueOf(millis) : null;
            } catch (DateTimeException | ArithmeticException ignored) {}
        }
        return null;
    }

    /**
     * Only String or Number values count; blank text, the word null in any case, or a null object
     * all give null.
     */
    public static String readString(JSONObject object, String key) {
        Object value = object != null ? object.opt(key) : null;
        if (!(value instanceof String) && !(value instanceof Number))
            return null;
        String text = value.toString().trim();
        return !text.isEmpty() && !"null".equalsIgnoreCase(text) ? text : null;
    }
}
