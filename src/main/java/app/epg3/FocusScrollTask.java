/*
 * Scrolls a RecyclerView to a position and retries focusing that item once per animation frame
 * until it takes focus or the retries run out. The same instance reposts itself, so its attempt
 * counter persists between frames. The list is set to full alpha in both outcomes.
 */
package app.epg3;

import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.EpgFragment;
import com.albevo.wave_iptv.utils.recyclerview.StickyFocusLinearLayoutManager;

public final class FocusScrollTask implements Runnable
{

    public final Object target;
    public final int position;
    /**
     * Attempt counter: it starts at 0 and is incremented on each failed try, which is why it is
     * not final.
     */
    private int token;

    private final int mode;

    /**
     * The only constructor, and it always selects mode 1.
     */
    public FocusScrollTask(RecyclerView recyclerView, int position) { this.mode = 1;
        this.target = recyclerView;
        this.position = position;
    }

    public final void run()
    {
        switch (this.mode)
        {
            case 1:
            {

                RecyclerView recyclerView = (RecyclerView) this.target;
                RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();

                // Centrage via StickyFocusLinearLayoutManager si disponible,
                // sinon défilement direct vers la position
                if (lm instanceof StickyFocusLinearLayoutManager) {
                    ((StickyFocusLinearLayoutManager) lm).scrollToPositionSticky(recyclerView, position);
                } else {
                    recyclerView.scrollToPosition(position);
                }

                // This is null while the item is not yet laid out, which is the usual reason for a
                // retry.
                RecyclerView.ViewHolder vh = recyclerView.findViewHolderForAdapterPosition(position);

                // The post-increment compares before incrementing, so token values 0 to 7 repost.
                // That gives eight reposts and nine tries in all before the fallback.
                if (vh != null && vh.itemView.requestFocus())
                {
                    // Focus ok → afficher et arrêter les tentatives
                    recyclerView.setAlpha(1f);
                }
                else if (token++ < 8)
                {
                    // Pas encore prêt → réessayer au prochain frame Choreographer (~1 frame)
                    recyclerView.postOnAnimation(this);
                }
                else
                {
                    // Échec après 8 tentatives → afficher sans focus explicite
                    recyclerView.setAlpha(1f);
                    // The fallback focuses the RecyclerView itself rather than the item.
                    recyclerView.requestFocus();
                }

                return;

            }

            default:
            {
            }

        }
    }
}
