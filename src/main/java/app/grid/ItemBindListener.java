/*
 * Receives each bound view with its item, index and favorite flag.
 */
package app.grid;

import android.view.View;

import androidx.annotation.NonNull;

public interface ItemBindListener {
    void onItemBound(@NonNull View view, @NonNull Object item, int index, boolean isFavorite);
}
