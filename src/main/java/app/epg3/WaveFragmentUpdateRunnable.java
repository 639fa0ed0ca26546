/*
 * Applies the result of a detail lookup for one MediaItem2 to MyWaveFragment. It first drops the
 * result if anything it was requested under has changed, then records a key for the request,
 * caches the image URL, swaps in a replacement item, merges the loaded details into every matching
 * list entry and the shown item, and finally hands the logo URL to the hero title animator.
 */
package app.epg3;

import android.text.TextUtils;

import androidx.media3.exoplayer.analytics.ConcatAndHash;

import app.content.ChannelLoader;
import app.ui.MediaItem2;
import com.albevo.wave_iptv.MyWaveFragment;
import integration.IntegrationStore;

import java.util.ArrayList;
import java.util.Locale;

import app.ui.HeroTitleAnimator;
import app.playlist.SourceBundle;
import app.grid.RowGridOverlay;
import kotlin.collections.unsigned.CommonHelpers;

public final class WaveFragmentUpdateRunnable implements Runnable {
    public final MyWaveFragment fragment;
    public final long requestSeq;
    public final long channelId;
    public final long userId;
    public final long timestamp;
    public final int playlistIndex;
    public final String language;
    public final MediaItem2 item;
    public final SourceBundle result;
    public final Throwable error;
    public final long sourceId;

    public WaveFragmentUpdateRunnable(MyWaveFragment fragment, long requestSeq, long channelId, long userId, long sourceId, long timestamp, int playlistIndex, String language, MediaItem2 item, SourceBundle result, Throwable error) {
        this.fragment = fragment;
        this.requestSeq = requestSeq;
        this.channelId = channelId;
        this.userId = userId;
        this.sourceId = sourceId;
        this.timestamp = timestamp;
        this.playlistIndex = playlistIndex;
        this.language = language;
        this.item = item;
        this.result = result;
        this.error = error;
    }

