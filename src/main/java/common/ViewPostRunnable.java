package common;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Work posted to a view, chosen by kind. Kind 1 (DialogShowListener kind 0, posted to the list of
 * a shown dialog): once the list is laid out, focus goes to its first row, or to the list itself
 * while it has no row. The tree builds no other kind; another one throws an exception that names
 * it.
 */
public final class ViewPostRunnable implements Runnable {
    public final View view;
    public final int kind;

    public ViewPostRunnable(View view, int kind) {
        this.view = view;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind != 1) {
            throw new IllegalStateException("ViewPostRunnable kind " + kind + " is not built by this tree");
        }
        RecyclerView list = (RecyclerView) view;
        RecyclerView.LayoutManager layoutManager = list.getLayoutManager();
        View firstRow = layoutManager != null ? layoutManager.findViewByPosition(0) : null;
        if (firstRow != null) {
            firstRow.requestFocus();
        } else {
            list.requestFocus();
        }
    }
}
