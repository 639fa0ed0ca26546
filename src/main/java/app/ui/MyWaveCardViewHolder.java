/*
 * Binds one poster card in a horizontal rail that sits inside a vertical list of sections, and
 * holds static helpers for moving focus between and within those rails by remote keys. Key
 * throttling and the navigation generation counter are static, so they are shared by every card. A
 * focus move bumps the generation; later scroll-and-focus attempts carry the generation they
 * captured and give up once it no longer matches. Binding fills the text, badges and progress, and
 * starts a Glide poster load only when the image inputs change.
 */
package app.ui;

import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.albevo.wave_iptv.utils.StickyLinearLayoutManager;
import com.albevo.wavetvplayer.R;

import java.util.ArrayList;
import java.util.Locale;

import app.epg3.MyWaveCallbacks;

import com.bumptech.glide.request.RequestOptions;

import app.core.FocusZoomController;
import app.core.TopCropTransformation;

public final class MyWaveCardViewHolder extends RecyclerView.ViewHolder {
  /**
   * One interpolator shared by every smooth scroll these cards start.
   */
  public static final DecelerateInterpolator interpolator = new DecelerateInterpolator();
  /**
   * Uptime in milliseconds before which shouldAcceptKey drops every key.
   */
  public static long nextKeyAllowedTime = 0L;
  /**
   * Raised on each section move; scroll-and-focus work captured with an older value is abandoned
   * in findPositionByKey.
   */
  public static long navigationGeneration = 0L;
  public static long lastKeyEventTime = 0L;
  public static int lastRepeatCount = 0;

  public final ImageView posterView;
  public final FocusZoomController hoverAnimator;
  public final TextView titleView;
  public final TextView ratingView;
  public final View ratingRow;
  public final TextView episodeLabel;
  public final ProgressBar progressBar;
  public final TextView unavailableView;
  public final View searchOverlay;
  /**
   * Last image binding string built in bind; a load is started only when the new string differs.
   */
  public String boundKey;
  public MediaItem2 item;
  public CardAdapter adapter;

  public MyWaveCardViewHolder(View v) {
    super(v);
    posterView = v.findViewById(R.id.ivMyWaveCardPoster);
    hoverAnimator = new FocusZoomController(v, v, posterView, 1.1f, 200L, false);
    titleView = v.findViewById(R.id.tvMyWaveCardTitle);
    ratingView = v.findViewById(R.id.tvMyWaveCardRating);
    ratingRow = v.findViewById(R.id.myWaveCardRatingRow);
    episodeLabel = v.findViewById(R.id.tvMyWaveCardEpisodeLabel);
    progressBar = v.findViewById(R.id.progressMyWaveCardPlayback);
    unavailableView = v.findViewById(R.id.tvMyWaveUnavailable);
    searchOverlay = v.findViewById(R.id.myWaveCardSearchOverlay);
  }

