/*
 * Clears the activity's popupWindow reference and moves focus back to the stored view. Both mode
 * values run the same two steps. It returns Unit to fit Kotlin's Function0.
 */
package app.epg3;

import android.view.View;

import com.albevo.wave_iptv.FilmsActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class FocusRequestAction implements Function0 {
    public final int mode;
    public final FilmsActivity activity;
    public final View view;

    public FocusRequestAction(FilmsActivity activity, View view, int i) {
        this.mode = i;
        this.activity = activity;
        this.view = view;
    }

    @Override
    public final Object invoke() {
        switch (this.mode) {
            case 0:
                // The reference is cleared before focus moves, so the activity no longer holds the
                // closed popup.
                this.activity.popupWindow = null;
                this.view.requestFocus();
                return Unit.INSTANCE;
            default:
                this.activity.popupWindow = null;
                this.view.requestFocus();
                return Unit.INSTANCE;
        }
    }
}
