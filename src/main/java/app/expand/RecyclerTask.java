/*
 * Deferred step for FocusHighlighter that is posted to its RecyclerView while a layout pass blocks
 * decoration changes. Kind 0 finishes a removal started by detach and clears the attached flag.
 * Any other kind retries attach().
 */
package app.expand;

import androidx.recyclerview.widget.RecyclerView;

public final class RecyclerTask implements Runnable {
    /**
     * 0 means remove the decoration; any other value means attach.
     */
    public final int kind;
    public final FocusHighlighter owner;

    public RecyclerTask(FocusHighlighter highlighter, int i) {
        this.kind = i;
        this.owner = highlighter;
    }
    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                FocusHighlighter highlighter = owner;
                RecyclerView recyclerView = highlighter.recyclerView;
                // Re-posts itself for as long as isComputingLayout() is true, mirroring the check in detach().
                if (recyclerView.isComputingLayout()) {
                    recyclerView.post(new RecyclerTask(highlighter, 0));
                } else {
                    recyclerView.removeItemDecoration(highlighter);
                    highlighter.attached = false;
                }
                return;
            }
            default: {
                // attach() re-checks released, the adapter and the layout state, so it may post
                // yet another task or do nothing.
                owner.attach();
                return;
            }
        }
    }
}
