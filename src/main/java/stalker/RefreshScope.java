package stalker;

/**
 * Which content of a Stalker playlist a manual refresh reloads: films (VOD), series, live channels
 * and the EPG.
 */
public final class RefreshScope {
    public final boolean vod;
    public final boolean series;
    public final boolean live;
    public final boolean epg;

    public RefreshScope(boolean vod, boolean series, boolean live, boolean epg) {
        this.vod = vod;
        this.series = series;
        this.live = live;
        this.epg = epg;
    }

    /** At least one content type is ticked. */
    public boolean hasSelection() {
        return vod || series || live || epg;
    }

    /** A refresh that selects nothing is rejected as invalid. */
    public boolean isValid() {
        return hasSelection();
    }
}