  /**
   * Returns true when the move is consumed, even if focus stays put (layout in progress, or
   * already on the last section), and false to let default focus handling run. The child rail is
   * the card's direct RecyclerView parent; the section rail is the nearest RecyclerView above it.
   * Example: a card in section 2 with delta -1 targets section 1, and with delta 1 in a list of 3
   * sections it targets 3, which is past the end and so is consumed.
   */
  public static boolean moveFocus(View current, int delta, MyWaveCallbacks syncControllerSourceHint) {
    RecyclerView childRail = current.getParent() instanceof RecyclerView
        ? (RecyclerView) current.getParent() : null;
    if (childRail == null) return false;
    if (childRail.isComputingLayout()) return true;
    RecyclerView sectionRail = null;
    ViewParent parent = childRail.getParent();
    while (parent != null) {
      if (parent instanceof RecyclerView) {
        sectionRail = (RecyclerView) parent;
        break;
      }
      parent = parent.getParent();
    }
    if (sectionRail == null || sectionRail.getAdapter() == null) return false;
    if (sectionRail.isComputingLayout()) return true;
    View childRailView = sectionRail.findContainingItemView(childRail);
    if (childRailView == null) return false;
    int currentSectionPos = ((RecyclerView.LayoutParams) childRailView.getLayoutParams()).getAbsoluteAdapterPosition();
    if (currentSectionPos == RecyclerView.NO_POSITION) return false;
    int nextSectionPos = currentSectionPos + delta;
    // Moving above the first section goes to the source's focus target when the hero is hidden or
    // collapsed, else to the hero watch button if it can take focus.
    if (nextSectionPos < 0) {
      if (syncControllerSourceHint != null
          && (!syncControllerSourceHint.owner.features.showHero
              || syncControllerSourceHint.owner.features.heroCollapsed)) {
        View sourceFocusTarget = syncControllerSourceHint.owner.findFocusTarget();
        if (sourceFocusTarget != null) {
          sourceFocusTarget.requestFocus();
          return true;
        }
      }
      View root = current.getRootView();
      if (root == null) return false;
      View playButton = root.findViewById(R.id.btnMyWaveHeroWatch);
      if (playButton != null && playButton.isFocusable()) {
        playButton.requestFocus();
        return true;
      }
      return false;
    }
    if (nextSectionPos >= sectionRail.getAdapter().getItemCount()) return true;
    // Bumped before the section scroll so that any pending card-level scroll-and-focus for the old
    // section stops.
    navigationGeneration++;
    if (sectionRail.getAdapter() instanceof MyWaveSectionAdapter) {
      MyWaveSectionAdapter sectionAdapter = (MyWaveSectionAdapter) sectionRail.getAdapter();
      sectionAdapter.restoreScrollPosition(sectionRail, nextSectionPos);
    }
    return true;
  }

  /**
   * Drops the pending focus request of the section adapter around this card's rail. Does nothing
   * when the card is not inside a MyWaveSectionAdapter list.
   */
  public static void refreshParentAdapter(View currentCard) {
    RecyclerView childRail = currentCard.getParent() instanceof RecyclerView
        ? (RecyclerView) currentCard.getParent() : null;
    // Same nearest-RecyclerView walk as moveFocus, but it tolerates a card with no rail parent.
    RecyclerView sectionRail = null;
    if (childRail != null) {
      ViewParent parent = childRail.getParent();
      while (parent != null) {
        if (parent instanceof RecyclerView) {
          sectionRail = (RecyclerView) parent;
          break;
        }
        parent = parent.getParent();
      }
    }
    // The section adapter's pending scroll-and-focus request (its binder) is dropped: the user's key
    // or click on this card takes over from it.
    if (sectionRail != null
        && sectionRail.getAdapter() instanceof MyWaveSectionAdapter) {
      ((MyWaveSectionAdapter) sectionRail.getAdapter()).binder.reset();
    }
  }

  public static View findViewForKey(RecyclerView recycler, int position, String key) {
    // Adapter positions are unreliable during layout or with pending updates, so null is returned
    // then. The key check rejects a recycled holder that now shows another item at that position.
    if (position == RecyclerView.NO_POSITION || recycler.isComputingLayout() || recycler.hasPendingAdapterUpdates()) return null;
    RecyclerView.ViewHolder holder =
        recycler.findViewHolderForAdapterPosition(position);
    if (holder instanceof MyWaveCardViewHolder
        && ((MyWaveCardViewHolder) holder).item != null
        && key.equals(((MyWaveCardViewHolder) holder).item.buildKey())) {
      return holder.itemView;
    }
    return null;
  }

