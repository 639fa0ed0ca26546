/*
 * Holds an id, a nullable boxed parent id and a count as mutable fields.
 */
package app.database.adapters;

public final class IdCountRecord {
    public long id;
    public Long parentId;
    public int count;
}
