/*
 * Single-method callback receiving a DispatchRunnable and a Button.
 */
package app.ui2;

import android.widget.Button;

import app.callbacks2.DispatchRunnable;

public interface BackupChoiceCallback {
    void onBackupChoice(DispatchRunnable destinationSelector, Button reportProgress);
}
