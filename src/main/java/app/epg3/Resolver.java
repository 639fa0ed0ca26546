/*
 * Contract for fetching one page of results for a query, by limit and offset.
 */
package app.epg3;

import app.film.PageResult;

public interface Resolver {
    PageResult resolve(int limit, int offset, String query);
}