  // Returns true when the key event should be dropped to throttle navigation.
  public static boolean shouldAcceptKey(KeyEvent event) {
    // Events with no timestamp fall back to the current uptime.
    long now = event.getEventTime();
    if (now <= 0L) now = SystemClock.uptimeMillis();
    if (now < nextKeyAllowedTime) return true;
    int repeatCount = event.getRepeatCount();
    // Held keys pass at most every 70 ms, and a fresh press needs 85 ms since the last accepted
    // key. Example: a press accepted at 1000 sets the gate to 1085, so a key at 1050 is dropped
    // and one at 1090 passes.
    long minInterval = repeatCount > 0 ? 70L : 85L;
    // A repeat whose count does not rise above the last accepted count is dropped. A new press has
    // count 0, so this check does not apply to it.
    if (repeatCount > 0 && (repeatCount <= lastRepeatCount || repeatCount - lastRepeatCount < 1)) {
      return true;
    }
    if (lastKeyEventTime != 0L && now - lastKeyEventTime < minInterval) return true;
    lastKeyEventTime = now;
    lastRepeatCount = repeatCount;
    nextKeyAllowedTime = now + minInterval;
    return false;
  }

  /**
   * Returns the first index whose key matches, or NO_POSITION when the captured generation is
   * stale, a view is detached or hidden, focus has left the recycler's subtree, the adapter was
   * swapped, or the sort changed. When keys repeat, the lowest index wins.
   */
  public static int findPositionByKey(View currentView, RecyclerView recycler, CardAdapter cardAdapter,
                               SectionId expectedSort, String targetKey, long captturedseed) {
    if (captturedseed != navigationGeneration) return RecyclerView.NO_POSITION;
    if (!currentView.isAttachedToWindow() || !recycler.isAttachedToWindow() || !recycler.isShown()) return RecyclerView.NO_POSITION;
    View rootView = currentView.getRootView();
    if (rootView == null) return RecyclerView.NO_POSITION;
    View currentFocused = rootView.findFocus();
    // No focus at all, or focus on the recycler itself, still counts as being inside the recycler.
    if (currentFocused != null && currentFocused != recycler) {
      boolean isInRecyclerSubtree = false;
      ViewParent parent = currentFocused.getParent();
      while (parent instanceof View) {
        if (parent == recycler) {
          isInRecyclerSubtree = true;
          break;
        }
        parent = parent.getParent();
      }
      if (!isInRecyclerSubtree) return RecyclerView.NO_POSITION;
    }
    if (recycler.getAdapter() != cardAdapter) return RecyclerView.NO_POSITION;
    SectionId activeSort = cardAdapter.sort;
    ArrayList<MediaItem2> items = cardAdapter.items;
    if (!expectedSort.equals(activeSort)) return RecyclerView.NO_POSITION;
    for (int i = 0; i < items.size(); i++) {
      if (targetKey.equals(items.get(i).buildKey())) return i;
    }
    return RecyclerView.NO_POSITION;
  }

  /**
   * Blank input or a parse failure gives null. An http or https URL without a host is also
   * rejected, while URLs with other schemes or no scheme come back trimmed, such as "  /img/a.png
   * " becoming "/img/a.png".
   */
  public static String sanitizeUrl(String url) {
    if (TextUtils.isEmpty(url)) return null;
    String trimmed = url.trim();
    if (trimmed.isEmpty()) return null;
    try {
      Uri uri = Uri.parse(trimmed);
      String scheme = uri.getScheme();
      if (!TextUtils.isEmpty(scheme)
          && ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
          && TextUtils.isEmpty(uri.getHost())) {
        return null;
      }
      return trimmed;
    } catch (Exception invalidUrl) {
      return null;
    }
  }

