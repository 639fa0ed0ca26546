/*
 * Adjusts video presentation for a PlaybackHost in three ways: it shrinks the player's video
 * surface to the video's native pixel size centered on screen, requests a preferred display mode
 * through the window attributes, and caps track selection at the screen's real resolution.
 * scaleVideoSurface and resetSurfaceLayout share lastSurfaceWidth and lastSurfaceHeight. As a
 * result, SurfaceHolder.setFixedSize runs only when the target size changes, and a reset forces
 * the next scale to call it again. The handler is bound to the main looper and runs the delayed
 * display-mode check.
 */
package app.framerate;

import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.media3.common.Player;
import androidx.media3.common.VideoSize;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;
import androidx.media3.ui.PlayerView;

public final class DisplayModeController {
    public final PlaybackHost host;

    // Настройки
    public boolean videoScalingEnabled = false;
    /**
     * When true, applyTrackLimits uses the display's real metrics; when false, it uses the fixed
     * 3840x2160 cap.
     */
    public boolean autoDetectResolution = true;

    // Состояния
    public int lastSurfaceWidth = -1;
    /**
     * Last size passed to setFixedSize; -1 means no size has been set since the last reset.
     */
    public int lastSurfaceHeight = -1;

    public final Handler handler;

    public DisplayModeController(PlaybackHost host) {
        this.host = host;
        this.handler = new Handler(Looper.getMainLooper());
    }

    // === SURFACE SCALING ===
    public void scaleVideoSurface(VideoSize vs) {
        // Scaling applies only to videos smaller than the screen in both dimensions. Every other
        // case falls back to resetSurfaceLayout: scaling disabled, unknown size, no window
        // manager, or video at or above screen size.
        final PlayerView pv = host.getPlayerView();
        if (pv == null) return;

        final View surfaceView = pv.getVideoSurfaceView();
        if (surfaceView == null) return;

        if (!videoScalingEnabled) {
            resetSurfaceLayout(surfaceView);
            return;
        }

        int videoWidth = vs != null ? vs.width : 0;
        int videoHeight = vs != null ? vs.height : 0;

        final Player player = host.getPlayer();
        // If the given size is missing or non-positive, the player's current video size is used
        // instead.
        if ((videoWidth <= 0 || videoHeight <= 0) && player != null) {
            final VideoSize playerVideoSize = player.getVideoSize();
            if (playerVideoSize != null) {
                videoWidth = playerVideoSize.width;
                videoHeight = playerVideoSize.height;
            } else {
                videoWidth = 0;
                videoHeight = 0;
            }
        }

        if (videoWidth <= 0 || videoHeight <= 0) {
            resetSurfaceLayout(surfaceView);
            return;
        }

        final WindowManager windowManager = host.getWindowManager2();
        if (windowManager == null) {
            resetSurfaceLayout(surfaceView);
            return;
        }

        DisplayMetrics dm = new DisplayMetrics();
        // getRealMetrics includes system decoration areas, so the bounds are the full panel size.
        windowManager.getDefaultDisplay().getRealMetrics(dm);
        final int maxWidth = dm.widthPixels;
        final int maxHeight = dm.heightPixels;

        // Any dimension at or above the screen size is reset just below, so wherever these
        // minimums are used they equal the video size. For example, 1280x720 on a 1920x1080 panel
        // gives a centered 1280x720 surface.
        int targetWidth = Math.min(videoWidth, maxWidth);
        int targetHeight = Math.min(videoHeight, maxHeight);

        // Because the comparison is >=, a 1920x1080 video on a 1920x1080 display resets here.
        if (videoWidth >= maxWidth || videoHeight >= maxHeight) {
            resetSurfaceLayout(surfaceView);
            return;
        }

        ViewGroup.LayoutParams lp = surfaceView.getLayoutParams();
        final FrameLayout.LayoutParams flp;
        // Existing FrameLayout params are edited in place; params of any other type are replaced
        // with fresh MATCH_PARENT params.
        if (lp instanceof FrameLayout.LayoutParams) {
            flp = (FrameLayout.LayoutParams) lp;
        } else {
            flp = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
        }

        // setLayoutParams and requestLayout run only when size or gravity actually differ, which
        // avoids a layout pass on every call.
        final boolean layoutChanged = flp.width != targetWidth
                || flp.height != targetHeight
                || flp.gravity != Gravity.CENTER;

        flp.width = targetWidth;
        flp.height = targetHeight;
        flp.gravity = Gravity.CENTER;

        if (layoutChanged) {
            surfaceView.setLayoutParams(flp);
            surfaceView.requestLayout();
        }

        // Only a SurfaceView has a holder. For other surface views, such as a TextureView, only
        // the layout params change.
        if (surfaceView instanceof SurfaceView) {
            SurfaceHolder holder = ((SurfaceView) surfaceView).getHolder();
            if (lastSurfaceWidth != targetWidth || lastSurfaceHeight != targetHeight) {
                holder.setFixedSize(targetWidth, targetHeight);
                lastSurfaceWidth = targetWidth;
                lastSurfaceHeight = targetHeight;
            }
        }
    }

