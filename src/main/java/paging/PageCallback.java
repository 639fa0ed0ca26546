package paging;

/**
 * The sort order of a paged films/series query: a sort key of the films screen ("nom", "note",
 * "date_ajout", "date_sortie", "ordre_playlist") and its direction.
 */
public final class PageCallback {
    public final String sortKey;
    public final boolean ascending;

    public PageCallback(String sortKey, boolean ascending) {
        this.sortKey = sortKey;
        this.ascending = ascending;
    }

    /**
     * The ORDER BY terms for rows of the films or series table under alias. titleExpression is
     * the row's display title; customExpression, when not null, is the order of a custom group's
     * entries.
     */
    public String buildOrderBy(String alias, String titleExpression, String customExpression) {
        String direction = ascending ? " ASC" : " DESC";
        String title = titleExpression + " COLLATE NOCASE" + direction;
        String key = sortKey != null ? sortKey : "";
        switch (key) {
            case "note":
                return "CAST(" + alias + ".note AS REAL)" + direction + ", " + title;
            case "date_ajout":
                return alias + ".dateAjout" + direction + ", " + title;
            case "ordre_playlist":
                if (customExpression != null) {
                    return customExpression + direction;
                }
                // The provider's playlist order is held by no column of films/series.
                return title;
            case "date_sortie":
                // dateSortie is free text in several formats; SQL can't order it by date.
                return title;
            default:
                return title;
        }
    }
}
