/*
 * Immutable group id and name; the id drives lookups, the name drives matching and pushes.
 */
package app.sync3;

public final class ManagedGroup {
    public final long id;
    public final String name;

    public ManagedGroup(long id, String name) {
        this.id = id;
        this.name = name;
    }
}
