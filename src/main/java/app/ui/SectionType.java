/*
 * Kinds of My Wave rows; their declaration order picks each row's title.
 */
package app.ui;

public enum SectionType {
    LAST_ADDED, RECENT_RELEASES, TRENDING, POPULAR, TOP_RATED, UPCOMING;
}
