/*
 * Holds the views of one playlist row. The constructor stores only the item view, so every field
 * starts null until whoever creates the holder assigns it. requestFocusFirst lets callers pass
 * candidate views in priority order.
 */
package app.adapters;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class PlaylistViewHolder extends RecyclerView.ViewHolder {
    public TextView detailText;
    public ImageButton editButton;
    public TextView epgText;

    public TextView expiryText;

    public ImageButton deleteButton;
    public TextView infoText;

    public ImageView iconView;
    public TextView lastUpdatedText;

    public ImageButton moveDownButton;
    public ImageButton moveUpButton;
    public ProgressBar progressBar;

    public TextView countText;

    public ImageButton refreshButton;

    public View selectedView;
    public TextView statusText;
    public TextView titleText;
    public TextView urlText;

    public PlaylistViewHolder(View itemView) {
        super(itemView);
    }

    // Gives focus to the first visible, enabled and focusable view that accepts it
    public static void requestFocusFirst(View... views) {
        // Views are tried in argument order. Null, hidden, disabled and unfocusable entries are
        // skipped, and if none accepts, focus stays where it was. For example, given a hidden edit
        // button and then a shown refresh button, the refresh button gets focus.
        for (final View v : views) {
            if (v != null
                    && v.getVisibility() == View.VISIBLE
                    && v.isEnabled()
                    && v.isFocusable()) {
                // requestFocus can return false, and then the loop moves on to the next candidate.
                if (v.requestFocus()) {
                    break;
                }
            }
        }
    }
}
