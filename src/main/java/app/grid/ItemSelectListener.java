/*
 * Notified with the view and item when the user selects one.
 */
package app.grid;

import android.view.View;

import androidx.annotation.NonNull;

public interface ItemSelectListener {
    void onItemSelected(@NonNull View view, @NonNull Object item);
}
