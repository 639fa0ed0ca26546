/*
 * Holds the title and count text views of one related-season row. They are looked up by id once,
 * so the adapter can bind rows without searching the layout again.
 */
package app.epg3;

import android.view.View;
import android.widget.TextView;

import com.albevo.wavetvplayer.R;

public final class RelatedSeasonViewHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder {
    public final TextView seasonTitle;
    public final TextView seasonCount;

    public RelatedSeasonViewHolder(View view) {
        super(view);
        this.seasonTitle = (TextView) view.findViewById(R.id.playerRelatedSeasonTitle);
        this.seasonCount = (TextView) view.findViewById(R.id.playerRelatedSeasonCount);
    }
}
