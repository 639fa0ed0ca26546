/*
 * Holds the views of one poster card and updates them for focus, favorite and watched badges,
 * search matches and the timeline. boundId and bindGeneration identify the current bind:
 * bindWatchBadges bumps the generation and hands both to BadgeCallback objects, which drop answers
 * from older binds. Selection is shown either through a FocusZoomController, when the holder was
 * built with focus mode 1, or through direct scale animations of the poster, backdrop and logo.
 */
package app.grid;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.core.FocusZoomController;
import app.epg3.FavoritesManager;
import app.ui.ContentType;
import app.ui.MediaItem2;

import com.albevo.wavetvplayer.R;

import java.util.ArrayList;
import java.util.function.Consumer;

public final class PosterViewHolder extends RecyclerView.ViewHolder {

    public final ImageView posterView;
    public final ImageView backdropView;
    public final ImageView logoView;
    public final ImageView watchedView;
    public final ImageView favoriteView;
    public final View focusOverlay;
    public final View artworkContainer;
    public final View timelineContainer;
    public final TextView titleView;
    public final TextView subtitleView;
    public final TextView metaView;
    public final TextView timelineStartView;
    public final TextView timelineEndView;
    public final ProgressBar timelineProgress;
    public final TextView ratingView;
    public final View ratingContainer;
    public final TextView badgeView;
    public final FocusZoomController focusAnimator;
    public View searchOverlay;
    public String searchQuery;
    public final CardAdapter adapter;
    /**
     * Key of the item currently bound; badge callbacks and group label tasks compare against it to
     * reject late results.
     */
    public String boundId = "";
    /**
     * Incremented on each badge query round; a callback carrying another generation is stale.
     */
    public int bindGeneration = 0;

    public PosterViewHolder(CardAdapter adapter, View itemView, int focusMode) {
        super(itemView);
        this.adapter = adapter;
        this.posterView = itemView.findViewById(R.id.ivRowGridPoster);
        // Only focus mode 1 gets a controller; in any other mode it is null and setSelectedState
        // scales the views itself.
        this.focusAnimator = focusMode == 1 ? new FocusZoomController(itemView, itemView, this.posterView, 1.025f, 100L, false) : null;
        this.backdropView = itemView.findViewById(R.id.ivRowGridBackdrop);
        this.logoView = itemView.findViewById(R.id.ivRowGridLogo);
        this.watchedView = itemView.findViewById(R.id.ivRowGridWatched);
        this.favoriteView = itemView.findViewById(R.id.ivRowGridFavorite);
        this.focusOverlay = itemView.findViewById(R.id.vRowGridFocusOverlay);
        this.artworkContainer = itemView.findViewById(R.id.rowGridChannelArtworkContainer);
        this.timelineContainer = itemView.findViewById(R.id.rowGridTimelineContainer);
        this.titleView = itemView.findViewById(R.id.tvRowGridTitle);
        this.subtitleView = itemView.findViewById(R.id.tvRowGridSubtitle);
        this.metaView = itemView.findViewById(R.id.tvRowGridMeta);
        this.timelineStartView = itemView.findViewById(R.id.tvRowGridTimelineStart);
        this.timelineEndView = itemView.findViewById(R.id.tvRowGridTimelineEnd);
        this.timelineProgress = itemView.findViewById(R.id.pbRowGridTimeline);
        this.ratingView = itemView.findViewById(R.id.tvRowGridRating);
        this.ratingContainer = itemView.findViewById(R.id.rowGridRatingContainer);
        this.badgeView = itemView.findViewById(R.id.tvRowGridBadge);
    }

    public static void animateScale(View target, float scale, long duration) {
        if (target == null) {
            return;
        }
        // A view already within 0.001 of the target on both axes is not animated again, but any
        // running animation is still cancelled so it stops where it is.
        if (Math.abs(target.getScaleX() - scale) < 1.0E-3f && Math.abs(target.getScaleY() - scale) < 1.0E-3f) {
            target.animate().cancel();
            return;
        }
        target.animate().cancel();
        target.animate().scaleX(scale).scaleY(scale).setDuration(duration).setInterpolator(CardAdapter.INTERPOLATOR).start();
    }

    public final void setSelectedState(boolean selected, boolean animate) {
        // 8 and 0 are View.GONE and View.VISIBLE; the focus overlay is shown only while selected.
        int viewVisibility = 8;
        boolean isCover = this.adapter.viewMode == 4;
        this.itemView.setSelected(selected);
        if (this.titleView != null) {
            this.titleView.setSelected(selected);
        }
        if (this.focusOverlay != null) {
            View view = this.focusOverlay;
            if (selected) {
                viewVisibility = 0;
            }
            view.setVisibility(viewVisibility);
        }
        if (this.focusAnimator != null) {
            if (animate) {
                this.focusAnimator.updateFocus(selected, true);
            } else {
                this.focusAnimator.refresh();
            }
        } else {
            boolean covers = isCover;
            // View mode 4 zooms poster and logo to 1.05 when selected, other modes to 1.025; the
            // backdrop grows only to 1.015. Selecting takes 100 ms, deselecting 80 ms.
            float targetScale = selected ? (covers ? 1.05f : 1.025f) : 1.0f;
            long duration = selected ? 100L : 80L;
            animateScale(this.posterView, targetScale, duration);
            animateScale(this.backdropView, selected ? 1.015f : 1.0f, duration);
            animateScale(this.logoView, targetScale, duration);
        }
    }

