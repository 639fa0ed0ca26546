/*
 * Runnable that does one of two jobs, chosen by kind. Kinds 0 and 1 pass a RecyclerView, position,
 * token and completion Runnable to PortalWrap.scrollToPosition, with the attempt count lowered by
 * one. Kind 2 tries to put focus on a program cell in a guide row, then on the row itself. If
 * neither works, it scrolls the grid and reposts a new task one attempt higher, up to a cap, then
 * focuses whatever view it has.
 */
package app.expand;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.EpgFragment;
import com.albevo.wave_iptv.ProgramGuideGridView;
import com.albevo.wavetvplayer.R;

import kotlin.ranges.RangesKt;
import kotlin.text.Regex;

import app.epg3.ViewMode;

public final class EpgFocusTask implements Runnable {

    // Kinds 0 and 1 run one scroll step; kind 2 retries focusing an EPG row.
    public final int kind;

    public final  int position;

    public final  int attempt;

    /**
     * Holds the RecyclerView for kinds 0 and 1, or the EpgFragment for kind 2; target holds the
     * matching Runnable or ProgramGuideGridView, cast back in run().
     */
    public final Object owner;

    public final Object target;

    public final long token;

    public EpgFocusTask(RecyclerView recyclerView, int position, int attempt, long token, Runnable runnable, int kind) {
        this.kind = kind;
        this.owner = recyclerView;
        this.position = position;
        this.attempt = attempt;
        this.token = token;
        this.target = runnable;
    }

    /**
     * Always builds a kind 2 focus retry; attempt is the count that run() compares against 8.
     */
    public EpgFocusTask(EpgFragment EpgFragment, ProgramGuideGridView programGuideGridView, int position, int attempt, long token) {
        this.kind = 2;
        this.owner = EpgFragment;
        this.target = programGuideGridView;
        this.position = position;
        this.attempt = attempt;
        this.token = token;
    }

    @Override
    public final void run() {
        int i = this.kind;
        int i2 = this.attempt;
        Object obj = this.target;
        Object obj2 = this.owner;
        switch (i) {
            case 0:
                RecyclerView recyclerView = (RecyclerView) obj2;
                Runnable runnable = (Runnable) obj;
                PortalWrap.scrollToPosition(recyclerView, this.position, i2 - 1, this.token, runnable);
                return;
            case 1:
                RecyclerView recyclerView2 = (RecyclerView) obj2;
                Runnable runnable2 = (Runnable) obj;
                PortalWrap.scrollToPosition(recyclerView2, this.position, i2 - 1, this.token, runnable2);
                return;
            default:
                Regex regex = EpgFragment.REGEX;
                EpgFragment EpgFragment = (EpgFragment) obj2;
                // Does nothing once the fragment is detached, has no view or has left EPG mode, so
                // a delayed retry never touches a torn-down guide.
                if (EpgFragment.isAdded() && EpgFragment.getView() != null && EpgFragment.viewMode == ViewMode.EPG) {
                    ProgramGuideGridView programGuideGridView = (ProgramGuideGridView) obj;
                    int i3 = this.position;
                    // The row may not be laid out yet; a missing holder, inner row list or adapter
                    // sends control to the retry path below.
                    RecyclerView.ViewHolder holder = programGuideGridView.findViewHolderForAdapterPosition(i3);
                    View view = holder != null ? holder.itemView : null;
                    RecyclerView recyclerView3 = view != null ? (RecyclerView) view.findViewById(R.id.row) : null;
                    long j = this.token;
                    if (view != null && recyclerView3 != null && recyclerView3.getAdapter() != null) {
                        int programIndex;
                        try {
                            // Any failure looking up the program index for this row and token
                            // counts as not found (-1).
                            programIndex = EpgFragment.guideData.getProgramIndexAt(i3, j);
                        } catch (Throwable th) {
                            programIndex = -1;
                        }
                        RecyclerView.Adapter<?> adapter = recyclerView3.getAdapter();
                        int itemCount = adapter != null ? adapter.getItemCount() : 0;
                        // With no known program but a non-empty row, focus falls back to the first
                        // program; e.g. index -1 with 5 items becomes 0, and an index of 9 with 5
                        // items is clamped to 4 below.
                        if (programIndex < 0 && itemCount > 0) {
                            programIndex = 0;
                        }
                        if (programIndex >= 0 && itemCount > 0 && EpgFragment.focusRowItem(recyclerView3, RangesKt.coerceIn(programIndex, 0, itemCount - 1), view, true, null)) {
                            return;
                        }
                        if (EpgFragment.focusRow(view, programGuideGridView)) {
                            return;
                        }
                    }
                    // Attempts below 8 scroll the grid to the row and retry; e.g. attempt 0 posts
                    // attempt 1 after 120 ms, and the 32 ms delay applies only when nextAttempt is
                    // 0.
                    if (i2 < 8) {
                        programGuideGridView.scrollToPosition(i3);
                        int nextAttempt = i2 + 1;
                        EpgFocusTask EpgFocusTask = new EpgFocusTask(EpgFragment, programGuideGridView, i3, nextAttempt, j);
                        programGuideGridView.postDelayed(EpgFocusTask, nextAttempt == 0 ? 32L : 120L);
                        return;
                    }
                    // After the last attempt, focus goes to the row view if it was found,
                    // otherwise to the grid itself.
                    if (view != null) {
                        view.requestFocus();
                        return;
                    } else {
                        programGuideGridView.requestFocus();
                        return;
                    }
                }
                return;
        }
    }
}
