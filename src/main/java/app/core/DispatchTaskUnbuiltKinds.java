// Kinds of DispatchTask that nothing in this tree builds and that cannot compile here (classes that exist nowhere / private library members / another version of the screen); set apart as they are, out of the build.
package app.core;

import androidx.recyclerview.widget.RecyclerView;

import app.common.media.MediaUtils;

import java.util.function.BooleanSupplier;

/** Action 7 of {@link DispatchTask}, same shape (see /work/cp/s9/w61-7-notes.md). */
public final class DispatchTaskUnbuiltKinds implements Runnable {
    public final int action;
    public final Object primary;
    public final Object secondary;

    public DispatchTaskUnbuiltKinds(Object primary, Object secondary, int action) {
        this.action = action;
        this.primary = primary;
        this.secondary = secondary;
    }

    @Override
    public final void run() {
            switch (this.action) {
                case 7:
                    MediaUtils.restoreScrollPosition((RecyclerView) this.primary, (BooleanSupplier) this.secondary);
                    return;
            }
    }
}
