/*
 * Immutable description of one watch-status query; the constructor takes number before length,
 * unlike the field order.
 */
package app.grid;

public final class WatchBadge {

    public final String kind;
    public final long id;
    public final long length;
    public final int number;

    public WatchBadge(String kind, long id, int number, long length) {
        this.kind = kind;
        this.id = id;
        this.length = length;
        this.number = number;
    }
}
