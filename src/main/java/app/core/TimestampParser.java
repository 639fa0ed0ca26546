/*
 * Reads a Unix timestamp in seconds from JSON. parseEpochSeconds checks each source object in turn
 * for the key and takes the first value that yields a positive second count, or returns 0. A value
 * may be a plain number in seconds or milliseconds, or date text in several layouts.
 * resolveTimestamp tries "added" and "last_modified" across a nested object, "info" and the root.
 */
package app.core;

import java.math.BigDecimal;
import java.time.DateTimeException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.format.ResolverStyle;
import java.time.temporal.TemporalAccessor;
import java.util.Locale;
import java.util.regex.Pattern;

import org.json.JSONObject;

public abstract class TimestampParser {
    /**
     * Accepts an optional sign, digits, an optional fraction and an optional exponent; for
     * example, "1.7e9" matches.
     */
    public static final Pattern numericPattern = Pattern.compile("[+-]?\\d+(?:\\.\\d+)?(?:[eE][+-]?\\d+)?");
    /**
     * 10^10. Numbers at or above it are treated as milliseconds.
     */
    public static final BigDecimal millisThreshold = BigDecimal.valueOf(10000000000L);
    /**
     * 2^31, the first seconds value too large for a positive int.
     */
    public static final BigDecimal intMax = BigDecimal.valueOf(2147483648L);
    /**
     * 2^31 seconds expressed in milliseconds, the upper bound for raw numeric input.
     */
    public static final BigDecimal millisIntMax = BigDecimal.valueOf(2147483648000L);
    /**
     * Order decides ambiguous dates. "03/04/2024" is read by dd/MM/uuuu before MM/dd/uuuu, so it
     * means 3 April.
     */
    public static final DateTimeFormatter[] dateFormatters = {DateTimeFormatter.ISO_DATE_TIME, buildFormatter("uuuu-MM-dd"), buildFormatter("dd-MM-uuuu"), buildFormatter("dd/MM/uuuu"), buildFormatter("uuuu/MM/dd"), buildFormatter("MM/dd/uuuu")};

    /**
     * The date may be followed by a space and an ISO local time. Strict resolving rejects
     * impossible dates such as 31-02-2024.
     */
    public static DateTimeFormatter buildFormatter(String pattern) {
        return new DateTimeFormatterBuilder().parseCaseInsensitive().appendPattern(pattern).optionalStart().appendLiteral(' ').append(DateTimeFormatter.ISO_LOCAL_TIME).optionalEnd().toFormatter(Locale.ROOT).withResolverStyle(ResolverStyle.STRICT);
    }

    public static int parseEpochSeconds(JSONObject[] sources, String key) {
        for (JSONObject jSONObject : sources) {
            // Null sources, and values that are neither strings nor numbers, are skipped.
            Object opt = jSONObject == null ? null : jSONObject.opt(key);
            if (opt instanceof String || opt instanceof Number) {
                String text = opt.toString();
                int seconds = 0;
                if (text != null) {
                    text = text.trim();
                    // Blank text, text over 96 characters and the literal "null" in any case all
                    // leave seconds at 0.
                    if (!text.isEmpty() && text.length() <= 96 && !"null".equalsIgnoreCase(text)) {
                        if (numericPattern.matcher(text).matches()) {
                            try {
                                BigDecimal bigDecimal = new BigDecimal(text);
                                // Example: 1700000000000 is at least 10^10, so it becomes
                                // 1700000000 seconds. A fraction such as 1700000000.9 is truncated
                                // by intValue.
                                if (bigDecimal.compareTo(BigDecimal.ONE) < 0 || bigDecimal.compareTo(millisIntMax) >= 0) {
                                    seconds = 0;
                                } else {
                                    // Values from 10^10 upwards are taken as milliseconds
                                    if (bigDecimal.compareTo(millisThreshold) >= 0) {
                                        bigDecimal = bigDecimal.movePointLeft(3);
                                    }
                                    // After conversion, seconds from 2^31 up to just below 10^10
                                    // are still rejected; for example, 5000000000 gives 0.
                                    if (bigDecimal.signum() <= 0 || bigDecimal.compareTo(intMax) >= 0) {
                                        seconds = 0;
                                    } else {
                                        seconds = bigDecimal.intValue();
                                    }
                                }
                            } catch (ArithmeticException e) {
                                seconds = 0;
                            } catch (NumberFormatException e2) {
                                seconds = 0;
                            }
                        } else {
                            // Character 58 is ':'. For timed text, a space before the offset is
                            // removed and "+0100" becomes "+01:00". So "2024-01-02 10:00 +0100"
                            // becomes "2024-01-02 10:00+01:00".
                            if (text.indexOf(58) >= 0) {
                                text = text.replaceFirst("\\s+([+-]\\d{2}:?\\d{2}|[Zz])$", "$1").replaceFirst("([+-]\\d{2})(\\d{2})$", "$1:$2");
                            }
                            // The first formatter that parses decides the result
                            for (DateTimeFormatter dateTimeFormatter : dateFormatters) {
                                // ISO_DATE_TIME needs 'T' between date and time, so spaces are
                                // swapped only for that formatter.
                                CharSequence charSequence = dateTimeFormatter == DateTimeFormatter.ISO_DATE_TIME ? text.replace(' ', 'T') : text;
                                long epochSecond;
                                try {
                                    TemporalAccessor parseBest = dateTimeFormatter.parseBest(charSequence, new TemporalDateQuery(0), new TemporalDateQuery(1), new TemporalDateQuery(2));
                                    // Text without an offset is taken in the system default zone.
                                    // A bare date counts from its local midnight.
                                    epochSecond = parseBest instanceof OffsetDateTime ? ((OffsetDateTime) parseBest).toEpochSecond() : parseBest instanceof LocalDateTime ? ((LocalDateTime) parseBest).atZone(ZoneId.systemDefault()).toEpochSecond() : ((LocalDate) parseBest).atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
                                } catch (DateTimeException e3) {
                                    continue;
                                }
                                // A parsed time outside 1..Integer.MAX_VALUE seconds still ends
                                // the formatter loop, leaving 0 for this source.
                                if (epochSecond > 0 && epochSecond <= 2147483647L) {
                                    seconds = (int) epochSecond;
                                }
                                break;
                            }
                        }
                    }
                }
                // Zero means this source gave nothing usable, so the next source is tried.
                if (seconds > 0) {
                    return seconds;
                }
            }
        }
        return 0;
    }

    /**
     * "added" is looked up in the nested object, then in "info", then in the root. "last_modified"
     * is consulted only when currentValue is not positive, and otherwise currentValue is kept.
     */
    public static int resolveTimestamp(int currentValue, String nestedKey, JSONObject jSONObject) {
        if (jSONObject == null) {
            return currentValue;
        }
        JSONObject[] jSONObjectArr = {jSONObject.optJSONObject(nestedKey), jSONObject.optJSONObject("info"), jSONObject};
        int parseEpochSeconds = parseEpochSeconds(jSONObjectArr, "added");
        // Example: if "added" yields nothing and currentValue is 0, "last_modified" decides. If
        // currentValue is 1500, it is kept.
        return parseEpochSeconds > 0 ? parseEpochSeconds : currentValue <= 0 ? parseEpochSeconds(jSONObjectArr, "last_modified") : currentValue;
    }
}