    @Override
    public final void run() {
        MediaItem2 resolvedItem;
        MyWaveFragment fragment = this.fragment;
        long seq = this.requestSeq;
        // channelId is compared with the fragment's viewGeneration and sourceId with the view
        // model's effective time, so the creator must fill these fields with those values.
        long viewGeneration = this.channelId;
        long activeUserId = this.userId;
        long activeSourceId = this.sourceId;
        long revision = this.timestamp;
        int mode = this.playlistIndex;
        String languageTag = this.language;
        MediaItem2 requestedItem = this.item;
        SourceBundle bundle = this.result;
        Throwable failure = this.error;
        // Drop the result when any of the inputs it was requested with has changed since.
        if (seq != fragment.contentGeneration || !fragment.isAdded() || fragment.getView() == null || viewGeneration != fragment.viewGeneration || activeUserId != fragment.settings.getActiveUserId() || activeSourceId != fragment.viewModel.getEffectiveTime() || revision != IntegrationStore.getRevision(fragment.requireContext(), activeUserId) || mode != fragment.viewModel.sourceMode || !languageTag.equals(Locale.getDefault().toLanguageTag()) || !fragment.isCurrentItem(requestedItem) || !TextUtils.equals(requestedItem.tmdbId, fragment.currentItem.tmdbId)) {
            return;
        }

        // A bundle can carry a different source item; without a bundle the requested item is used
        // as is.
        if (bundle != null) {
            resolvedItem = bundle.source;
        } else {
            resolvedItem = requestedItem;
        }

        ChannelLoader loader;
        if (bundle != null) {
            loader = bundle.loader;
        } else {
            loader = null;
        }

        long userId = this.userId;
        // The key is made from user, source, timestamp, mode, the item's buildKey, its tmdbId and
        // the language tag, with "|" between the parts.
        long channelId = this.sourceId;
        long updateTime = this.timestamp;
        StringBuilder requestKey = CommonHelpers.joinBuilder(userId, channelId, "|");
        ConcatAndHash.appendWrapped(updateTime, "|", "|", requestKey);
        requestKey.append(String.valueOf(mode))
                .append("|")
                .append(resolvedItem.buildKey())
                .append("|");
        // lastLoggedKey holds this key only while the steps below run; it is set back to null
        // before the logo step.
        fragment.lastLoggedKey = CommonHelpers.appendToString(requestKey, resolvedItem.tmdbId, "|", languageTag);
        // Only a successful lookup with details also copies the key to lastLoggedKeyAlt and caches
        // the image URL.
        if (failure == null && loader != null && loader.hasDetails()) {
            fragment.lastLoggedKeyAlt = fragment.lastLoggedKey;
            String cacheKey = MyWaveFragment.buildCacheKey(resolvedItem);
            if (cacheKey != null) {
                String imageUrl = loader.imageUrl;
                synchronized (fragment.posterCacheLock) {
                    // The cache is written under posterCacheLock, and a missing URL is stored as
                    // an empty string so the item still gets an entry.
                    fragment.imageUrlCache.put(cacheKey, imageUrl != null ? imageUrl : "");
                }
            }
        }
        // Identity check: a different source item replaces the requested one in the fragment and,
        // when an overlay exists, in the overlay too.
        if (resolvedItem != requestedItem) {
            fragment.replaceItem(requestedItem, resolvedItem);
            RowGridOverlay movieOverlay = fragment.overlayController;
            if (movieOverlay != null) {
                movieOverlay.replaceItem(requestedItem, resolvedItem);
            }
        }
        // Fragment state is checked again after the replacement, and whether the item is current
        // is now judged by the resolved item rather than the requested one.
        if (fragment.isAdded() && fragment.getView() != null && failure == null && loader != null && loader.hasDetails() && this.requestSeq == fragment.contentGeneration && fragment.isCurrentItem(resolvedItem)) {
            Double ratingBox = loader.rating;
            // A missing rating counts as 0.0. In source mode 2 the item's own positive rating
            // wins: a loader rating of 7.1 with an item rating of 6.5 gives 6.5, while an item
            // rating of 0.0 keeps 7.1.
            double rating = ratingBox != null ? ratingBox.doubleValue() : 0.0d;

            if (fragment.viewModel.sourceMode == 2 && resolvedItem.rating > 0.0d) {
                rating = resolvedItem.rating;
            }

            // Loaded description, release date, poster, image and logo go into a new item that
            // keeps the resolved item's id, title, flags, genres and local fields.
            MediaItem2 enrichedItem = MyWaveFragment.mergeWithFallback(resolvedItem, new MediaItem2(resolvedItem.tmdbId, resolvedItem.title, loader.description, loader.releaseDate, rating, loader.posterUrl, loader.imageUrl, resolvedItem.logoUrl, resolvedItem.trailerUrl, loader.logoUrl, resolvedItem.playable, resolvedItem.watchable, resolvedItem.hero, resolvedItem.type, resolvedItem.genres, resolvedItem.local, resolvedItem.localId, resolvedItem.localPosition));
            ArrayList<MediaItem2> items = fragment.items;
            String itemKey = resolvedItem.buildKey();
            // Every entry with the same buildKey is updated, not only the first, so duplicates
            // stay in step.
            for (int index = 0; index < items.size(); index++) {
                MediaItem2 existing = items.get(index);
                if (itemKey.equals(existing.buildKey())) {
                    items.set(index, MyWaveFragment.mergeItems(existing, enrichedItem, false));
                }
            }
            MediaItem2 currentItem = fragment.currentItem;
            if (currentItem != null && itemKey.equals(currentItem.buildKey())) {
                // The shown item is redrawn only when it has the same key as the resolved item.
                fragment.showItem(MyWaveFragment.mergeItems(fragment.currentItem, enrichedItem, false), false);
            }
        }
        fragment.lastLoggedKey = null;
        if (fragment.heroAnimator != null && fragment.currentItem != null) {
            // The animator's titleKey must equal the user cache key of the current item, so the
            // logo goes only to an animator showing that same title.
            String logoUrl = fragment.buildUserCacheKey(fragment.currentItem);
            String logo = null;
            if (failure == null && loader != null) {
                logo = loader.logoUrl;
            }
            HeroTitleAnimator logoController = fragment.heroAnimator;
            if (logoController != null && !logoController.released && !logoController.hostAttached && TextUtils.equals(logoController.titleKey, logoUrl)) {
                logoController.awaitingLogo = false;
                // An empty or null logo URL becomes null, and awaitingLogo is cleared before
                // loadLogo in both cases.
                logoController.logoUrl = TextUtils.isEmpty(logo) ? null : logo;
                logoController.loadLogo();
            }
        }
    }
}
