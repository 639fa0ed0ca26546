package app.epg3;

import java.util.ArrayList;

/**
 * The EPG assignment catalog's state kept across view recreation. scrollPosition stays -1 when no
 * position was saved.
 */
public final class EpgCatalogSavedState {
    public long userId;
    public long playlistId;
    public ArrayList channels = new ArrayList();
    public ArrayList sourceGroups = new ArrayList();
    public ArrayList epgChannels = new ArrayList();
    public Long sourceFilter;
    public String letter;
    public String loadedLetter;
    public String query;
    public boolean onlyUnassigned;
    public int scrollPosition = -1;

    /**
     * Lists are copied with shared elements, so the saved state does not follow later changes to
     * the catalog's lists.
     */
    public static EpgCatalogSavedState copyOf(EpgCatalogSavedState source) {
        EpgCatalogSavedState copy = new EpgCatalogSavedState();
        copy.userId = source.userId;
        copy.playlistId = source.playlistId;
        copy.channels = source.channels == null ? new ArrayList() : new ArrayList(source.channels);
        copy.sourceGroups = source.sourceGroups == null ? new ArrayList() : new ArrayList(source.sourceGroups);
        copy.epgChannels = source.epgChannels == null ? new ArrayList() : new ArrayList(source.epgChannels);
        copy.sourceFilter = source.sourceFilter;
        copy.letter = source.letter;
        copy.loadedLetter = source.loadedLetter;
        copy.query = source.query;
        copy.onlyUnassigned = source.onlyUnassigned;
        copy.scrollPosition = source.scrollPosition;
        return copy;
    }
}
