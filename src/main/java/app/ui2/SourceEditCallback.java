/*
 * Single-method callback receiving a position, a TaskRunner, a Button and an EditText.
 */
package app.ui2;

import android.widget.Button;
import android.widget.EditText;

import app.jalmevan.TaskRunner;

public interface SourceEditCallback {
    void onSourceEdit(int position, TaskRunner reloadTask, Button selected, EditText nameHint);
}
