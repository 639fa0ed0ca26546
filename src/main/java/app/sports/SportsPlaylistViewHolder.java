/*
 * Row holder for a playlist heading in the sports group list. It hands the adapter and item view
 * to the PreferenceKeys base, keeps the adapter as owner and caches the title, count and chevron
 * views found by id, so binding can set them directly. The casts need the layout to hold those ids
 * with these view types.
 */
package app.sports;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.albevo.wavetvplayer.R;

public final class SportsPlaylistViewHolder extends PreferenceKeys {
    public final ImageView chevronView;
    public final TextView countView;
    public final SportsGroupAdapter owner;
    public final TextView titleView;

    public SportsPlaylistViewHolder(SportsGroupAdapter sportsGroupAdapter, View itemView) {
        super(sportsGroupAdapter, itemView);
        this.owner = sportsGroupAdapter;
        View viewFindViewById = itemView.findViewById(R.id.tvSportsMatchPlaylistTitle);
        this.titleView = (TextView) viewFindViewById;
        View viewFindViewById2 = itemView.findViewById(R.id.tvSportsMatchPlaylistCount);
        this.countView = (TextView) viewFindViewById2;
        View viewFindViewById3 = itemView.findViewById(R.id.ivSportsMatchPlaylistChevron);
        this.chevronView = (ImageView) viewFindViewById3;
    }
}
