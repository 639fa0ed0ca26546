/*
 * Holds integer counts per GroupKey with a changed flag; the map is stored as given and is not
 * copied.
 */
package app.groupmenu;

import java.util.Map;

public final class MapSnapshot {
  public final boolean changed;
  public final Map<GroupKey, Integer> counts;

  public MapSnapshot(Map<GroupKey, Integer> counts, boolean changed) {
    this.changed = changed;
    this.counts = counts;
  }
}