    public final void updateFavoriteAndWatched(boolean isFavorite, boolean isVod) {
        ImageView fav = this.favoriteView;
        if (fav != null) {
            fav.setVisibility(isFavorite ? View.VISIBLE : View.GONE);
            if (isFavorite) {
                fav.setImageResource(R.drawable.ic_star_filled_yellow);
            }
        }
        ImageView wm = this.watchedView;
        if (wm != null) {
            // The watched icon shows only for VOD items that are not favorites.
            wm.setVisibility((isFavorite || !isVod) ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Builds the status queries for an item and shows a favorite badge from their combined
     * answers. A cached answer in extras is shown at once; otherwise the badge is cleared first
     * when resetOldBadge is set, and the queries then update it through BadgeCallback. Without a
     * favorite view nothing is queried.
     */
    public final void bindWatchBadges(Object item, boolean isVod, Object snapshot, boolean resetOldBadge) {
        if (this.favoriteView == null) {
            return;
        }
        ArrayList<WatchBadge> badges = null;
        if (snapshot instanceof MediaItem2) {
            MediaItem2 snapshotVod = (MediaItem2) snapshot;
            long primaryId = snapshotVod.localPosition;
            badges = new ArrayList<>();
            // Each genre may yield a record; null records are skipped.
            for (Object category : snapshotVod.genres) {
                WatchBadge badge = this.adapter.createRecord(item, category);
                if (badge != null) {
                    badges.add(badge);
                }
            }
            // Fallback when no genre produced a record: a local item with positive localId and a
            // localPosition between 1 and Integer.MAX_VALUE, so the int cast below cannot
            // overflow. Example: a MOVIE with localPosition 5 and localId 42 gives kind "film",
            // number 5, length 42; other content types add nothing.
            if (badges.isEmpty()
                    && snapshotVod.local
                    && snapshotVod.localId > 0L
                    && primaryId > 0L
                    && primaryId <= Integer.MAX_VALUE) {
                long streamId = this.adapter.resolveId(item, null);
                int episodeNumber = (int) primaryId;
                if (snapshotVod.type == ContentType.MOVIE) {
                    badges.add(new WatchBadge("film", streamId, episodeNumber, snapshotVod.localId));
                } else if (snapshotVod.type == ContentType.TV) {
                    badges.add(new WatchBadge("serie", streamId, episodeNumber, snapshotVod.localId));
                }
            }
        } else {
            WatchBadge badge = this.adapter.createRecord(item, snapshot);
            badges = new ArrayList<>();
            if (badge != null) {
                badges.add(badge);
            }
        }
        // With no queries the old badge is cleared only on request and nothing is cached.
        if (badges.isEmpty()) {
            if (resetOldBadge) {
                updateFavoriteAndWatched(false, isVod);
            }
            return;
        }
        String newKey = this.boundId;
        Boolean cachedResult = (Boolean) this.adapter.extras.get(newKey);
        if (cachedResult != null) {
            updateFavoriteAndWatched(cachedResult, isVod);
        } else if (resetOldBadge) {
            updateFavoriteAndWatched(false, isVod);
        }
        // Bumping the generation before querying invalidates callbacks from any earlier round
        // still outstanding.
        int generation = ++this.bindGeneration;
        boolean[] result = new boolean[]{false};
        // Every callback of this round shares these arrays; pending starts at the number of
        // queries.
        int[] pending = new int[]{badges.size()};
        FavoritesManager favoritesManager = FavoritesManager.getOrCreate(this.adapter.context);
        for (WatchBadge badge : badges) {
            Consumer<Boolean> callback = new BadgeCallback(this, newKey, generation, result, isVod, pending);
            switch (badge.kind) {
                case "film":
                    favoritesManager.queryChannelStatus(badge.id, badge.length, badge.number, callback);
                    break;
                case "serie":
                    favoritesManager.querySerieStatus(badge.id, badge.length, badge.number, callback);
                    break;
                default:
                    // Unknown kinds count as an immediate false answer, so the pending counter
                    // still reaches zero.
                    callback.accept(Boolean.FALSE);
                    break;
            }
        }
    }

    public final void updateSearchOverlay() {
        // The overlay follows the adapter's current query: it is inflated once, the first time
        // this holder's searchQuery matches, and afterwards only toggled. Without an image
        // container nothing is inflated.
        boolean isMatching = this.searchQuery != null && this.searchQuery.equals(this.adapter.query);
        if (isMatching && this.searchOverlay == null) {
            ViewGroup container = this.itemView.findViewById(R.id.rowGridImageContainer);
            if (container != null) {
                this.searchOverlay = this.adapter.inflater.inflate(R.layout.view_my_wave_search_overlay, container, false);
                container.addView(this.searchOverlay);
            }
        }
        if (this.searchOverlay != null) {
            this.searchOverlay.setVisibility(isMatching ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Hides the timeline and resets its texts and progress; each of these views may be absent from
     * the layout.
     */
    public final void clearTimeline() {
        if (this.timelineContainer != null) {
            this.timelineContainer.setVisibility(View.GONE);
        }
        if (this.timelineStartView != null) {
            this.timelineStartView.setText("");
        }
        if (this.timelineEndView != null) {
            this.timelineEndView.setText("");
        }
        if (this.timelineProgress != null) {
            this.timelineProgress.setProgress(0);
        }
    }
}
