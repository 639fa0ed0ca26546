/*
 * Click handler for a minute-stepping control: mode 0 calls adapter.stepMinutes(false), and any
 * other mode calls stepMinutes(true).
 */
package app.recording;

import android.view.View;

public final class ToggleClickListener implements View.OnClickListener {
    public final int mode;
    public final androidx.recyclerview.widget.KindStateHolder adapter;

    public ToggleClickListener(androidx.recyclerview.widget.KindStateHolder adapter, int mode) {
        this.mode = mode;
        this.adapter = adapter;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                this.adapter.stepMinutes(false);
                return;
            // Every non-zero mode, not only 1, takes this branch.
            default:
                this.adapter.stepMinutes(true);
                return;
        }
    }
}
