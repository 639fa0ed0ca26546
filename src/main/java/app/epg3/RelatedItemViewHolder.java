/*
 * Holds the views of one related item row: a poster, a title and a marker for the current item. A
 * FocusZoomController is built around the row, its poster card and the poster image. The tag,
 * position and selected and current flags start empty or false and are only stored here.
 */
package app.epg3;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wavetvplayer.R;

import app.core.FocusZoomController;

public final class RelatedItemViewHolder extends RecyclerView.ViewHolder {
    public final View currentIndicator;
    /**
     * Null until assigned from outside; the constructor never sets it.
     */
    public String itemTag;
    public final ImageView poster;
    public final FocusZoomController posterAnimator;
    public int position;
    public final TextView title;
    public boolean selected = false;
    public boolean isCurrent = false;

    public RelatedItemViewHolder(View view) {
        super(view);
        this.poster = (ImageView) view.findViewById(R.id.relatedItemPoster);
        this.posterAnimator = new FocusZoomController(view, view.findViewById(R.id.relatedItemPosterCard), this.poster, 1.1f, 180L, false);
        this.title = (TextView) view.findViewById(R.id.relatedItemTitle);
        this.currentIndicator = view.findViewById(R.id.currentItemIndicator);
    }
}
