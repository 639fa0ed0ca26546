/*
 * Holds one keyword row of KeywordAdapter, caching its tvKeyword text view for binding and setting
 * up the focus look once at creation: a focus foreground on the keywordContent child, or the whole
 * row when that child is missing, plus a focus change listener. The adapter reference gives
 * binding access to the activity for text sizing.
 */
package films.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.focus.FocusEffects;

import com.albevo.wavetvplayer.R;

import app.epg3.ViewFocusEffectListener;

/** ViewHolder for an individual keyword pill with custom focus animation. */
public final class KeywordViewHolder extends RecyclerView.ViewHolder {

    public final KeywordAdapter adapter;
    public final TextView keywordText;

    public KeywordViewHolder(KeywordAdapter adapter, View itemView) {
        super(itemView);
        this.adapter = adapter;
        keywordText = itemView.findViewById(R.id.tvKeyword);
        View animTarget = itemView.findViewById(R.id.keywordContent);
        FocusEffects.applyFocusForeground(itemView, animTarget != null ? animTarget : itemView, 16f);
        itemView.setOnFocusChangeListener(new ViewFocusEffectListener(10));
    }
}
