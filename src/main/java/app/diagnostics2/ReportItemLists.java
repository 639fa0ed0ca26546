/*
 * Holds one report entity with its added and deleted item lists. Each field is null until
 * assigned.
 */
package app.diagnostics2;

import com.albevo.wave_iptv.entity.UpdateReportContentEntity;

import java.util.List;

public final class ReportItemLists
{
    public UpdateReportContentEntity entity;
    public List addedItems;
    public List deletedItems;
}
