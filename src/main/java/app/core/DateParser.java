/*
 * Turns provider date strings into epoch milliseconds, epoch seconds and display text. Free-form
 * dates go through the per-thread pattern list and then numeric fallbacks, while compact
 * timestamps with a zone suffix go through isoFormat and are shifted by serverOffsetMinutes, which
 * updateTimeZone refreshes before each compact parse. Failures are swallowed, so callers get 0, an
 * empty string, the trimmed input or "--:--" instead of an exception.
 */
package app.core;

import android.content.Context;

import com.albevo.wave_iptv.MyApplication;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public abstract class DateParser {
    /**
     * Patterns are tried in list order, and the first one that parses wins. Each thread has its own
     * formats: the film, series and live imports parse at once, and a SimpleDateFormat is not safe
     * to share.
     */
    public static final ThreadLocal<List<SimpleDateFormat>> dateFormats = ThreadLocal.withInitial(() -> {
        List<SimpleDateFormat> list = Arrays.asList(
            new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US),
            new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.US),
            new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault()),
            new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.getDefault()),
            new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()),
            new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()),
            new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()),
            new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault())
        );
        // Strict parsing rejects out-of-range fields, so "25/12/2024 10:00:00" fails MM/dd/yyyy
        // (month 25) and falls through to dd/MM/yyyy, while "03/04/2024 10:00:00" is taken
        // month-first.
        for (SimpleDateFormat f : list) f.setLenient(false);
        return list;
    });
    /**
     * Reads compact values such as "20240101120000 +0000", where the trailing offset fixes the
     * instant.
     */
    public static final ThreadLocal<SimpleDateFormat> isoFormat = ThreadLocal.withInitial(() -> new SimpleDateFormat("yyyyMMddHHmmss Z", Locale.getDefault()));
    /**
     * Minutes added to each compact timestamp: the chosen EPG offset minus the system offset, so 0
     * when following the system.
     */
    public static int serverOffsetMinutes = 0;

    static {
        updateTimeZone();
    }

    public static long parseTimestamp(String input) {
        if (input == null || input.trim().isEmpty()) return 0;
        try {
            updateTimeZone();
            Date date = isoFormat.get().parse(input);
            // The long literal keeps the product in long: an offset of 90 minutes adds 5,400,000
            // ms.
            return date == null ? 0 : date.getTime() + (serverOffsetMinutes * 60000L);
        } catch (ParseException e) {
        }
        return 0;
    }

    public static String formatDate(String dateStr) {
        if (dateStr == null || dateStr.trim().isEmpty()) {
            return "";
        }
        String trimmed = dateStr.trim();
        Iterator it = dateFormats.get().iterator();
        while (it.hasNext()) {
            SimpleDateFormat format = (SimpleDateFormat) it.next();
            try {
                // parse reads from the start and may leave trailing text unread, so a date-only
                // pattern can match the date part of a longer string.
                Date date = format.parse(trimmed);
                if (date != null) {
                    // If the application context lookup throws, ctx stays null and is passed on as
                    // is.
                    Context ctx = null;
                    try {
                        ctx = MyApplication.appContext();
                    } catch (Exception e2) {
                    }
                    return AppUtils.formatDate(ctx, date, 1);
                }
            } catch (ParseException e) {
            }
        }
        return trimmed;
    }

    /**
     * Any failure, including null input, yields the "--:--" placeholder.
     */
    public static String formatTime(String fluxDateInUtc) {
        try {
            updateTimeZone();
            Date utcDate = isoFormat.get().parse(fluxDateInUtc);
            if (utcDate == null) return "--:--";
            Context ctx = null;
            try {
                ctx = MyApplication.appContext();
            } catch (Exception e2) {
            }
            return AppUtils.formatTime(ctx, utcDate.getTime() + (serverOffsetMinutes * 60000L));
        } catch (Exception e) {
            return "--:--";
        }
    }

    public static long parseMillis(String raw) {
        if (raw == null) return 0;
        String trimmed = raw.trim();
        if (trimmed.isEmpty()) return 0;
        Iterator it = dateFormats.get().iterator();
        while (it.hasNext()) {
            SimpleDateFormat format = (SimpleDateFormat) it.next();
            try {
                Date date = format.parse(trimmed);
                if (date != null) return date.getTime();
            } catch (ParseException ignored) {
            }
        }
        try {
            long numeric = Long.parseLong(trimmed);
            // Bare numbers below 10^10 are read as seconds: 1700000000 becomes 1700000000000 ms,
            // while 1700000000000 is kept as milliseconds.
            if (numeric < 10000000000L) numeric *= 1000L;
            return numeric;
        } catch (NumberFormatException ignored) {
        }
        return 0;
    }

    public static int parseSeconds(String rawDate) {
        if (rawDate == null) return 0;
        String value = rawDate.trim();
        if (value.isEmpty() || "null".equalsIgnoreCase(value)) return 0;

        int dot = value.indexOf('.');
        // Drops a fractional part, e.g. "1700000000.5" becomes "1700000000"; a dot at index 0 is
        // left alone.
        if (dot > 0) value = value.substring(0, dot);

        long millis = parseMillis(value);
        if (millis == 0) {
            // Only reached when parseMillis found nothing: T becomes a space and Z is dropped, so
            // the text is read in the default zone.
            String v = value.replace('T', ' ').replace("Z", "");
            String[] fmts = new String[]{"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm:ss.SSS", "yyyy-MM-dd HH:mm"};
            for (int i = 0; i < fmts.length; i++) {
                String f = fmts[i];
                try {
                    SimpleDateFormat sdf = new SimpleDateFormat(f, Locale.getDefault());
                    sdf.setLenient(false);
                    Date d = sdf.parse(v);
                    if (d != null) {
                        millis = d.getTime();
                        break;
                    }
                } catch (ParseException ignored) {
                }
            }
        }
        if (millis == 0) {
            // Last resort keeps only the digits, so "1,700,000,000" becomes 1700000000 and is
            // scaled to ms; a digit run too long for a long leaves 0.
            String digits = value.replaceAll("[^0-9]", "");
            if (!digits.isEmpty()) {
                try {
                    millis = Long.parseLong(digits);
                    if (millis < 10000000000L) millis *= 1000L;
                } catch (NumberFormatException ignored) {
                }
            }
        }
        if (millis == 0) return 0;
        long seconds = millis / 1000L;
        if (seconds > Integer.MAX_VALUE) return Integer.MAX_VALUE;
        if (seconds < Integer.MIN_VALUE) return Integer.MIN_VALUE;
        return (int) seconds;
    }

    /**
     * Any exception leaves the previous offset and zone unchanged.
     */
    public static void updateTimeZone() {
        try {
            Context ctx = MyApplication.appContext();
            EpgTimezone.getPrefs(ctx);
            int system = EpgTimezone.INSTANCE.systemOffsetMinutes();
            // Example: system offset 60 and chosen offset 180 give serverOffsetMinutes 120.
            int target = EpgTimezone.followSystem ? system : EpgTimezone.offsetMinutes;
            serverOffsetMinutes = target - system;
            TimeZone tz = TimeZone.getDefault();
            // Parsing a zone from the text can overwrite the format's zone, so the default zone is
            // set again before each use.
            isoFormat.get().setTimeZone(tz);
        } catch (Exception e) {
        }
    }
}
