/*
 * Mutable holder of ordered included and excluded key sets and a query string.
 */
package app.epg3;

import java.util.LinkedHashSet;

public final class EpgSourceGroup {
    public final LinkedHashSet includedKeys = new LinkedHashSet();
    public final LinkedHashSet excludedKeys = new LinkedHashSet();
    public String query = "";
}
