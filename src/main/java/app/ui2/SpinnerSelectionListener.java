/*
 * Selection listener with two modes. Kind 0 forwards each event to an optional wrapped listener
 * and then, for rows other than the first and last, posts a PostedTask on the list. Any other kind
 * posts an IntArgUiActionTask with the position on every selection and ignores onNothingSelected.
 */
package app.ui2;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import app.callbacks.PostedTask;
import app.epg3.IntArgUiActionTask;

public final class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener {
    public final int kind;
    public final Object target;
    public final ListView list;

    public SpinnerSelectionListener(Object target, ListView list, int kind) {
        this.kind = kind;
        this.target = target;
        this.list = list;
    }

    private void clearSelection(AdapterView parent) {
    }

    @Override
    public void onItemSelected(AdapterView parent, View view, int position, long id) {
        switch (this.kind) {
            case 0: {
                AdapterView.OnItemSelectedListener external = (AdapterView.OnItemSelectedListener) this.target;
                if (external != null) {
                    external.onItemSelected(parent, view, position, id);
                }
                int count = parent.getCount();
                // With 10 rows, positions 1 through 8 post and positions 0 and 9 do not; with
                // fewer than three rows nothing is posted.
                if (position < 1 || position >= Math.max(count - 1, 0)) {
                    return;
                }
                // Posting defers the work until after the current selection callback returns.
                this.list.post(new PostedTask(this.list, view, position, 11));
                return;
            }
        }
        // The listener itself is handed to the task together with the list and the position.
        this.list.post(new IntArgUiActionTask(this, this.list, position, 18));
    }

    @Override
    public void onNothingSelected(AdapterView parent) {
        switch (this.kind) {
            case 0: {
                AdapterView.OnItemSelectedListener external = (AdapterView.OnItemSelectedListener) this.target;
                if (external != null) {
                    external.onNothingSelected(parent);
                }
                return;
            }
        }
    }
}
