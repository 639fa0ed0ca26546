/*
 * Single-method interface that turns one raw List of records into another List.
 */
package app.cache2;

import java.util.List;

public interface ListTransform {
    List transform(List records);
}
