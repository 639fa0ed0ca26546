/*
 * Supplies DisplayModeController with the player view, the ExoPlayer, and the window and window
 * manager it uses to read display metrics and set the display mode.
 */
package app.framerate;

import android.view.Window;
import android.view.WindowManager;

import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.ui.PlayerView;

public interface PlaybackHost {
    PlayerView getPlayerView();

    ExoPlayer getPlayer();

    Window getWindow();

    WindowManager getWindowManager2();
}
