/*
 * Plain mutable record of user, playlist, title, content id, type and hash.
 */
package app.database.adapters;

public final class ContentRecord {
    public long userId;
    public long playlistId;
    public String title;
    public String contentId;
    public String contentType;
    public String hash;
}