    /**
     * Restores a centered MATCH_PARENT layout and lets the SurfaceView buffer follow the layout
     * size again. Clearing the cached size forces the next scaleVideoSurface to call setFixedSize.
     */
    public void resetSurfaceLayout(View surfaceView) {
        ViewGroup.LayoutParams lp = surfaceView.getLayoutParams();
        final FrameLayout.LayoutParams flp;
        if (lp instanceof FrameLayout.LayoutParams) {
            flp = (FrameLayout.LayoutParams) lp;
        } else {
            flp = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
        }

        boolean layoutChanged = flp.width != ViewGroup.LayoutParams.MATCH_PARENT
                || flp.height != ViewGroup.LayoutParams.MATCH_PARENT
                || flp.gravity != Gravity.CENTER;

        flp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        flp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        flp.gravity = Gravity.CENTER;

        if (layoutChanged) {
            surfaceView.setLayoutParams(flp);
            surfaceView.requestLayout();
        }

        if (surfaceView instanceof SurfaceView) {
            SurfaceHolder holder = ((SurfaceView) surfaceView).getHolder();
            holder.setSizeFromLayout();
        }

        lastSurfaceWidth = -1;
        lastSurfaceHeight = -1;
    }

    /**
     * Writes modeId into the window's preferredDisplayModeId. After 1000 ms it posts a
     * display-mode RefreshRateApplyTask that compares the display's refresh rate with targetFps.
     * Nothing is posted without a window manager or display, and any exception is swallowed.
     */
    public void setPreferredDisplayMode(float targetFps, int modeId) {
        try {
            final Window window = host.getWindow();
            if (window == null) return;

            final WindowManager.LayoutParams lp = window.getAttributes();
            final int currentModeId = lp.preferredDisplayModeId;

            // Устанавливаем mode ID
            lp.preferredDisplayModeId = modeId;
            window.setAttributes(lp);

            // Через 1000 мс проверяем, применился ли режим
            final WindowManager wm = host.getWindowManager2();
            if (wm != null) {
                final Display display = wm.getDefaultDisplay();
                if (display != null) {
                    handler.postDelayed(new RefreshRateApplyTask(display, targetFps, 1), 1000L);
                }
            }
        } catch (Exception e) {
        }
    }

    // применяем max разрешение/высоту
    public void applyTrackLimits(DefaultTrackSelector.Parameters.Builder paramsBuilder) {
        // A null builder is ignored.
        if (paramsBuilder == null) return;

        // 3840x2160 is the default cap. It is kept if the window manager is missing, the metrics
        // are non-positive, or reading them throws.
        int maxVideoWidth = 3840;
        int maxVideoHeight = 2160;
        try {
            final WindowManager wm = host.getWindowManager2();
            if (wm != null) {
                final DisplayMetrics metrics = new DisplayMetrics();
                wm.getDefaultDisplay().getRealMetrics(metrics);
                if (metrics.widthPixels > 0 && metrics.heightPixels > 0) {
                    maxVideoWidth = metrics.widthPixels;
                    maxVideoHeight = metrics.heightPixels;
                }
            }
        } catch (Exception ignored) {
            // fallback to default
        }

        if (autoDetectResolution) {
            // The final true lets the viewport follow orientation changes.
            paramsBuilder.setMaxVideoSize(maxVideoWidth, maxVideoHeight);
            paramsBuilder.setViewportSize(maxVideoWidth, maxVideoHeight, true);
        } else {
            paramsBuilder.setMaxVideoSize(3840, 2160);
            paramsBuilder.setViewportSize(3840, 2160, true);
        }
    }
}
