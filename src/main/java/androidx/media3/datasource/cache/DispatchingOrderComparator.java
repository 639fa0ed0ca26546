package androidx.media3.datasource.cache;

import java.io.File;
import java.util.Comparator;

import app.content.RankedFilm;
import app.content.RankedSerie;
import app.content.TimestampedEntry;
import app.epg3.ChannelVisibilityItem;
import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.SerieEntity;

/**
 * Comparator; the kind picks the order compare() gives.
 * Kinds 13, 14 and 15 order files by name, ignoring case (the folder picker's children, the
 * folder listing's directories and files).
 * Kind 16 orders a person's credits by timestamp, newest first.
 * Kinds 20 and 24 order the latest films / series by the time they were added, newest first.
 * Kinds 21 and 22 order ranked series / films by rank, highest first.
 * Kind 27 is the channel list's default order: the stored position.
 * Any other kind keeps the given order.
 */
public final class DispatchingOrderComparator implements Comparator<Object> {
    // selects which order compare() gives
    public final int a;

    public DispatchingOrderComparator(int kind) {
        this.a = kind;
    }

    @Override
    public final int compare(Object first, Object second) {
        switch (this.a) {
            case 13:
            case 14:
            case 15:
                return String.CASE_INSENSITIVE_ORDER.compare(((File) first).getName(), ((File) second).getName());
            case 16:
                return Long.compare(((TimestampedEntry) second).timestamp, ((TimestampedEntry) first).timestamp);
            case 20:
                return Long.compare(((FilmEntity) second).addedTime, ((FilmEntity) first).addedTime);
            case 21:
                return Integer.compare(((RankedSerie) second).rank, ((RankedSerie) first).rank);
            case 22:
                return Integer.compare(((RankedFilm) second).rank, ((RankedFilm) first).rank);
            case 24:
                return Long.compare(((SerieEntity) second).addedTime, ((SerieEntity) first).addedTime);
            case 27:
                return Integer.compare(((ChannelVisibilityItem) first).position, ((ChannelVisibilityItem) second).position);
            default:
                return 0;
        }
    }
}
