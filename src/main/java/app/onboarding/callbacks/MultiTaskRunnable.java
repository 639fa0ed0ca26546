/*
 * Runs one UI step chosen by kind, with target, payload, index and enabled meaning different
 * things for each kind. Kind 0 resets the intro loading modal counters, 1 stores a metadata
 * snapshot in a pause view model and republishes, 2 centers and scrolls an EPG RecyclerView to a
 * position, 4 builds a playback launch intent for the splash screen, and other kinds lay out a
 * multi-tile view. Three constructors fix kind from their target type; the last two take it from
 * the caller. Kind 1 and the default compare index with the target's generation, so stale posts
 * change nothing.
 */
package app.onboarding.callbacks;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.binding.LocalBindingManager;
import app.core.AppUtils;
import app.epg3.ProportionalSmoothScroller;
import app.focus.ContentMetadata;
import app.playback.HomeLaunchTarget;
import app.playback.MultiTileController;
import app.playback.PlayerOverlayViews;
import app.ui.ContentType;

import com.albevo.wave_iptv.EpgFragment;
import com.albevo.wave_iptv.SerieDetailsActivity;
import com.albevo.wave_iptv.SplashActivity;
import com.albevo.wave_iptv.onboarding.AppIntroActivity;
import com.albevo.wave_iptv.player.vod.VodPauseViewModel;
import com.albevo.wavetvplayer.R;

import trakt.sync.MediaIds;

import java.util.HashMap;

import kotlin.collections.CollectionsKt;
import kotlin.ranges.RangesKt;
import kotlin.sequences.SequencesKt;

final public class MultiTaskRunnable implements Runnable {
    public final Object target;
    public final int index; // index or generation
    public final Object payload;
    public final boolean enabled;
    public final int kind;

    /**
     * For kind 0, payload is the category map and index is the live channel total shown in the
     * modal.
     */
    public MultiTaskRunnable(IntroPlaylistImportTask target, boolean enabled, HashMap playlistMap, int idMap) { this.kind = 0;this.target = target; this.enabled = enabled; this.payload = playlistMap;this.index = idMap;}
    public MultiTaskRunnable(VodPauseViewModel target, int generation, boolean sticky, ContentMetadata merged) { this.kind = 1;this.target = target; this.index = generation; this.enabled = sticky; this.payload = merged;}
    public MultiTaskRunnable(SerieDetailsActivity target, MediaIds mediaIdsData, boolean isWatched, int seasonNumber) { this.kind = 3; this.target = target; this.enabled = isWatched; this.payload = mediaIdsData; this.index = seasonNumber;}
    public MultiTaskRunnable(KeyEvent.Callback target, Object payload, int index, boolean enabled, int kind) { this.kind = kind; this.target = target; this.payload = payload; this.index = index; this.enabled = enabled;}
    public MultiTaskRunnable(Object target, int index, Object payload, boolean enabled, int kind) { this.kind = kind; this.target = target; this.index = index; this.payload = payload; this.enabled = enabled;}

