/*
 * Holds every view a search result row may need, across several row layouts chosen by viewType.
 * Views missing from the inflated layout come back null from findViewById, so callers must check
 * them. The bound result is tracked through the volatile boundKey and boundId. openResult captures
 * these when a favourites query starts and passes them to FavoriteStatusCallback, and matchesKey
 * compares an id and key against the current binding. The favourite star is shown by setFavorite
 * and hidden by clearFavorite.
 */
package app.epg3;

import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import com.albevo.wavetvplayer.R;
import app.core.FocusZoomController;

public final class SearchResultViewHolder extends RecyclerView.ViewHolder {

    /**
     * Identifies the bound result together with boundId; volatile, so a write is visible to every
     * thread that reads it later.
     */
    public volatile String boundKey;

    public volatile long boundId;

    public final ImageView thumbnail;

    /**
     * Created only for viewType 0, with scale 1.05f and 150L as arguments; null for every other
     * view type.
     */
    public final FocusZoomController focusEffect;

    public final TextView title;

    /**
     * Not final, because for viewType 5 it can be replaced by the programme summary view.
     */
    public TextView description;

    /**
     * Text views of the episode and series result layouts (meta line, episode details and title,
     * network, release date). FocusChangeListener deselects them when focus leaves; none of the
     * search layouts here holds them yet, so they stay null.
     */
    public TextView metaText;

    public TextView episodeDetailsText;

    public TextView episodeTitleText;

    public TextView networkText;

    public TextView releaseDateText;

    public final View focusOverlay;

    public final TextView groupName;

    public final TextView playlistNameText;

    public final TextView typeText;

    public final ImageView favoriteIcon;

    public final ViewGroup genreContainer;

    public final HorizontalScrollView genreScroll;

    public final LinearLayout dateDurationContainer;

    public final TextView dateText;

    public final ImageView calendarIcon;

    public final TextView durationText;

    public final ImageView timeIcon;

    public final LinearLayout actorsContainer;

    public final TextView actorsText;

    public final ImageView peopleIcon;

    public final LinearLayout firstGenreContainer;

    public final TextView genreText;

    public final ImageView genreIcon;

    public final TextView timeText;

    public final ImageView channelLogo;

    public final TextView channelName;

    public final TextView currentProgramTitle;

    public final TextView nextProgramTitle;

    public final TextView liveIndicator;

    public final ProgressBar progressBar;

    /**
     * Looked up only for viewType 4; null for every other type.
     */
    public TextView channelNameText;

    /** Extra detail line; none of the result layouts has one, so it stays null. */
    public TextView extraText;

