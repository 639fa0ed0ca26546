/*
 * Wraps a Button as a Kotlin Function0 whose invoke presses the button programmatically and
 * returns Unit.
 */
package app.callbacks2;

import android.view.View;
import android.widget.Button;

import com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class ClickAction implements Function0 {
    /**
     * Picks the switch branch in invoke; any int is accepted because default covers values past 4.
     */
    public final int kind;
    public final Button view;

    public ClickAction(Button button, int kind) {
        this.kind = kind;
        this.view = button;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        Button button;
        // Every branch, default included, ends the same way: performClick runs the button's click
        // listener as a tap would, so the kind value does not change the outcome.
        switch (this.kind) {
            case 0:
                int flag = CustomGroupManagementActivity.DEFAULT_FLAG;
                button = this.view;
                button.performClick();
                return Unit.INSTANCE;
            case 1:
                int otherFlag = CustomGroupManagementActivity.DEFAULT_FLAG;
                button = this.view;
                button.performClick();
                return Unit.INSTANCE;
            case 2:
                button = this.view;
                button.performClick();
                return Unit.INSTANCE;
            case 3:
                button = this.view;
                button.performClick();
                return Unit.INSTANCE;
            case 4:
                button = this.view;
                button.performClick();
                return Unit.INSTANCE;
            default:
                button = this.view;
                button.performClick();
                return Unit.INSTANCE;
        }
    }
}