    @Override
    public void run() {
        switch (kind) {
            case 0: {
                AppIntroActivity activity = ((IntroPlaylistImportTask) target).activity;
                HashMap map = (HashMap) payload;
                // The recovered first step posts a LoadingModalTask, a class that exists nowhere in
                // the tree; it is set apart in MultiTaskRunnableUnbuiltKinds (loadingModalStep).
                View loadingView = (FrameLayout) activity.findViewById(R.id.loadingModal);
                // The visibility step is posted only while the loading modal is on screen.
                if (loadingView != null && loadingView.getVisibility() == View.VISIBLE) {
                    activity.runOnUiThread(new androidx.media3.exoplayer.audio.TargetFlagRunnable(5, loadingView, enabled));
                }
                // Categories are reported complete, count and total both the map size, so a map of
                // 12 shows 12 of 12; films and series restart at 0 of 0, and live shows 0 of index
                // only when enabled.
                AppIntroActivity.updateLoadingModal(activity, "categories", map.size(), map.size(), true);
                AppIntroActivity.updateLoadingModal(activity, "films", 0, 0, false);
                AppIntroActivity.updateLoadingModal(activity, "series", 0, 0, false);
                if (enabled) {
                    AppIntroActivity.updateLoadingModal(activity, "live", 0, index, false);
                }
                break;
            }
            case 1: {
                VodPauseViewModel viewModel = (VodPauseViewModel) target;
                ContentMetadata metadata = (ContentMetadata) payload;
                // A snapshot from an older generation, or one arriving before any source snapshot
                // exists, is dropped.
                if (index != viewModel.generation || viewModel.sourceSnapshot == null) break;
                // enabled picks the fallback slot and otherwise the overlay slot; mergeAndPublish
                // then combines the stored snapshots.
                if (enabled) {
                    viewModel.fallbackSnapshot = metadata;
                } else {
                    viewModel.overlaySnapshot = metadata;
                }

                viewModel.mergeAndPublish();
                break;
            }
            case 2: {
                EpgFragment epgFragment = (EpgFragment) payload;
                RecyclerView recyclerView = (RecyclerView) target;
                int position = index;
                int targetWidth;

                RecyclerView.LayoutManager rcLayoutManager = recyclerView.getLayoutManager();

                if (rcLayoutManager instanceof LinearLayoutManager) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) rcLayoutManager;
                    // Any running scroll is stopped first so it cannot carry the list away from
                    // the new target.
                    recyclerView.stopScroll();

                    // The target item's width is used if it is laid out; otherwise the first child
                    // that is present, and if the list has none, 120 dp.
                    View focusedView = layoutManager.findViewByPosition(position);
                    if (focusedView != null) {
                        targetWidth = focusedView.getWidth();
                    } else {
                        Integer targetWidthOpt = SequencesKt.firstOrNull(SequencesKt.mapNotNull(CollectionsKt.asSequence(RangesKt.until(0, recyclerView.getChildCount())), i -> {
                            View childView = recyclerView.getChildAt(i);
                            if (childView == null) return null;
                            return childView.getWidth();
                        }));

                        targetWidth = targetWidthOpt != null ? targetWidthOpt : epgFragment.dpToPx(120);
                    }

                    // Half the leftover width goes on each side. Example: a 1000 px list with a
                    // 200 px item gets 400 px padding, so an item placed at the content start sits
                    // centered; an item wider than the list gives a negative value, clamped to 0.
                    int sidePadding = RangesKt.coerceAtLeast((recyclerView.getWidth() - targetWidth) / 2, 0);

                    // Padding is set only when either side differs, and top and bottom keep their
                    // values.
                    if (recyclerView.getPaddingStart() != sidePadding || recyclerView.getPaddingEnd() != sidePadding) {
                        recyclerView.setPadding(sidePadding, recyclerView.getPaddingTop(), sidePadding, recyclerView.getPaddingBottom());
                    }

                    // enabled animates the move with ProportionalSmoothScroller; otherwise the
                    // item jumps to offset 0 from the padded start, which centers it.
                    if (enabled) {

                        RecyclerView.LayoutManager rcLayoutManager1 = recyclerView.getLayoutManager();
                        if (rcLayoutManager1 != null) {
                            float density = recyclerView.getResources().getDisplayMetrics().density;
                            Context context = recyclerView.getContext();

                            androidx.recyclerview.widget.LinearSmoothScroller smoothScroller = new ProportionalSmoothScroller(density, context);
                            smoothScroller.setTargetPosition(position);  // Set the scroll position

                            rcLayoutManager1.startSmoothScroll(smoothScroller);
                        }
                    } else {
                        layoutManager.scrollToPositionWithOffset(position, 0);
                    }
                } else {
                    // Layout managers that are not LinearLayoutManager get a plain scroll with no
                    // centering padding.
                    recyclerView.scrollToPosition(position);
                }
                break;
            }
            case 4: {
                SplashActivity splashTarget = (SplashActivity) target;
                boolean globalSearch = enabled;
                HomeLaunchTarget home = (HomeLaunchTarget) payload;
                LocalBindingManager launchIntent = null;
                // A failure to build the intent leaves launchIntent null, and the UI task is
                // posted anyway with that null, the launch target and the global search flag.
                try {
                    launchIntent = AppUtils.buildPlaybackIntent(
                            splashTarget.getApplicationContext(),
                            home.userId,
                            home.playlistId,
                            index,
                            home.preferredGroupId,
                            home.preferFavorites
                    );
                } catch (Exception ignored) {
                }

                splashTarget.runOnUiThread(new com.google.firebase.crashlytics.internal.common.DispatchRunnable(splashTarget, home, globalSearch, launchIntent, 9));
                break;
            }

            default: {
                MultiTileController multiTileController = (MultiTileController) target;
                PlayerOverlayViews tileMenuHeight = (PlayerOverlayViews) payload;
                boolean mask = enabled;
                int clickGeneration = index;

                // Clicks from an older generation, or arriving after the controller became
                // inactive, are ignored.
                if (!multiTileController.active || clickGeneration != multiTileController.generation) {
                    return;
                }

                multiTileController.layoutWhenMeasured(tileMenuHeight, mask);
                break;
            }
        }
    }
}
