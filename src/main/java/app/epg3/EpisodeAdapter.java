/*
 * Renders a season's episodes as cards in a RecyclerView, each showing a title, an optional air
 * date, artwork and watch progress. A full bind goes through bindItem, which calls bindText,
 * bindImage and bindProgress in turn. The payloads "PROGRESS_ONLY", "IMAGE_ONLY", "CONTENT_ONLY"
 * and "CONTENT_AND_IMAGE" let callers refresh only some of those parts. For artwork, bindImage
 * picks the first usable http URL among the episode thumbnail, backdrop, poster and season image,
 * then loadImage builds a layered Glide request with sized URLs and fallbacks. The fields
 * episodes, seasonUrl and detailsHolder are set from outside, and episodes must be set before any
 * bind.
 */
package app.epg3;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import app.callbacks.LongClickDispatcher;
import app.clicks.ActionClickListener;
import app.core.AppUtils;
import app.core.StringUtils;
import app.ratings.FeatureFlags;
import app.ui.SwitchingFocusListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.RequestBuilder;
import com.albevo.wave_iptv.EpisodeEntity;
import com.albevo.wave_iptv.SerieDetailsActivity;
import com.albevo.wave_iptv.entity.EpisodeProgressEntity;
import com.albevo.wavetvplayer.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class EpisodeAdapter extends RecyclerView.Adapter {
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final EpisodeItemListener source;
    /**
     * Raw list of EpisodeEntity values. A null list counts as zero items, and every position-based
     * lookup casts its elements to EpisodeEntity.
     */
    public List episodes;
    public String seasonUrl;
    /**
     * Maps an episodeKey to its EpisodeProgressEntity. A missing key yields null, which
     * bindProgress shows as unwatched with the bar hidden.
     */
    public Map progressMap;
    /**
     * The backdrop and poster URLs are shared by every episode and are passed through extractUrl
     * on each image bind.
     */
    public String backdropUrl;
    public String posterUrl;
    public EpisodeFocusListener focusListener;
    /**
     * While this is null, bindText never shows release dates.
     */
    public SerieDetailsActionHandler detailsHolder;

    public EpisodeAdapter(
            final EpisodeItemListener source,
            final HashMap progressMap,
            final String backdropUrl,
            final String posterUrl
    ) {
        this.source = source;
        this.progressMap = progressMap;
        this.backdropUrl = backdropUrl;
        this.posterUrl = posterUrl;
        // Stable IDs come from getItemId, which hashes episodeKey. Episodes with equal keys, or
        // keys whose hashes collide, share one ID.
        setHasStableIds(true);
    }

    public void setOnEpisodeFocusListener(final EpisodeFocusListener listener) {
        focusListener = listener;
    }

    @Override
    public final int getItemCount() {
        // A null list reports an empty adapter instead of throwing.
        return episodes != null ? episodes.size() : 0;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(
            final ViewGroup parent, final int viewType) {
        View v = androidx.media3.exoplayer.hls
                .InflateAndConcat.inflate(parent, R.layout.item_episode, parent, false);
        return new EpisodeCardViewHolder(v);
    }

    @Override
    public final void onViewRecycled(final RecyclerView.ViewHolder holder) {
        EpisodeCardViewHolder vh = (EpisodeCardViewHolder) holder;
        // The scale is reset here and refreshed from the item's focus in bindItem, so each bind
        // starts from the card's current focus state.
        vh.focusScaler.resetScale();
        super.onViewRecycled(vh);
    }

    @Override
    public final long getItemId(final int position) {
        // An out-of-range position or a null episodeKey answers NO_ID.
        if (episodes != null && position >= 0 && position < episodes.size()) {
            EpisodeEntity episode = (EpisodeEntity) episodes.get(position);
            String key = episode.episodeKey;
            return key != null ? key.hashCode() : RecyclerView.NO_ID;
        }
        return RecyclerView.NO_ID;
    }

    /**
     * Linear scan that returns the first episode whose key equals episodeKey. It returns -1 when
     * the key or the list is null, or when nothing matches.
     */
    public final int indexOfEpisode(final String episodeKey) {
        if (episodes != null && episodeKey != null) {
            for (int i = 0; i < episodes.size(); i++) {
                if (episodeKey.equals(((EpisodeEntity) episodes.get(i)).episodeKey)) {
                    return i;
                }
            }
        }
        return -1;
    }

    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        bindItem((EpisodeCardViewHolder) holder, position);
    }

    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder holder,
                                       final int position, final List payloads) {
        EpisodeCardViewHolder vh = (EpisodeCardViewHolder) holder;
        // An empty payload list means a plain full rebind.
        if (payloads.isEmpty()) {
            bindItem(vh, position);
            return;
        }

        EpisodeEntity episode = (EpisodeEntity) episodes.get(position);
        boolean progressOnly = payloads.contains("PROGRESS_ONLY");
        boolean imageOnly = payloads.contains("IMAGE_ONLY");
        boolean contentOnly = payloads.contains("CONTENT_ONLY");
        boolean contentAndImage = payloads.contains("CONTENT_AND_IMAGE");

        // A pure progress update touches only the badge, the bar and the poster alpha, and skips
        // text and image work.
        if (progressOnly && !imageOnly && !contentOnly && !contentAndImage) {
            bindProgress(vh, (EpisodeProgressEntity) progressMap.get(episode.episodeKey));
            return;
        }

        // Flags combine. For example, payloads ["IMAGE_ONLY", "PROGRESS_ONLY"] run bindImage and
        // then bindProgress, but leave the text as it is.
        if (contentOnly || contentAndImage) {
            bindText(vh, episode);
        }
        if (imageOnly || contentAndImage) {
            bindImage(vh, episode);
        }
        if (progressOnly) {
            bindProgress(vh, (EpisodeProgressEntity) progressMap.get(episode.episodeKey));
        }
        // Any recognised payload has been handled by now, so only unknown payloads fall through.
        if (imageOnly || contentOnly || contentAndImage || progressOnly) {
            return;
        }
        // None of the known payloads: fall back to a full bind
        bindItem(vh, position);
    }

    /**
     * Full bind. The progress bar is hidden and the alpha reset before bindProgress runs, so a
     * recycled holder never keeps the previous episode's bar or dimming when the new episode has
     * no progress.
     */
    public final void bindItem(final EpisodeCardViewHolder holder, final int position) {
        EpisodeEntity episode = (EpisodeEntity) episodes.get(position);

        holder.focusScaler.refresh();
        bindText(holder, episode);
        bindImage(holder, episode);
        holder.progressBar.setVisibility(View.GONE);
        holder.posterView.setAlpha(1.0f);
        bindProgress(holder, (EpisodeProgressEntity) progressMap.get(episode.episodeKey));

        // New listeners are attached on every bind, so clicks and long clicks act on the episode
        // now shown and not on the one the recycled holder last displayed.
        holder.itemView.setOnFocusChangeListener(new SwitchingFocusListener(this, holder, 14));
        holder.itemView.setOnClickListener(new ActionClickListener(this, episode, 16));
        holder.itemView.setOnLongClickListener(new LongClickDispatcher(this, episode, 10));
    }

    /**
     * Sets the title, then the release date only when detailsHolder is set and the shared
     * preference is on. A stored value that is not a boolean raises ClassCastException, which
     * leaves the date off.
     */
    public final void bindText(final EpisodeCardViewHolder holder, final EpisodeEntity episode) {
        TextView titleView = holder.titleView;
        TextView releaseView = holder.releaseDateView;
        titleView.setText(episode.title);

        String releaseDate = "";
        if (detailsHolder != null) {
            Context context = holder.itemView.getContext();
            boolean showReleaseDates = false;
            try {
                showReleaseDates = context.getApplicationContext().getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE)
                        .getBoolean("vod_episode_release_dates_on_cards", false);
            } catch (ClassCastException ignored) {
            }
            if (showReleaseDates) {
                SerieDetailsActivity serieActivity = detailsHolder.activity;
                releaseDate = StringUtils.formatAirDate(
                        holder.itemView.getContext(),
                        serieActivity.getEpisodeStill(episode)
                );
            }
        }
        releaseView.setText(releaseDate);
        // An empty date hides the view so the card doesn't reserve a blank line.
        releaseView.setVisibility(TextUtils.isEmpty(releaseDate) ? View.GONE : View.VISIBLE);

        // Both text views are rescaled from the user's text-size setting, each with its own style
        // argument.
        int scale = AppUtils.getTextSizeId(holder.itemView.getContext());
        AppUtils.applyScaledTextSize(titleView, scale, 3);
        AppUtils.applyScaledTextSize(releaseView, scale, 4);
    }

    public final void bindImage(final EpisodeCardViewHolder holder, final EpisodeEntity episode) {
        String seasonImage = extractUrl(seasonUrl);
        String thumbImage = extractUrl(episode.thumbnail);
        String backdropImage = extractUrl(backdropUrl);
        String posterImage = extractUrl(posterUrl);
        String imageSignature = buildImageSignature(
                seasonImage, thumbImage, backdropImage, posterImage);

        if (!TextUtils.equals(holder.detail, imageSignature)
                || holder.posterView.getDrawable() == null) {
            TextUtils.equals(holder.label, episode.episodeKey);
            holder.label = episode.episodeKey;
            holder.detail = imageSignature;

            ImageView imageView = holder.posterView;

            // Candidates are tried as thumbnail, then backdrop, then poster, then season, and each
            // must start with "http". The lower-ranked images are passed on as fallbacks for
            // loadImage's error chain.
            if (thumbImage != null && !thumbImage.isEmpty() && thumbImage.startsWith("http")) {
                loadImage(imageView, thumbImage, 4, backdropImage, posterImage, seasonImage);
            } else if (backdropImage != null && !backdropImage.isEmpty() && backdropImage.startsWith("http")) {
                loadImage(imageView, backdropImage, 1, null, posterImage, seasonImage);
            } else if (posterImage != null && !posterImage.isEmpty() && posterImage.startsWith("http")) {
                loadImage(imageView, posterImage, 3, null, null, seasonImage);
            } else if (seasonImage != null && !seasonImage.isEmpty() && seasonImage.startsWith("http")) {
                loadImage(imageView, seasonImage, 3, null, null, null);
            } else {
                // With no usable URL, the view shows the static card background.
                imageView.setImageResource(R.drawable.episode_item_background);
            }
        } else {
            // label keeps tracking the current episode even when the existing image is kept.
            holder.label = episode.episodeKey;
        }
    }

    /**
     * Uses the same precedence as bindImage and prefixes the winning source. The same URL used as
     * poster or as backdrop therefore gives different signatures. It returns "empty" when all four
     * are empty.
     */
    private static String buildImageSignature(final String season,
                                              final String thumb,
                                              final String backdrop,
                                              final String poster) {
        if (!TextUtils.isEmpty(thumb)) {
            return "thumb|" + thumb;
        }
        if (!TextUtils.isEmpty(backdrop)) {
            return "backdrop|" + backdrop;
        }
        if (!TextUtils.isEmpty(poster)) {
            return "poster|" + poster;
        }
        if (!TextUtils.isEmpty(season)) {
            return "season|" + season;
        }
        return "empty";
    }

    /**
     * Builds one Glide load for the sized primary URL. Its thumbnail is a chain: a fallback image
     * (which has its own error request) layered over the primary's fit-center request, or only
     * that fit-center request when there is no fallback. Placeholder and error both show the card
     * background.
     */
    public final void loadImage(final ImageView imageView,
                                final String primary,
                                final int typeCode,
                                final String secondary,
                                final String poster,
                                final String season) {
        // No request is started for a finishing or destroyed activity; the background drawable is
        // shown instead.
        if (!isActivityAlive(imageView)) {
            imageView.setImageResource(R.drawable.episode_item_background);
            return;
        }

        int[] size = getResolvedEpisodeImageSize(imageView);
        // FeatureFlags turns the type code and pixel width into a sized URL. An empty answer means
        // the raw primary URL is used.
        String targetUrl = FeatureFlags.getSizedImageUrl(typeCode, size[0], primary);
        if (TextUtils.isEmpty(targetUrl)) {
            targetUrl = primary;
        }

        DownsampleStrategy option = DownsampleStrategy.FIT_CENTER;
        com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .set(DownsampleStrategy.OPTION, option)
                .override(size[0], size[1])
                .priority(Priority.IMMEDIATE)
                .placeholder(R.drawable.episode_item_background)
                .error(R.drawable.episode_item_background);

        String finalTargetUrl = targetUrl;
        RequestBuilder transitionRequest = Glide.with(imageView.getContext())
                .load(finalTargetUrl)
                .apply(
                        new com.bumptech.glide.request.RequestOptions()
                                .optionalFitCenter()
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .override(size[0], size[1])
                                .set(DownsampleStrategy.OPTION, option)
                                .priority(Priority.IMMEDIATE)
                );
        RequestBuilder srcsetTransitionRequest =
                buildSrcsetRequest(imageView, finalTargetUrl, typeCode, size[0], size[1]);
        // When an alternate-density URL exists, it becomes the request and the plain sized request
        // becomes its thumbnail.
        if (srcsetTransitionRequest != null) {
            transitionRequest = srcsetTransitionRequest.thumbnail(transitionRequest);
        }

        // Fallback choice: secondary with type code 1, else poster with 3, else season, still with
        // 3. A candidate is skipped when it is empty or equals the target. For example, a backdrop
        // load has no secondary, so it tries the poster; if the poster is missing it tries the
        // season, and if that equals the target there is no fallback at all.
        int fallbackWidth = size[0];
        int fallbackHeight = size[1];
        String fallbackUrl = secondary;
        int fallbackTypeCode = 1;
        if (TextUtils.isEmpty(fallbackUrl) || TextUtils.equals(targetUrl, fallbackUrl)) {
            fallbackUrl = poster;
            fallbackTypeCode = 3;
        }
        if (TextUtils.isEmpty(fallbackUrl) || TextUtils.equals(targetUrl, fallbackUrl)) {
            fallbackUrl = !TextUtils.isEmpty(season) && !TextUtils.equals(targetUrl, season) ? season : null;
        }

        // The fallback loads its sized URL without fitCenter and, on error, drops to
        // fallbackRequest, the fit-center variant that may carry its own alternate-density layer.
        RequestBuilder fallbackChain = null;
        if (!TextUtils.isEmpty(fallbackUrl)) {
            String fallbackTargetUrl = FeatureFlags.getSizedImageUrl(fallbackTypeCode, fallbackWidth, fallbackUrl);
            if (TextUtils.isEmpty(fallbackTargetUrl)) {
                fallbackTargetUrl = fallbackUrl;
            }

            RequestBuilder fallbackRequest = Glide.with(imageView.getContext())
                    .load(fallbackTargetUrl)
                    .apply(
                            new com.bumptech.glide.request.RequestOptions()
                                    .optionalFitCenter()
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .override(fallbackWidth, fallbackHeight)
                                    .set(DownsampleStrategy.OPTION, option)
                                    .priority(Priority.IMMEDIATE)
                    );
            RequestBuilder fallbackSrcsetRequest =
                    buildSrcsetRequest(
                            imageView, fallbackTargetUrl, fallbackTypeCode, fallbackWidth, fallbackHeight);
            if (fallbackSrcsetRequest != null) {
                fallbackRequest = fallbackSrcsetRequest.thumbnail(fallbackRequest);
            }

            fallbackChain = Glide.with(imageView.getContext())
                    .load(fallbackTargetUrl)
                    .apply(
                            new com.bumptech.glide.request.RequestOptions()
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .override(fallbackWidth, fallbackHeight)
                                    .set(DownsampleStrategy.OPTION, option)
                                    .priority(Priority.IMMEDIATE)
                    )
                    .error(fallbackRequest);
        }

        // This becomes the thumbnail of the main load. The fallback chain shows first, with the
        // primary's fit-center request as its own thumbnail.
        RequestBuilder request = fallbackChain != null ? fallbackChain.thumbnail(transitionRequest) : transitionRequest;

        // The final load goes into the view. PosterRequestListener receives the secondary, poster
        // and season URLs so it can react to the result.
        Glide.with(imageView.getContext())
                .load(finalTargetUrl)
                .apply(options)
                .thumbnail(request)
                .listener(new PosterRequestListener(this, secondary, imageView, poster, season))
                .into(imageView);
    }

    /**
     * Returns null when the URL is empty, isn't resizable, or has no distinct alternate URL.
     * Otherwise it returns a Glide request for the alternate URL at the same override size.
     */
    public static RequestBuilder buildSrcsetRequest(
            final ImageView imageView,
            final String targetUrl,
            final int typeCode,
            final int requestWidth,
            final int requestHeight) {
        if (TextUtils.isEmpty(targetUrl) || !FeatureFlags.isResizableImageUrl(targetUrl)) {
            return null;
        }

        String density2xUrl = FeatureFlags.getAlternateImageUrl(typeCode, requestWidth, targetUrl);
        if (TextUtils.isEmpty(density2xUrl) || TextUtils.equals(density2xUrl, targetUrl)) {
            return null;
        }

        return Glide.with(imageView.getContext())
                .load(density2xUrl)
                .apply(
                        new com.bumptech.glide.request.RequestOptions()
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .override(requestWidth, requestHeight)
                                .set(DownsampleStrategy.OPTION, DownsampleStrategy.FIT_CENTER)
                                .priority(Priority.IMMEDIATE)
                );
    }

    /**
     * Size in pixels: the measured size first, then a positive layout-params size, then the
     * default dp size times the density. For example, an unmeasured view with MATCH_PARENT
     * (negative) params at density 2.0 gives 330 by 200.
     */
    private static int[] getResolvedEpisodeImageSize(final ImageView imageView) {
        int defaultWidth = Math.round(
                EPISODE_CARD_WIDTH_DP
                        * imageView.getContext().getResources().getDisplayMetrics().density
        );
        int defaultHeight = Math.round(
                EPISODE_CARD_HEIGHT_DP
                        * imageView.getContext().getResources().getDisplayMetrics().density
        );
        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        int width = imageView.getWidth();
        if (width <= 0 && layoutParams != null && layoutParams.width > 0) {
            width = layoutParams.width;
        }
        if (width <= 0) {
            width = defaultWidth;
        }
        int height = imageView.getHeight();
        if (height <= 0 && layoutParams != null && layoutParams.height > 0) {
            height = layoutParams.height;
        }
        if (height <= 0) {
            height = defaultHeight;
        }
        return new int[]{width, height};
    }

    /**
     * A null progress means not watched, with the bar hidden and full alpha. An isWatched flag
     * counts as watched. Otherwise, with positive progress and duration, the ratio is compared to
     * the threshold percentage. For example, 5,400,000 of 6,000,000 is 0.9, which is watched at a
     * threshold of 90 but not at 95.
     */
    public static void bindProgress(final EpisodeCardViewHolder holder,
                                    final EpisodeProgressEntity progress) {
        long pos = 0;
        long dur = 0;
        boolean watched = false;

        if (progress != null) {
            pos = progress.getProgress();
            dur = progress.getDuration();
            Context context = holder.itemView.getContext();
            watched = true;
            if (!progress.isWatched()) {
                long entryDuration = progress.getDuration();
                long entryProgress = progress.getProgress();
                if (entryDuration <= 0 || entryProgress <= 0) {
                    watched = progress.isWatched();
                } else if (!((float) entryProgress / entryDuration
                        >= StringUtils.getWatchedThreshold(context) / 100.0f)) {
                    watched = false;
                }
            }
        }

        TextView badge = holder.watchedBadge;
        ProgressBar bar = holder.progressBar;
        // The badge view may be absent. When present, it is shown only if the badge setting is on
        // and the episode counts as watched.
        if (badge != null) {
            badge.setVisibility(StringUtils.isWatchedBadgeEnabled(holder.itemView.getContext())
                    && watched ? View.VISIBLE : View.GONE);
        }

        // The bar needs both a positive position and a positive duration. Duration becomes the
        // bar's max and position its progress.
        if (pos > 0 && dur > 0) {
            bar.setVisibility(View.VISIBLE);
            bar.setMax((int) dur);
            bar.setProgress((int) pos);
        } else {
            bar.setVisibility(View.GONE);
        }

        // Watched cards are dimmed to 70% opacity.
        holder.posterView.setAlpha(watched ? 0.7f : 1.0f);
    }

    /**
     * Rebinds only text on every card through the CONTENT_ONLY payload, so images and progress are
     * not reloaded. Nothing happens when the list is null or empty.
     */
    public final void notifyContentChanged() {
        if (episodes != null && !episodes.isEmpty()) {
            notifyItemRangeChanged(0, episodes.size(), "CONTENT_ONLY");
        }
    }

    /**
     * Walks the ContextWrapper chain to the first Activity. A context with no Activity behind it
     * counts as alive.
     */
    public static boolean isActivityAlive(final ImageView imageView) {
        Context context = imageView.getContext();
        Activity activity = null;
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                activity = (Activity) context;
                break;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return activity == null
                || (!activity.isFinishing() && !activity.isDestroyed());
    }

    public static String extractUrl(final String url) {
        if (url == null) {
            return null;
        }
        String c = url.replace("\\/", "/")
                .replace("[", "")
                .replace("]", "")
                .replace("\"", "")
                .trim();
        if (c.contains(",")) {
            String[] parts = c.split(",");
            for (String p : parts) {
                String t = p != null ? p.trim() : "";
                if (t.startsWith("http://") || t.startsWith("https://")) {
                    return t;
                }
            }
        }
        if (c.startsWith("http://") || c.startsWith("https://")) {
            return c;
        }
        Matcher m = URL_PATTERN.matcher(c);
        if (m.find()) {
            return m.group(1);
        }
        // Returns null when there is no http(s) URL, which bindImage treats the same as a missing
        // image.
        return null;
    }

    /**
     * Default card size in dp, used only while the image view has neither a measured size nor a
     * positive layout size.
     */
    private static final int EPISODE_CARD_WIDTH_DP = 165;
    private static final int EPISODE_CARD_HEIGHT_DP = 100;

    private static final Pattern URL_PATTERN =
            Pattern.compile("(https?://[^\\s,\\]\"]+)");
}
