/*
 * Holds the views of one sports event row so that binding does not repeat the lookups. The
 * constructor finds each child by id once and builds a TimeBinding for the time and date views. It
 * also builds an AdapterHolder over the row and applies the configured text font to every view in
 * the row.
 */
package app.sports;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wavetvplayer.R;

import app.widget.AdapterHolder;
import app.core.AppUtils;
import app.core.FontApplier;

public final class SportsEventViewHolder extends RecyclerView.ViewHolder {
    public final SportsCenterAdapter adapter;
    public final TextView actionView;
    public final View artworkLayout;
    public final TextView broadcastsView;
    public final ImageView awayLogoView;
    /**
     * The only mutable field; nothing in this class assigns it.
     */
    public SportsEventUi event;
    public final TextView liveBadgeView;
    public final TextView metaView;
    public final ImageView homeLogoView;
    public final View teamLogosLayout;
    public final AdapterHolder artworkLoader;
    public final ImageView thumbView;
    public final TextView titleView;
    public final TimeBinding timeBinding;

    /**
     * The row's optional start-time and date views, with the row they sit in.
     */
    public static final class TimeBinding {
        public final View root;
        public final TextView timeView;
        public final TextView dateView;

        TimeBinding(View root) {
            this.root = root;
            // findViewById returns null for an id absent from the row's layout, so either view may
            // be null.
            this.timeView = (TextView) root.findViewById(R.id.tvSportsEventTime);
            this.dateView = (TextView) root.findViewById(R.id.tvSportsEventDate);
        }
    }

    public SportsEventViewHolder(SportsCenterAdapter adapter, View itemView) {
        super(itemView);
        View view;
        this.adapter = adapter;
        // Each lookup is cast to its expected widget type. A view of another type under that id
        // fails with ClassCastException, while a missing id leaves the field null.
        view = itemView.findViewById(R.id.layoutSportsEventArtwork);

        this.artworkLayout = view;
        view = itemView.findViewById(R.id.ivSportsEventThumb);
        this.thumbView = (ImageView) view;

        view = itemView.findViewById(R.id.layoutSportsEventTeamLogos);

        this.teamLogosLayout = view;
        view = itemView.findViewById(R.id.ivSportsEventHomeLogo);
        this.homeLogoView = (ImageView) view;

        view = itemView.findViewById(R.id.ivSportsEventAwayLogo);
        this.awayLogoView = (ImageView) view;

        view = itemView.findViewById(R.id.tvSportsEventTitle);
        this.titleView = (TextView) view;

        view = itemView.findViewById(R.id.tvSportsEventMeta);
        this.metaView = (TextView) view;

        view = itemView.findViewById(R.id.tvSportsEventBroadcasts);
        this.broadcastsView = (TextView) view;

        view = itemView.findViewById(R.id.tvSportsEventAction);
        this.actionView = (TextView) view;

        view = itemView.findViewById(R.id.tvSportsEventLiveBadge);
        this.liveBadgeView = (TextView) view;

        this.timeBinding = new TimeBinding(itemView);

        this.artworkLoader = new AdapterHolder(itemView);
        // The font is applied once, when the holder is created, so recycled rows keep it without
        // reapplying it on each bind.
        FontApplier.applyFontRecursively(AppUtils.getTextFontId(itemView.getContext()), itemView);
    }
}
