/*
 * Holds the views of a clear-favorites row in a RecyclerView list and sets up its behaviour on
 * each bind. The constructor looks up the text and content views once. bind then applies the
 * user's text size and font, and installs click, focus and key listeners; clicks go to the given
 * EpgPlayerListener with code 22.
 */
package app.epg3;

import android.view.View;
import android.widget.TextView;

import com.albevo.wavetvplayer.R;

import app.sports.KeyNavigationListener;
import app.ui.TargetClickDispatcher;
import app.core.AppUtils;
import app.core.NavigatorAppearance;

public final class ClearFavoritesViewHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder {
    public final View clearFavoritesContentView;
    public final TextView clearFavoritesTextView;

    public ClearFavoritesViewHolder(View view) {
        super(view);
        this.clearFavoritesTextView = (TextView) view.findViewById(R.id.clearFavoritesText);
        this.clearFavoritesContentView = view.findViewById(R.id.clearFavoritesContent);
        View contentView = this.clearFavoritesContentView;
        if (contentView != null) {
            // Lets the content child show the row's pressed and focused states, so it highlights
            // together with the focusable item view. findViewById can return null, hence the
            // check.
            contentView.setDuplicateParentStateEnabled(true);
        }
    }

    /**
     * Text size, font and all three listeners are reapplied on each bind. A recycled holder
     * therefore never keeps the previous binder. scaleOnFocus goes to FocusScaleListener.
     */
    public final void bind(EpgPlayerListener entryBinder, boolean scaleOnFocus) {
        View view = this.itemView;
        int textSizeId = AppUtils.getTextSizeId(view.getContext());
        AppUtils.applyTextSizeToViews(textSizeId, view);
        NavigatorAppearance.applyTextStyleFont(this.clearFavoritesTextView);
        this.itemView.setOnClickListener(new TargetClickDispatcher(entryBinder, 22));
        this.itemView.setOnFocusChangeListener(new FocusScaleListener(scaleOnFocus));
        this.itemView.setOnKeyListener(new KeyNavigationListener(2));
    }
}
