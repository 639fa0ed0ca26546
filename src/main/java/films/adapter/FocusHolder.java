/*
 * Registers a focus listener and a key listener on the item view at construction, so each holder
 * built here reacts to focus and keys with no further setup; the key listener receives this
 * holder.
 */
package films.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.epg3.ViewFocusEffectListener;
import app.epg3.KeyHandler;

/**
 * Focusable ViewHolder with its own focus and key listeners.
 */
public final class FocusHolder extends RecyclerView.ViewHolder {
    public final FilmAdapter adapter;

    public FocusHolder(FilmAdapter adapter, View itemView) {
        super(itemView);
        this.adapter = adapter;
        itemView.setOnFocusChangeListener(new ViewFocusEffectListener(9));
        itemView.setOnKeyListener(new KeyHandler(this, 10));
    }
}
