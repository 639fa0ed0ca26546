/*
 * Pairs a fixed row id with its editable server URL.
 */
package app.adapters;

public final class ServerUrlEntry {
    public final long id;
    public String url;

    public ServerUrlEntry(long id, String url) {
        this.id = id;
        this.url = url;
    }
}
