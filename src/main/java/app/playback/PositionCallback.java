package app.playback;

import androidx.recyclerview.widget.RecyclerView;

/** Callback personnalisé pour défiler vers une position dans un RecyclerView */
public interface PositionCallback {
    /**
     * If this throws, performScroll falls back to the layout manager.
     */
    void scrollTo(RecyclerView recyclerView, int position);
}
