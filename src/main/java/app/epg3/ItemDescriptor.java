package app.epg3;

/**
 * Descripteur d'un item : type, textes, poster et identifiants.
 */
public final class ItemDescriptor {
    public int type;
    public String title;
    public String description;
    public String posterUrl;
    public long filmId;
    public long serieId;
    /**
     * Boxed, so unlike the other ids it can be null.
     */
    public Long ownerId;
}
