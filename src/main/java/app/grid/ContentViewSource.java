/*
 * Supplies an optional content view, which may be null.
 */
package app.grid;

import android.view.View;

import androidx.annotation.Nullable;

public interface ContentViewSource {
    @Nullable
    View getContentView();
}
