/*
 * Orders films and series for the films list. The map constructor hands each comparison to
 * FilmsActivity.compareByMapValue, and the string constructor orders by the key "nom", "note" or
 * "date_sortie". When reverse is false each result is negated, so higher notes, later dates and
 * names later in the alphabet come first; when it is true the order is ascending. Same-type pairs
 * read each entity's fields directly, and mixed pairs copy the same fields into locals first.
 * Items whose date parses to 0 go after dated items whatever reverse is.
 */
package app.epg3;

import app.core.DateParser;

import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.SerieEntity;

import java.util.Comparator;
import java.util.Map;

public final class FilmsSortComparator implements Comparator {

    /**
     * 0 selects the map-based comparison and 1 the key-based one. It is fixed by whichever
     * constructor is used.
     */
    public final int mode;
    public final Object sortKey;
    /**
     * False negates every name, note and date result. The placement of undated items ignores it.
     */
    public final boolean reverse;

    public FilmsSortComparator(FilmsActivity activity, String sortKey, boolean reverse) {
        this.mode = 1;
        this.sortKey = sortKey;
        this.reverse = reverse;
    }

    public FilmsSortComparator(FilmsActivity activity, boolean reverse, Map sortKey) {
        this.mode = 0;
        this.reverse = reverse;
        this.sortKey = sortKey;
    }

    @Override
    public final int compare(Object itemA, Object itemB) {
        int result;
        switch (mode) {
            case 0:
                // Mode 0 leaves the whole comparison to the activity's map helper.
                return FilmsActivity.compareByMapValue(itemA, itemB, reverse, (Map) sortKey);
            default:
                String key = (String) sortKey;
                if (itemA instanceof SerieEntity && itemB instanceof SerieEntity) {
                    SerieEntity sa = (SerieEntity) itemA;
                    SerieEntity sb = (SerieEntity) itemB;
                    // Series take their name from backdropUrl, their note from language and their
                    // date from tagline. An unknown key makes every pair tie.
                    switch (key) {
                        case "nom":
                            result = sa.backdropUrl.compareToIgnoreCase(sb.backdropUrl);
                            return reverse ? result : -result;
                        case "note":
                            // Example with reverse false: if parseFloatOrZero yields 7.5 and 6.0,
                            // Float.compare gives 1, which is negated to -1, so the 7.5 item sorts
                            // first.
                            result = Float.compare(FilmsActivity.parseFloatOrZero(sa.language), FilmsActivity.parseFloatOrZero(sb.language));
                            return reverse ? result : -result;
                        case "date_sortie":
                            long ts1 = DateParser.parseMillis(sa.tagline);
                            long ts2 = DateParser.parseMillis(sb.tagline);
                            // A parseMillis result of 0 marks the item as undated.
                            boolean e1 = ts1 == 0;
                            boolean e2 = ts2 == 0;
                            // Items without a date go after dated ones.
                            if (!e1 || !e2) {
                                if (!e1 && e2) {
                                    return -1;
                                }
                                if (e1 && !e2) {
                                    return 1;
                                }
                                result = Long.compare(ts1, ts2);
                                return reverse ? result : -result;
                            }
                            // Two undated items tie.
                            return 0;
                        default:
                            return 0;
                    }
                } else if (itemA instanceof FilmEntity && itemB instanceof FilmEntity) {
                    FilmEntity fa = (FilmEntity) itemA;
                    FilmEntity fb = (FilmEntity) itemB;
                    // Films take their name from title, their note from posterUrl and their date
                    // from writer.
                    switch (key) {
                        case "nom":
                            result = fa.title.compareToIgnoreCase(fb.title);
                            return reverse ? result : -result;
                        case "note":
                            result = Float.compare(FilmsActivity.parseFloatOrZero(fa.posterUrl), FilmsActivity.parseFloatOrZero(fb.posterUrl));
                            return reverse ? result : -result;
                        case "date_sortie":
                            long ts1 = DateParser.parseMillis(fa.writer);
                            long ts2 = DateParser.parseMillis(fb.writer);
                            boolean e1 = ts1 == 0;
                            boolean e2 = ts2 == 0;
                            if (!e1 || !e2) {
                                if (!e1 && e2) {
                                    return -1;
                                }
                                if (e1 && !e2) {
                                    return 1;
                                }
                                result = Long.compare(ts1, ts2);
                                return reverse ? result : -result;
                            }
                            return 0;
                        default:
                            return 0;
                    }
                }
                // Mixed item types: compare on the fields both kinds share.
                String name1;
                float note1 = 0;
                long date1 = 0;
                if (itemA instanceof FilmEntity) {
                    FilmEntity fa = (FilmEntity) itemA;
                    name1 = fa.title;
                    note1 = FilmsActivity.parseFloatOrZero(fa.posterUrl);
                    date1 = DateParser.parseMillis(fa.writer);
                } else if (itemA instanceof SerieEntity) {
                    SerieEntity sa = (SerieEntity) itemA;
                    name1 = sa.backdropUrl;
                    note1 = FilmsActivity.parseFloatOrZero(sa.language);
                    date1 = DateParser.parseMillis(sa.tagline);
                } else {
                    // An item of neither type compares as an empty name with note 0 and date 0, so
                    // it counts as undated.
                    name1 = "";
                }
                String name2 = "";
                float note2 = 0;
                long date2 = 0;
                if (itemB instanceof FilmEntity) {
                    FilmEntity fb = (FilmEntity) itemB;
                    name2 = fb.title;
                    note2 = FilmsActivity.parseFloatOrZero(fb.posterUrl);
                    date2 = DateParser.parseMillis(fb.writer);
                } else if (itemB instanceof SerieEntity) {
                    SerieEntity sb = (SerieEntity) itemB;
                    name2 = sb.backdropUrl;
                    note2 = FilmsActivity.parseFloatOrZero(sb.language);
                    date2 = DateParser.parseMillis(sb.tagline);
                }
                switch (key) {
                    case "nom":
                        result = name1.compareToIgnoreCase(name2);
                        return reverse ? result : -result;
                    case "note":
                        result = Float.compare(note1, note2);
                        return reverse ? result : -result;
                    case "date_sortie":
                        // As for same-type pairs, undated items go after dated ones.
                        if ((date1 == 0) != (date2 == 0)) {
                            // Example: a dated film against an undated series returns -1 even when
                            // reverse is true; two undated items reach Long.compare and tie at 0.
                            return date1 == 0 ? 1 : -1;
                        }
                        result = Long.compare(date1, date2);
                        return reverse ? result : -result;
                }
                // An unknown key also makes mixed pairs tie.
                return 0;
        }
    }
}
