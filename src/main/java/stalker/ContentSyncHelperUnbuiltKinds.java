// Lines of ContentSyncHelper's insertMissingChannels, insertMissingFilms and insertMissingSeries whose recovered text
// cannot compile here; set apart as they are, out of the build. The three are called by running code (the Stalker
// sync's copy into the temporary group), but these lines read and write members that ChaineTVEntity, FilmEntity and
// SerieEntity have under no name (a row key `rowId`; the channel's catch-up days, archive duration, stream type,
// custom sid, direct source, lock and last-watched time), and that the chaines_tv, films and series tables have no
// column for. So they stand here (only the lines that moved), and ContentSyncHelper copies the fields the entities have.
package stalker;

import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.SerieEntity;

final class ContentSyncHelperUnbuiltKinds {

    /** insertMissingChannels, in the copy of each channel: after {@code copy.sourceId = tempPlaylistId;}. */
    static void channelCopyHead(ChaineTVEntity copy) {
                // Cleared so the copy does not carry the source row's key.
                copy.rowId = null;
    }

    /** insertMissingChannels, in the copy of each channel: between the number/visibility and the sort index. */
    static void channelCopyMiddle(ChaineTVEntity copy, ChaineTVEntity entity) {
                copy.catchupDays = entity.catchupDays;
                copy.archiveDuration = entity.getArchiveDuration();
                copy.streamType = entity.streamType;
                copy.customSid = entity.customSid;
                copy.setDirectSource(entity.getDirectSource());
    }

    /** insertMissingChannels, in the copy of each channel: after {@code copy.hidden = entity.hidden;}. */
    static void channelCopyTail(ChaineTVEntity copy, ChaineTVEntity entity) {
                copy.locked = entity.locked;
                copy.lastWatched = entity.lastWatched;
    }

    /** insertMissingFilms, after the group ids are overwritten. */
    static void filmCopy(FilmEntity copy) {
                copy.rowId = null;
    }

    /** insertMissingSeries, after the group ids are overwritten. */
    static void serieCopy(SerieEntity copy) {
                copy.rowId = null;
    }
}
