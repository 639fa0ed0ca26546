/*
 * A mutable holder of per-playlist fields with no behaviour. label starts empty; the set, map and
 * PrivaViaRepository are created fresh for each instance; the other fields start at Java defaults.
 */
package app.content;

import app.privavia.sync.PrivaViaRepository;

import java.util.HashMap;
import java.util.HashSet;

public final class PlaylistState {

    public String value;
    public String label = "";
    public boolean setUpList;
    public long upList;
    public long checkForDuplicates;
    public long stamp;
    public String downloadFilesPaths;
    public int handlerUnregistered;
    public HashSet extra = new HashSet();
    public HashMap postNoticeFAll = new HashMap();
    public PrivaViaRepository resetAll = new PrivaViaRepository();
}
