/*
 * Holds one programme guide entry and normalises its fields. Channel keys and search titles are
 * stored trimmed and lower-cased. validate() rejects entries without a channel key, start time or
 * end time, and replaces null text fields with empty strings. copy() duplicates every field and
 * fills in a missing duration from the hour and minute digits of the time strings.
 */
package com.albevo.wave_iptv;

import java.util.Locale;

public class EPGEntity {
    public long id = 0L;
    public String channelKey;
    public Long channelId;
    public Long timestamp = 0L;
    public String searchTitle = "";
    public int index;
    public boolean hidden;

    public String subtitle = "";

    public String programName = "";

    public String startTime;

    public String endTime;

    public boolean favorite = false;
    public int durationMinutes = 0;
    public int flags = 0;
    public String description = "";
    public String extra = "";
    /** The programme's first XMLTV category (the epg table's category column), or null. */
    public String category;

    public EPGEntity() {}

    public final EPGEntity copy() {
        EPGEntity copy = new EPGEntity();

        copy.id = id;
        copy.channelId = channelId;
        copy.timestamp = timestamp;
        copy.searchTitle = searchTitle;
        copy.index = index;
        copy.hidden = hidden;
        copy.channelKey = channelKey;
        copy.subtitle = subtitle;
        copy.programName = programName;
        copy.startTime = startTime;
        copy.endTime = endTime;
        copy.favorite = favorite;
        copy.flags = flags;
        int duration = durationMinutes;

        // A duration of zero or less is rebuilt from the digits at positions 8 to 11 of each time
        // string. For 2330 and 0015, start is 1410 and end is 15; end is below start, so 1440 is
        // added to give 1455, and the duration is 45 minutes.
        if (duration <= 0) {
            duration = 60;

            // A null or short string, or non-digits, throws inside the try, and the 60-minute
            // default is kept. Equal start and end times yield 0.
            try {
                int startHour = Integer.parseInt(startTime.substring(8, 10));
                int startMinute = Integer.parseInt(startTime.substring(10, 12));
                int endHour = Integer.parseInt(endTime.substring(8, 10));
                int endMinute = Integer.parseInt(endTime.substring(10, 12));

                int startTotal = startHour * 60 + startMinute;
                int endTotal = endHour * 60 + endMinute;

                if (endTotal < startTotal) {
                    endTotal += 1440;
                }

                duration = endTotal - startTotal;
                // The computed value is also written back to this entry, not only to the copy.
                durationMinutes = duration;
            } catch (Exception ignored) {
                // Keep default duration if the timestamps are invalid.
            }
        }

        copy.durationMinutes = duration;
        copy.description = description;
        copy.extra = extra;
        copy.category = category;

        return copy;
    }

    public final boolean validate() {
        // Returns false without touching any other field. On success, null text fields become
        // empty strings, while category may stay null.
        if (channelKey == null || startTime == null || endTime == null) {
            return false;
        }

        timestamp = timestamp != null ? timestamp : 0L;

        if (programName == null) {
            programName = "";
        }

        if (subtitle == null) {
            subtitle = "";
        }

        if (description == null) {
            description = "";
        }

        if (extra == null) {
            extra = "";
        }

        return true;
    }

    public final void setChannelKey(String channelKey) {
        if (channelKey == null) {
            this.channelKey = null;
            return;
        }

        String trimmed = channelKey.trim();
        // A blank key becomes null rather than an empty string. Locale.ROOT keeps lower-casing
        // independent of the device language, so " Sport.HD " becomes "sport.hd".
        this.channelKey = trimmed.isEmpty() ? null : trimmed.toLowerCase(Locale.ROOT);
    }

    public final void setSearchTitle(String rawTitle) {
        if (rawTitle == null) {
            searchTitle = "";
            return;
        }

        // Unlike setChannelKey, a blank title becomes an empty string, not null.
        searchTitle = rawTitle.trim().toLowerCase(Locale.ROOT);
    }

    public final void setProgramName(String name) {
        if (name == null) {
            programName = "";
        } else {
            programName = name;
        }
    }
}
