/*
 * Abstract supplier of an integer count, read through count().
 */
package app.epg3;

public abstract class CountSource {
    public abstract int count();
}
