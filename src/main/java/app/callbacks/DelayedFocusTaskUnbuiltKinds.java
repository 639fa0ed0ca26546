// Kind 2 of DelayedFocusTask (target a RecyclerView, holder an app.sports.OptionViewHolder2): built only by
// OptionViewHolder2.moveSelection and by this kind itself, and nothing in src/main/java constructs an OptionViewHolder2
// (its ProgramRowCallbacks and ChoiceItem exist nowhere in the tree; the class stays whole, as recovered, out of the
// build). Set apart as it is, out of the build.
package app.callbacks;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.sports.OptionViewHolder2;

public final class DelayedFocusTaskUnbuiltKinds implements Runnable {
    public final int attempt;
    public final Object holder;
    public final int kind;
    public final int position;
    public final Object target;

    public DelayedFocusTaskUnbuiltKinds(RecyclerView recyclerView, int i, int i2, Object obj, int i3) {
        this.kind = i3;
        this.target = recyclerView;
        this.position = i;
        this.attempt = i2;
        this.holder = obj;
    }

    @Override
    public final void run() {
        int i = this.kind;
        int i3 = this.position;
        boolean z = false;
        int i4 = this.attempt;
        Object obj = this.holder;
        Object obj2 = this.target;
        switch (i) {
            case 2:
                RecyclerView recyclerView2 = (RecyclerView) obj2;
                OptionViewHolder2 optionViewHolder2 = (OptionViewHolder2) obj;
                RecyclerView.ViewHolder viewHolder2 = recyclerView2.findViewHolderForAdapterPosition(i3);
                if (viewHolder2 == null || viewHolder2.itemView == null) {
                    RecyclerView.LayoutManager layoutManager2 = recyclerView2.getLayoutManager();
                    if (layoutManager2 != null) {
                        View child2 = layoutManager2.findViewByPosition(i3);
                        if (child2 != null) {
                            z = child2.requestFocus();
                        }
                    }
                } else {
                    z = viewHolder2.itemView.requestFocus();
                }
                if (!z && i4 < 5) {
                    recyclerView2.postOnAnimation(new DelayedFocusTask(recyclerView2, i3, i4 + 1, optionViewHolder2, 2));
                    return;
                }
                return;
        }
    }
}
