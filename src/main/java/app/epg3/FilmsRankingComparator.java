/*
 * Orders items in one of three ways, chosen by mode. Mode 1 ranks films by SearchEngine.scoreFilm
 * for a query and content type, then breaks ties by episode count, normalized title and type. Mode
 * 0 reports every pair as equal. Any other mode, including the 2 set by the three-argument
 * constructor, puts items whose TraktSectionBuilder key matches a reference item first and orders
 * the rest with compareByRecency.
 */
package app.epg3;

import com.albevo.wave_iptv.FilmEntity;

import content.ClockState;
import app.ui.ContentType;

import trakt.sync.TraktSectionBuilder;

import app.core.SearchEngine;

import java.io.Serializable;
import java.util.Comparator;

/** Comparator variants: order by map entry value, keyword search score, and key-match-first order for a content type. */
public final class FilmsRankingComparator implements Comparator {

    /**
     * The meaning of primary and secondary depends on mode: the content type and reference item
     * for key-match ordering, or the query and content-type string for search scoring.
     */
    public final int mode;
    public final Object primary;
    public final Object secondary;

    public FilmsRankingComparator(TraktSectionBuilder section,
                          ContentType contentType,
                          Object reference) {
        // This constructor always selects key-match ordering; the section argument is not stored.
        this.mode = 2;
        this.primary   = contentType;
        this.secondary = reference;
    }

    public FilmsRankingComparator(Object owner, Serializable extra, int mode) {
        this.mode      = mode;
        this.primary   = owner;
        this.secondary = extra;
    }

    @Override
    public int compare(Object x, Object y) {
        switch (mode) {

            case 0 -> {
                return 0; // kinds nothing builds
            }

            default -> {
                // items whose key equals the reference item's key come first, the rest by compareByRecency
                ContentType ct = (ContentType) primary;
                ClockState nowX = TraktSectionBuilder.toKey(ct, x);
                // The reference key is derived separately for each side, but sxX and sxY both come
                // from the same secondary.
                ClockState sxX = TraktSectionBuilder.toKey(ct, secondary);
                // Both playlistId and contentId must match. A null key on either side never matches.
                boolean isCurrentX = nowX != null && sxX != null &&
                        nowX.playlistId == sxX.playlistId &&
                        nowX.contentId == sxX.contentId;

                ClockState nowY = TraktSectionBuilder.toKey(ct, y);
                ClockState sxY = TraktSectionBuilder.toKey(ct, secondary);
                boolean isCurrentY = nowY != null && sxY != null &&
                        nowY.playlistId == sxY.playlistId &&
                        nowY.contentId == sxY.contentId;

                // When both or neither match, recency decides; otherwise the matching item sorts
                // first, e.g. if only y matches, 1 is returned and y precedes x.
                if (isCurrentX == isCurrentY) {
                    return TraktSectionBuilder.compareByRecency(ct, x, y);
                }
                return isCurrentX ? -1 : 1;
            }

            case 1 -> {
                // keyword search scoring
                String query    = (String) primary;
                String contentT = (String) secondary;
                FilmEntity fX  = (FilmEntity) x;
                FilmEntity fY  = (FilmEntity) y;

                int scoreX = SearchEngine.scoreFilm(fX, query, contentT);
                int scoreY = SearchEngine.scoreFilm(fY, query, contentT);

                // The arguments are swapped so that higher scores come first: scores 8 for x and 5
                // for y give Integer.compare(5, 8) = -1, placing x first.
                int byScore = Integer.compare(scoreY, scoreX);
                if (byScore != 0) return byScore;

                // A null film counts as 0 episodes, an empty title and an empty type, so these
                // tie-break steps don't dereference it.
                long seasonsX = fX != null ? fX.episodeCount : 0L;
                long seasonsY = fY != null ? fY.episodeCount : 0L;
                // On equal scores, the film with more episodes comes first.
                int bySeasons = Long.compare(seasonsY, seasonsX);
                if (bySeasons != 0) return bySeasons;

                String titleX = SearchEngine.normalize(fX != null ? fX.title : "");
                String titleY = SearchEngine.normalize(fY != null ? fY.title : "");
                // Titles are compared after SearchEngine.normalize in ascending String order; the
                // String.valueOf text of type breaks the last tie.
                int byTitle = titleX.compareTo(titleY);
                if (byTitle != 0) return byTitle;

                String typeX = fX != null ? String.valueOf(fX.type) : "";
                String typeY = fY != null ? String.valueOf(fY.type) : "";
                return typeX.compareTo(typeY);
            }
        }
    }
}
