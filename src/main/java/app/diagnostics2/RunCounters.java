/*
 * Mutable tallies of added, deleted, changed and failed items for a run, plus collected entries.
 */
package app.diagnostics2;

import java.util.ArrayList;

public final class RunCounters
{
    public final ArrayList entries = new ArrayList();
    public int addedCount;
    public int deletedCount;
    public int changedCount;
    public int failedCount;
}
