package app.ui3;

import android.widget.Button;

import app.widgets.PendingAction;

/** Told that a dialog button was pressed, with the action that was waiting on it. */
public interface ButtonClickHandler {
    void onClick(PendingAction action, Button button);
}
