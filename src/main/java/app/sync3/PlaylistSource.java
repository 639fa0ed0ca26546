/*
 * Mutable source entry; visible starts true, revision 0, strings null.
 */
package app.sync3;

public final class PlaylistSource {
    public int revision;
    public String name;
    public String url;
    public String sourceId;
    public boolean visible = true;
}
