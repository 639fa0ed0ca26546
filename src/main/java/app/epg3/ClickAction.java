/*
 * Click listener that runs a stored Kotlin zero-argument function on each click; the index 0
 * branch and every other index invoke the same action, so the index never changes behavior.
 */
package app.epg3;

import android.view.View;

import kotlin.jvm.functions.Function0;

public final class ClickAction implements View.OnClickListener {
    public final int index;
    public final Function0 action;

    public ClickAction(int i, Function0 function0) {
        this.index = i;
        this.action = function0;
    }

    @java.lang.Override
    public final void onClick(android.view.View v) {

        switch (index) {

            case 0:

                action.invoke();
                break;
            default:

                action.invoke();
                break;
        }
    }
}
