/*
 * Click listener for tab rows. Kind 0 selects the position in a KindStateHolder; any other kind
 * selects a subtitle dialog tab and moves focus onto it.
 */
package app.ui2;

import android.view.View;

import app.subtitle.SubtitleDialogTabs;

/** Switch-based click listener kinds. Each kind captures a target and an index. */
public final class IndexedClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;
    public final int position;
    public IndexedClickListener(Object target, int position, int kind) {
        this.kind = kind;
        this.target = target;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        int i = this.position;
        switch (this.kind) {
            case 0: {
                androidx.recyclerview.widget.KindStateHolder row = (androidx.recyclerview.widget.KindStateHolder) this.target;
                row.selectTab(i);
                return;
            }
        }
        SubtitleDialogTabs tabs = (SubtitleDialogTabs) this.target;
        // focusedRow is reset to -1 before selecting, and then the tab view at the position takes
        // focus, so position must be a valid index into tabViews.
        tabs.focusedRow = -1;
        tabs.selectTab(i, false);
        tabs.tabViews[i].requestFocus();
    }
}