  /**
   * Both views are cleared when hidden so a recycled holder never shows the previous item's label
   * or progress. The label needs a TV item, but the bar shows for any type whose percent is above
   * 0, read as a value out of 100.
   */
  public final void bindEpisodeAndProgress(MediaItem2 item) {
    ClampedPercent episodeCounter = item.source;
    boolean showEpisodeLabel =
        item.type == ContentType.TV
            && episodeCounter != null
            && !TextUtils.isEmpty(episodeCounter.label);
    if (showEpisodeLabel) {
      episodeLabel.setText(episodeCounter.label);
      episodeLabel.setVisibility(View.VISIBLE);
    } else {
      episodeLabel.setText(null);
      episodeLabel.setVisibility(View.GONE);
    }
    boolean showProgressBar = episodeCounter != null && episodeCounter.percent > 0;
    if (showProgressBar) {
      progressBar.setMax(100);
      progressBar.setProgress(episodeCounter.percent);
      progressBar.setVisibility(View.VISIBLE);
    } else {
      progressBar.setProgress(0);
      progressBar.setVisibility(View.GONE);
    }
  }

  public final void updateSearchOverlay() {
    boolean isSearchMode = false;
    if (adapter != null && item != null) {
      // The overlay shows when this item's key equals the adapter's query string.
      isSearchMode = item.buildKey().equals(adapter.query);
    }
    searchOverlay.setVisibility(isSearchMode ? View.VISIBLE : View.GONE);
  }

  public final void bind(MediaItem2 item, ItemHost owner, MyWaveCallbacks resetFlags) {
    // Computed before item is replaced, so the zoom scale is reset only when the card now shows a
    // different item.
    boolean sameItem = this.item != null && this.item.buildKey().equals(item.buildKey());
    this.item = item;
    String title = item.title;
    boolean playable = item.playable;
    double rating = item.rating;
    titleView.setText(title);
    updateSearchOverlay();
    itemView.setContentDescription(item.title);
    // A rating of 0 or below hides the row; a rating of 7.46 shows as "7.5" in the default locale.
    if (rating > 0) {
      ratingRow.setVisibility(View.VISIBLE);
      ratingView.setText(
          String.format(
              Locale.getDefault(),
              "%.1f",
              rating));
    } else {
      ratingRow.setVisibility(View.GONE);
    }
    boolean showUnavailable = owner.showUnavailableBadge && !playable;
    if (showUnavailable) {
      unavailableView.setText(
          item.watchable
              ? itemView.getContext().getString(R.string.ui_my_wave_check)
              : itemView.getContext().getString(R.string.ui_my_wave_unavailable));
    }
    unavailableView.setVisibility(showUnavailable ? View.VISIBLE : View.GONE);
    bindEpisodeAndProgress(item);
    // The logo is used only for playable items, so an unplayable one falls back to its poster.
    String logoUrl = sanitizeUrl(playable ? item.logoUrl : null);
    String posterUrl = sanitizeUrl(item.posterUrl);
    String tmdbId = item.tmdbId;
    // Rebinding the same content keeps the running Glide request instead of restarting it and
    // flashing the placeholder.
    String newKey = item.buildKey() + "|" + logoUrl + "|" + posterUrl + "|" + true + "|" + tmdbId;
    if (!newKey.equals(boundKey)) {
      boundKey = newKey;
      RequestOptions options =
          new RequestOptions()
              .placeholder(R.drawable.default_image)
              .error(R.drawable.default_image)
              .transform(new TopCropTransformation());
      // With both URLs, the poster loads as a thumbnail shown until the logo arrives.
      if (!TextUtils.isEmpty(logoUrl)) {
        RequestBuilder thumbnail = Glide.with(itemView).load(logoUrl).apply(options);
        if (!TextUtils.isEmpty(posterUrl)) {
          thumbnail = thumbnail.thumbnail(Glide.with(itemView).load(posterUrl).apply(options));
        }
        thumbnail.into(posterView);
      } else if (!TextUtils.isEmpty(posterUrl)) {
        Glide.with(itemView).load(posterUrl).apply(options).into(posterView);
      } else {
        // With no usable image, a callback and a tmdbId ask the owner to load more data for the
        // item while the default image shows.
        if (resetFlags != null && !TextUtils.isEmpty(tmdbId)) {
          resetFlags.owner.loadSubtitle(item);
        }
        Glide.with(itemView).load(R.drawable.default_image).apply(options).into(posterView);
      }
    }
    if (!sameItem) hoverAnimator.resetScale();
  }

