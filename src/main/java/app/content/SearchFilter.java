/*
 * Mutable search criteria that start with an empty query, active, and no playlist or category.
 */
package app.content;

public final class SearchFilter {
    public Long playlistId;
    public String query = "";
    public String category;
    public boolean active = true;
    public int sortOrder;
}
