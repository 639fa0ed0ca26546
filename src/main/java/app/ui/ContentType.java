/*
 * Two content kinds, each mapping to a lowercase key: MOVIE gives "movie" and TV gives "tv".
 */
package app.ui;

public enum ContentType {
    MOVIE,
    TV;
    
    public final String getKey() {
        return (this == ContentType.MOVIE) ? "movie" : "tv";
    }
}
