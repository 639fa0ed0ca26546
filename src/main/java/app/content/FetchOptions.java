/*
 * Mutable holder of request parameters with public fields and no logic; paging, sorting, language
 * and display values are set directly.
 */
package app.content;

/** Набор параметров запроса. */
public final class FetchOptions {
    public int rating;
    public Long seriesId;
    public String language;
    public String title;
    public String posterUrl;
    public String backdropUrl;
    public int page;
    public boolean sortByDate;
    public Long parentId;
    public boolean isFavorite;
    public String overview;
}
