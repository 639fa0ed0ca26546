package app.callbacks2;

import android.view.View;

public final class RequestFocusTask implements Runnable {
    public final View view;
    public final int kind;

    public RequestFocusTask(View view, int kind) {
        this.view = view;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 1:
                // SerieDetailsActivity: focus the play button once it is laid out.
                view.requestFocus();
                return;
            default:
                // No caller builds another kind: nothing to do.
                return;
        }
    }
}