  /**
   * Returns false only when the target position cannot be found or there is no layout manager;
   * otherwise it focuses now or schedules a retry. A layout in progress defers the whole attempt
   * with a posted PlaylistSyncTask.
   */
  public final boolean scrollToAndFocus(View anchorView, RecyclerView recycler, CardAdapter cardAdapter,
                           SectionId expectedSort, String targetKey, long captturedseed) {
    int position = findPositionByKey(anchorView, recycler, cardAdapter, expectedSort, targetKey, captturedseed);
    if (position == RecyclerView.NO_POSITION) return false;
    RecyclerView.LayoutManager lm = recycler.getLayoutManager();
    if (lm == null) return false;
    if (recycler.isComputingLayout()) {
      recycler.post(new PlaylistSyncTask(this, anchorView, recycler, cardAdapter, expectedSort, targetKey, captturedseed));
      return true;
    }
    View targetView = findViewForKey(recycler, position, targetKey);
    if (targetView != null) {
      int safeLeft = recycler.getPaddingLeft();
      int safeRight = recycler.getWidth() - recycler.getPaddingRight();
      int viewLeft = targetView.getLeft();
      int viewRight = targetView.getRight();
      // The padded area is the safe zone. Example: padding 48 on each side of a 1920 wide rail
      // gives 48 to 1872, so a view at 1800 to 2000 scrolls by dx 128 before the retry.
      if (viewLeft >= safeLeft && viewRight <= safeRight) {
        targetView.requestFocus();
        return true;
      }
      int dx;
      if (viewLeft < safeLeft) {
        dx = viewLeft - safeLeft;
      } else {
        dx = viewRight > safeRight ? viewRight - safeRight : 0;
      }
      if (dx != 0) {
        recycler.smoothScrollBy(dx, 0, interpolator, 80);
      }
      recycler.postDelayed(new FocusScrollRunnable(this, anchorView, recycler, cardAdapter, expectedSort, targetKey, captturedseed, 0), 40L);
      return true;
    }
    // The target is not laid out. Its width comes from the anchor's laid-out size, then its
    // measured size, then its layout params.
    int itemWidth = anchorView.getWidth();
    if (itemWidth <= 0) itemWidth = anchorView.getMeasuredWidth();
    if (itemWidth <= 0) {
      ViewGroup.LayoutParams params = anchorView.getLayoutParams();
      if (params != null && params.width > 0) itemWidth = params.width;
    }
    int extraWidth = 0;
    ViewGroup.LayoutParams itemParams = anchorView.getLayoutParams();
    if (itemParams instanceof ViewGroup.MarginLayoutParams) {
      extraWidth =
          ((ViewGroup.MarginLayoutParams) itemParams).getMarginStart()
              + ((ViewGroup.MarginLayoutParams) itemParams).getMarginEnd();
    }
    // Example: a 200 wide card with 10 and 10 margins scrolls the rail 220 to the left. The
    // position-based scrolls below run only when no width could be found.
    extraWidth = Math.max(0, itemWidth + extraWidth);
    if (extraWidth > 0) {
      recycler.smoothScrollBy(-extraWidth, 0, interpolator, 80);
    } else if (lm instanceof StickyLinearLayoutManager) {
      ((StickyLinearLayoutManager) lm).smoothScrollToStickyPosition(recycler, position);
    } else if (lm instanceof LinearLayoutManager) {
      recycler.smoothScrollToPosition(position);
    } else {
      recycler.smoothScrollToPosition(position);
    }
    // The two retries differ in delay (40 and 55 ms) and in their last argument (0 and 1); both
    // carry the captured generation, so a newer focus move cancels them.
    recycler.postDelayed(new FocusScrollRunnable(this, anchorView, recycler, cardAdapter, expectedSort, targetKey, captturedseed, 1), 55L);
    return true;
  }
}
