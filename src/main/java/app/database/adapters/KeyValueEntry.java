/*
 * Holds a string key and value with a long updatedAt stamp, all mutable.
 */
package app.database.adapters;

public final class KeyValueEntry {
    public String key;

    public String value;

    public long updatedAt;
}
