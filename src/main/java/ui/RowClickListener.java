package ui;

import android.view.View;

/**
 * Click on a row of the My Wave settings. kind 2 runs the row's action.
 */
public final class RowClickListener implements View.OnClickListener {
    public final Object target;
    public final int kind;

    public RowClickListener(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 2:
                ((Runnable) target).run();
                return;
            default:
                // Other kinds: no caller shows their work, so they do nothing.
                return;
        }
    }
}