    public SearchResultViewHolder(View view, int viewType) {
        super(view);
        this.thumbnail = (ImageView) view.findViewById(R.id.ivSearchResultThumbnail);
        this.focusEffect = viewType != 0 ? null : new FocusZoomController(view, view, this.thumbnail, 1.05f, 150L, false);
        this.title = (TextView) view.findViewById(R.id.tvSearchResultTitle);
        this.description = (TextView) view.findViewById(R.id.tvSearchResultDescription);
        this.focusOverlay = view.findViewById(R.id.focusOverlay);
        this.groupName = (TextView) view.findViewById(R.id.tvSearchResultGroup);
        this.playlistNameText = (TextView) view.findViewById(R.id.tvSearchResultPlaylist);
        this.typeText = (TextView) view.findViewById(R.id.tvSearchResultType);
        this.favoriteIcon = (ImageView) view.findViewById(R.id.ivFavoriteIcon);
        this.genreContainer = (ViewGroup) view.findViewById(R.id.oldGenreContainer);
        this.genreScroll = (HorizontalScrollView) view.findViewById(R.id.oldGenreScrollView);
        this.dateDurationContainer = (LinearLayout) view.findViewById(R.id.dateDurationContainer);
        this.dateText = (TextView) view.findViewById(R.id.tvSearchResultDate);
        this.calendarIcon = (ImageView) view.findViewById(R.id.ivCalendarIcon);
        this.durationText = (TextView) view.findViewById(R.id.tvSearchResultDuration);
        this.timeIcon = (ImageView) view.findViewById(R.id.ivTimeIcon);
        this.actorsContainer = (LinearLayout) view.findViewById(R.id.actorsContainer);
        this.actorsText = (TextView) view.findViewById(R.id.tvSearchResultActors);
        this.peopleIcon = (ImageView) view.findViewById(R.id.ivPeopleIcon);
        this.firstGenreContainer = (LinearLayout) view.findViewById(R.id.firstGenreContainer);
        this.genreText = (TextView) view.findViewById(R.id.tvSearchResultFirstGenre);
        this.genreIcon = (ImageView) view.findViewById(R.id.ivGenreIcon);
        this.timeText = (TextView) view.findViewById(R.id.tvSearchResultTime);
        LinearLayout mainInfoContainer = (LinearLayout) view.findViewById(R.id.mainInfoContainer);
        LinearLayout bottomInfoContainer = (LinearLayout) view.findViewById(R.id.bottomInfoContainer);
        this.channelLogo = (ImageView) view.findViewById(R.id.ivChannelLogo);
        this.channelName = (TextView) view.findViewById(R.id.tvChannelName);
        this.currentProgramTitle = (TextView) view.findViewById(R.id.tvCurrentProgramTitle);
        this.nextProgramTitle = (TextView) view.findViewById(R.id.tvNextProgramTitle);
        TextView programSummaryText = (TextView) view.findViewById(R.id.tvCurrentProgramSummary);
        this.liveIndicator = (TextView) view.findViewById(R.id.tvLiveIndicator);
        this.progressBar = (ProgressBar) view.findViewById(R.id.pbCurrentProgramProgress);
        LinearLayout channelTextInfoContainer = (LinearLayout) view.findViewById(R.id.channelTextInfoContainer);
        // For viewType 5 the description points at the programme summary, but only if that layout
        // has one; otherwise the tvSearchResultDescription lookup stays in place.
        if (viewType == 5 && programSummaryText != null) {
            this.description = programSummaryText;
        }
        if (viewType == 4) {
            this.channelNameText = (TextView) view.findViewById(R.id.tvSearchResultChannelName);
        }
    }

    /**
     * A null key never matches, even when boundKey is also null. Example: with boundId 7 and
     * boundKey "abc", only the pair (7, "abc") returns true.
     */
    public final boolean matchesKey(long id, String key) {
        return key != null && id == this.boundId && key.equals(this.boundKey);
    }

    /**
     * Every call makes the icon visible, with a filled star for true and an empty star for false;
     * it does nothing when the layout has no favoriteIcon.
     */
    public final void setFavorite(boolean favorite) {
        ImageView imageView = this.favoriteIcon;
        if (imageView != null) {
            imageView.setImageResource(favorite ? R.drawable.ic_star_filled_yellow : R.drawable.ic_star_empty);
            this.favoriteIcon.setVisibility(View.VISIBLE);
        }
    }

    public final void clearFavorite() {
        ImageView imageView = this.favoriteIcon;
        if (imageView != null) {
            imageView.setVisibility(View.GONE);
        }
    }

    public final void openResult(String contentType, long userId, int contentId, long playlistId) {
        // The binding is read before the query, so the callback gets the key and id in effect at
        // this call rather than whatever the holder is bound to later.
        String boundKeyAtCall = this.boundKey;
        long boundIdAtCall = this.boundId;
        if ("film".equals(contentType)) {
            // The query receives (userId, playlistId, contentId), not the parameter order. The callback kind is 0 for
            // films, 1 for series and 2 for channels.
            FavoritesManager.getOrCreate(this.itemView.getContext()).queryChannelStatus(userId, playlistId, contentId, new FavoriteStatusCallback(this, boundKeyAtCall, boundIdAtCall, 0));
        } else if ("serie".equals(contentType)) {
            FavoritesManager.getOrCreate(this.itemView.getContext()).querySerieStatus(userId, playlistId, contentId, new FavoriteStatusCallback(this, boundKeyAtCall, boundIdAtCall, 1));
        } else if ("channel".equals(contentType)) {
            FavoritesManager.getOrCreate(this.itemView.getContext()).queryMovieStatus(userId, playlistId, contentId, new FavoriteStatusCallback(this, boundKeyAtCall, boundIdAtCall, 2));
        } else {
            // Any other content type, including null, hides the star, because equals on a literal
            // returns false for null.
            clearFavorite();
        }
    }
}
