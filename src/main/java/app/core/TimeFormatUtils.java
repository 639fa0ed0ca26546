package app.core;

import android.content.Context;
import android.text.TextUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.threeten.bp.format.DateTimeFormatter;

/**
 * Program times: XMLTV stamps ("yyyyMMddHHmmss Z"), ranges, progress and display in the EPG
 * timezone the user chose (StringUtils.getEpgOffsetMinutes).
 */
public final class TimeFormatUtils {

    public static final String XMLTV_PATTERN = "yyyyMMddHHmmss Z";

    public static final DateTimeFormatter formatter = DateTimeFormatter.ofPattern("HH:mm");
    public static final DateTimeFormatter clock = DateTimeFormatter.ofPattern("HH:mm");
    public static final DateTimeFormatter defaultFormatter = DateTimeFormatter.ofPattern("yyyyMMddHHmmss Z");

    private TimeFormatUtils() {
    }

    // ---- formats ----

    public static SimpleDateFormat createFormat(String pattern, Locale locale) {
        return new SimpleDateFormat(pattern, locale);
    }

    public static SimpleDateFormat formatter(String pattern, Locale locale) {
        return createFormat(pattern, locale);
    }

    /** The user's time pattern: "hh:mm a" for 12h, "HH:mm" for 24h, else the system setting. */
    public static String timePattern(Context context) {
        if (context == null) {
            return "HH:mm";
        }
        String pref = context.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE).getString("time_format_preference", "system");
        if ("12h".equals(pref)) {
            return "hh:mm a";
        }
        if ("24h".equals(pref)) {
            return "HH:mm";
        }
        return android.text.format.DateFormat.is24HourFormat(context) ? "HH:mm" : "hh:mm a";
    }

    // ---- XMLTV stamps ----

    private static SimpleDateFormat xmltvParser() {
        SimpleDateFormat format = new SimpleDateFormat(XMLTV_PATTERN, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    /** Instant of an XMLTV stamp; 0 when missing or malformed. */
    public static long toMillis(String xmltvTime) {
        if (TextUtils.isEmpty(xmltvTime)) {
            return 0L;
        }
        try {
            Date date = xmltvParser().parse(xmltvTime.trim());
            return date == null ? 0L : date.getTime();
        } catch (ParseException e) {
            return 0L;
        }
    }

    /** An XMLTV stamp as "HH:mm" in the device zone; "" when it does not parse. */
    public static String formatTime(String xmltvTime) {
        return formatTime(xmltvTime, new SimpleDateFormat("HH:mm", Locale.getDefault()));
    }

    /** An XMLTV stamp through {@code format}; "" when it does not parse. */
    public static String formatTime(String xmltvTime, DateFormat format) {
        long millis = toMillis(xmltvTime);
        if (millis == 0L) {
            return "";
        }
        return format.format(new Date(millis));
    }

    /** An XMLTV stamp in the user's time pattern and EPG timezone; "" when it does not parse. */
    public static String formatXmltvTime(Context context, String xmltvTime) {
        long millis = toMillis(xmltvTime);
        if (millis == 0L) {
            return "";
        }
        return formatLocal(context, millis, createFormat(timePattern(context), Locale.getDefault()));
    }

    // ---- EPG timezone ----

    /**
     * Shifts an instant so that a formatter in the device zone shows it in the EPG timezone:
     * millis + EPG offset - device offset. Unchanged while the EPG follows the system zone.
     */
    public static long toLocalMillis(Context context, long millis) {
        if (context == null) {
            return millis;
        }
        long epgOffset = StringUtils.getEpgOffsetMinutes(context) * 60_000L;
        long deviceOffset = TimeZone.getDefault().getOffset(millis);
        return millis + epgOffset - deviceOffset;
    }

    public static long toDisplayTime(Context context, long millis) {
        return toLocalMillis(context, millis);
    }

    public static String formatLocal(Context context, long millis, DateFormat format) {
        return format.format(new Date(toLocalMillis(context, millis)));
    }

    public static String formatTime(Context context, long millis, DateFormat format) {
        return formatLocal(context, millis, format);
    }

    public static String format(long millis, DateFormat format) {
        return format.format(new Date(millis));
    }

    /** "start - end" as given (no timezone shift). */
    public static String formatRange(long start, long end, DateFormat format) {
        return format.format(new Date(start)) + " - " + format.format(new Date(end));
    }

    /** "start - end" in the EPG timezone; a null context leaves the times unshifted. */
    public static String formatLocalRange(Context context, long start, long end, DateFormat format) {
        return formatLocal(context, start, format) + " - " + formatLocal(context, end, format);
    }

    public static String formatTimeRange(Context context, long start, long end, DateFormat format) {
        return formatLocalRange(context, start, end, format);
    }

    // ---- ranges ----

    /** start <= now < end. */
    public static boolean isInRange(long start, long end, long now) {
        return start <= now && now < end;
    }

    /** PAST once now reaches end, LIVE while start <= now < end, UPCOMING before start. */
    public static ProgramStatus getProgramStatus(long start, long end, long now) {
        if (now >= end) {
            return ProgramStatus.PAST;
        }
        return now >= start ? ProgramStatus.LIVE : ProgramStatus.UPCOMING;
    }

    public static boolean isWithin(long start, long end, long now) {
        return isInRange(start, end, now);
    }

    public static boolean isNow(long start, long end) {
        return isInRange(start, end, System.currentTimeMillis());
    }

    public static boolean isNowBetween(long start, long end) {
        return isNow(start, end);
    }

    public static boolean isNowWithin(long start, long end) {
        return isNow(start, end);
    }

    /** Elapsed share of [start, end) at now, 0..100; 0 for an empty or reversed range. */
    public static int progressPercent(long start, long end, long now) {
        if (end <= start) {
            return 0;
        }
        if (now <= start) {
            return 0;
        }
        if (now >= end) {
            return 100;
        }
        return (int) ((now - start) * 100L / (end - start));
    }
}
