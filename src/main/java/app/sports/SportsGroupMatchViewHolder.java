/*
 * Row holder for a match entry in the sports group list. It passes the adapter and item view to
 * the PreferenceKeys base and keeps the adapter as owner. The logo, channel, title and meta views
 * are looked up once here, so binding can fill them without repeated findViewById calls. The casts
 * need the layout to contain those ids with these view types.
 */
package app.sports;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.albevo.wavetvplayer.R;

public final class SportsGroupMatchViewHolder extends PreferenceKeys {
    public final TextView channelView;
    public final ImageView logoView;
    public final SportsGroupAdapter owner;
    public final TextView titleView;
    public final TextView metaView;

    public SportsGroupMatchViewHolder(SportsGroupAdapter sportsGroupAdapter, View itemView) {
        super(sportsGroupAdapter, itemView);
        this.owner = sportsGroupAdapter;
        View viewFindViewById = itemView.findViewById(R.id.ivSportsMatchLogo);
        this.logoView = (ImageView) viewFindViewById;
        View viewFindViewById2 = itemView.findViewById(R.id.tvSportsMatchChannel);
        this.channelView = (TextView) viewFindViewById2;
        View viewFindViewById3 = itemView.findViewById(R.id.tvSportsMatchTitle);
        this.titleView = (TextView) viewFindViewById3;
        View viewFindViewById4 = itemView.findViewById(R.id.tvSportsMatchMeta);
        this.metaView = (TextView) viewFindViewById4;
    }
}
