/*
 * Pairs a run entity with its item list; both start null.
 */
package app.diagnostics2;

import com.albevo.wave_iptv.entity.UpdateReportRunEntity;

import java.util.ArrayList;

public final class RunState
{
    public UpdateReportRunEntity run;
    public ArrayList items;
}
