/*
 * Holds a raw list of playlists and a transient LinkValidator parent.
 */
package app.sync3;

import java.util.ArrayList;

public final class ItemList {
    public final ArrayList playlists = new ArrayList();
    public transient LinkValidator parent;
}
