package app.widget;

import android.view.View;

/**
 * Artwork loader of a sports event row, bound to the row's item view.
 */
public final class AdapterHolder {
    public final View itemView;

    public AdapterHolder(View itemView) {
        this.itemView = itemView;
    }
}
