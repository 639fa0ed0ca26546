/*
 * Single-method callback receiving a TaskRunner, a Button and an action string.
 */
package app.ui2;

import android.widget.Button;

import app.jalmevan.TaskRunner;

public interface ButtonActionCallback {
    void onSourceAction(TaskRunner reloadTask, Button selected, String action);
}
