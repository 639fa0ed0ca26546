/*
 * Holds KeywordAdapter's clear-all row and sets up its focus look once per view: a focus
 * foreground on the keywordContent child, or the whole row when that child is missing, plus a
 * focus change listener; the adapter reference lets binding read the activity's text size.
 */
package films.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.focus.FocusEffects;

import com.albevo.wavetvplayer.R;

import app.epg3.ViewFocusEffectListener;

/** ViewHolder for the "Clear all" keywords button with custom focus animation. */
public final class KeywordClearViewHolder extends RecyclerView.ViewHolder {

    public final KeywordAdapter adapter;

    public KeywordClearViewHolder(KeywordAdapter adapter, View itemView) {
        super(itemView);
        this.adapter = adapter;
        View animTarget = itemView.findViewById(R.id.keywordContent);
        FocusEffects.applyFocusForeground(itemView, animTarget != null ? animTarget : itemView, 16f);
        itemView.setOnFocusChangeListener(new ViewFocusEffectListener(10));
    }
}
