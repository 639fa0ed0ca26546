/*
 * Keeps subtitles clear of the player controls by raising the SubtitleView's bottom padding while
 * active is set. updatePadding compares the subtitle view's bottom with the top of the progress
 * bar, or of the controls container when the bar is hidden, both in window coordinates, and pads
 * by the overlap plus a gap. When inactive or unmeasured, it restores the padding the view had at
 * construction. The same layout-change listener is attached to the subtitle view, the container
 * and, if present, the progress view.
 */
package app.subtitle;

import android.view.View;

import androidx.media3.ui.SubtitleView;

import app.ui.LayoutChangeDispatcher;

import com.albevo.wavetvplayer.R;

import app.epg3.VideoPlayerActionTask;

public final class SubtitlePaddingController {
    public final SubtitleView subtitleView;
    public final View container;
    public final int[] subtitleLocation = new int[2];
    public final int[] anchorLocation = new int[2];
    public final View progressView;
    public final int controlsGap;
    public final int progressBarHeight;
    public final VideoPlayerActionTask onPaddingChanged;
    public final LayoutChangeDispatcher layoutListener =
            new LayoutChangeDispatcher(this, 10);
    /**
     * Bottom padding at construction; the computed padding never drops below it.
     */
    public final int basePaddingBottom;
    public boolean active;
    public boolean applied;

    public SubtitlePaddingController(
            SubtitleView subtitleView,
            View container,
            VideoPlayerActionTask onPaddingChanged
    ) {
        this.subtitleView = subtitleView;
        this.container = container;
        progressView = container.findViewById(R.id.exo_progress);
        controlsGap = subtitleView.getResources()
                .getDimensionPixelSize(R.dimen.vod_subtitle_controls_gap);
        progressBarHeight = subtitleView.getResources()
                .getDimensionPixelSize(R.dimen.vod_progress_bar_height);
        this.onPaddingChanged = onPaddingChanged;
        this.basePaddingBottom = subtitleView.getPaddingBottom();
        subtitleView.addOnLayoutChangeListener(layoutListener);
        container.addOnLayoutChangeListener(layoutListener);
        if (progressView != null) {
            progressView.addOnLayoutChangeListener(layoutListener);
        }
    }

    public final void updatePadding() {
        boolean shouldUseBottomPadding = active
                && container.getVisibility() == View.VISIBLE
                && container.getHeight() > 0
                && subtitleView.getHeight() > 0;
        applied = shouldUseBottomPadding;
        int targetPaddingBottom = basePaddingBottom;
        if (shouldUseBottomPadding) {
            int[] subtitleLoc = subtitleLocation;
            subtitleView.getLocationInWindow(subtitleLoc);

            // Measure against the progress bar when it is visible, otherwise against
            // the container top.
            boolean useProgress = progressView != null
                    && progressView.getVisibility() == View.VISIBLE
                    && progressView.getHeight() > 0;
            int[] containerLoc = anchorLocation;
            (useProgress ? progressView : container).getLocationInWindow(containerLoc);
            int containerTop = containerLoc[1];
            if (useProgress) {
                // Offsets the anchor by half of the view's height beyond progressBarHeight: a
                // 40-pixel view with a 4-pixel bar moves it down 18 pixels, and a view no taller
                // than the bar adds nothing.
                containerTop += Math.max(0, (progressView.getHeight() - progressBarHeight) / 2);
            }

            // Example: subtitle top 0, height 1080, anchor top 900 and gap 24 give an overlap of
            // 204. The cap below keeps the padding under the view's height minus its top padding,
            // and the base padding stays the minimum.
            int overlap = subtitleLoc[1] + subtitleView.getHeight() - containerTop + controlsGap;
            int currentVisiblePadding = Math.max(
                    targetPaddingBottom,
                    subtitleView.getHeight() - subtitleView.getPaddingTop() - 1);
            targetPaddingBottom = Math.max(
                    targetPaddingBottom,
                    Math.min(overlap, currentVisiblePadding));
        }
        // setPadding requests a new layout, so it is skipped when the value is unchanged.
        if (subtitleView.getPaddingBottom() != targetPaddingBottom) {
            subtitleView.setPadding(
                    subtitleView.getPaddingLeft(),
                    subtitleView.getPaddingTop(),
                    subtitleView.getPaddingRight(),
                    targetPaddingBottom);
        }
        // onPaddingChanged runs after every update, changed or not; while padding is applied, the
        // SubtitleView's fractional bottom padding is set to 0, so only the pixel padding lifts
        // the cues.
        onPaddingChanged.run();
        if (applied) {
            subtitleView.setBottomPaddingFraction(0f);
        }
    }
}
