/*
 * Holds one guide entry for a channel. bind copies a program's title and description from an EPG
 * record, parses its start and end strings into epoch milliseconds, then computes progress through
 * updateProgress. updateProgress can be called again later to refresh progress against the current
 * clock without binding again. Equality and hashing combine the channel's identity and display
 * fields with the title and times, so channel must be set before either is used.
 */
package app.epg3;

import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.EPGEntity;
import com.albevo.wave_iptv.MyApplication;
import app.core.StringUtils;
import app.core.TimeFormatUtils;

public final class EpgItem {
    public ChaineTVEntity channel;
    public String title, description;
    public long startTime, endTime;
    public int progress;

    /**
     * A null record resets every field except channel, leaving title null and description empty.
     */
    public final void bind(EPGEntity epg) {
        if (epg == null) {
            title = null;
            description = "";
            startTime = 0;
            endTime = 0;
            progress = 0;
        } else {
            // An empty program name is stored as null, so callers only have to check for one "no
            // title" value.
            title = (epg.programName != null && !epg.programName.isEmpty()) ? epg.programName : null;
            description = (epg.description != null) ? epg.description : "";
            
            // Parse start/end times using SimpleDateFormat
            try {
                // The pattern expects fourteen digits from year to second, a space, then a numeric
                // offset. The offset parsed by Z fixes the instant, and the UTC zone only sets the
                // formatter's default.
                java.text.DateFormat format = new java.text.SimpleDateFormat("yyyyMMddHHmmss Z", java.util.Locale.getDefault());
                format.setTimeZone(java.util.TimeZone.getTimeZone("UTC")); 
                
                java.util.Date startDate = format.parse(epg.startTime);
                java.util.Date endDate = format.parse(epg.endTime);
                startTime = (startDate != null) ? startDate.getTime() : 0;
                endTime = (endDate != null) ? endDate.getTime() : 0;
            } catch (Exception e) {
                 e.getMessage();
                 // If parsing fails, default to 0 duration
                 startTime = 0;
                 endTime = 0;
            }
            MyApplication.appContext();
            
            // Calculate progress every time bind is called
            updateProgress();
        }
    }

    public final void updateProgress() {
        long now = System.currentTimeMillis();
        // Progress is computed only when start is positive and end comes after it. In every other
        // case, and whenever isInRange rejects the current time, progress is 0.
        if (startTime > 0 && endTime > startTime) {
            if (TimeFormatUtils.isInRange(startTime, endTime, now)) {
                progress = TimeFormatUtils.progressPercent(startTime, endTime, now);
            } else {
                progress = 0;
            }
        } else {
            progress = 0;
        }
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        EpgItem other = (EpgItem) o;
        // channel must be non-null on both items, or this throws NullPointerException. scaleMode
        // is compared after nullToEmpty, so null and an empty string count as equal, and hashCode
        // does the same to stay consistent. description and progress play no part in equality.
        return channel.id == other.channel.id
            && channel.sourceId == other.channel.sourceId
            && startTime == other.startTime
            && endTime == other.endTime
            && java.util.Objects.equals(channel.name, other.channel.name)
            && java.util.Objects.equals(channel.getCustomName(), other.channel.getCustomName())
            && java.util.Objects.equals(channel.streamUrl, other.channel.streamUrl)
            && java.util.Objects.equals(channel.getCategory(), other.channel.getCategory())
            && StringUtils.nullToEmpty(channel.scaleMode).equals(StringUtils.nullToEmpty(other.channel.scaleMode))
            && java.util.Objects.equals(title, other.title);
    }

    @Override
    public final int hashCode() {
        return java.util.Objects.hash(channel.sourceId, channel.id, channel.name, channel.getCustomName(), channel.streamUrl, channel.getCategory(), StringUtils.nullToEmpty(channel.scaleMode), title, startTime, endTime);
    }

}
