package app.epg3;

/**
 * The logo columns of one chaines_tv row (id, tvgId, epgLogoUrl, logoSourceMode).
 */
public final class MediaItem2 {

    public int id;
    public String tvgId;
    public String epgLogoUrl;
    public String logoSourceMode;
}
