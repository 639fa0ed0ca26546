/*
 * Replaces an open dialog in VideoPlayerActivity with a picker. The dialog in slot 0 of the shared
 * array is dismissed first when it is present and showing. Type 0 then clears controlsAnimated and
 * opens the theme picker, storing it in activeDialog2. Other types clear isControllerLocked and
 * open the selector picker, storing it in errorDialog. Both pickers get PlayerActionRunnable type
 * 25 and a VideoDialogDismissListener, of type 3 and 2 respectively.
 */
package app.epg3;

import com.albevo.wave_iptv.VideoPlayerActivity;

import java.util.concurrent.ExecutorService;

import app.theme2.ThemeUtils;
import androidx.appcompat.app.AlertDialog;

public final class VideoPlayerRunnable2 implements Runnable {
    public final int type;
    public final VideoPlayerActivity activity;
    /**
     * One-slot holder for the dialog to close; it must have at least one element, and a null slot
     * is skipped.
     */
    public final AlertDialog[] dialogs;

    public VideoPlayerRunnable2(VideoPlayerActivity videoPlayerActivity, AlertDialog[] dialogArr, int i) {
        this.type = i;
        this.activity = videoPlayerActivity;
        this.dialogs = dialogArr;
    }

    @Override
    public final void run() {
        int i = this.type;
        AlertDialog[] dialogArr = this.dialogs;
        VideoPlayerActivity videoPlayerActivity = this.activity;
        switch (i) {
            case 0:
                ExecutorService executorService = VideoPlayerActivity.backgroundExecutor;
                if (dialogArr[0] != null && dialogArr[0].isShowing()) {
                    dialogArr[0].dismiss();
                }
                videoPlayerActivity.controlsAnimated = false;
                videoPlayerActivity.activeDialog2 = ThemeUtils.showThemePicker(videoPlayerActivity, null, new PlayerActionRunnable(videoPlayerActivity, 25), new VideoDialogDismissListener(videoPlayerActivity, 3));
                return;
            default:
                ExecutorService executorService2 = VideoPlayerActivity.backgroundExecutor;
                if (dialogArr[0] != null && dialogArr[0].isShowing()) {
                    dialogArr[0].dismiss();
                }
                videoPlayerActivity.isControllerLocked = false;
                videoPlayerActivity.errorDialog = ThemeUtils.showSelectorPicker(videoPlayerActivity, null, new PlayerActionRunnable(videoPlayerActivity, 25), new VideoDialogDismissListener(videoPlayerActivity, 2));
                return;
        }
    }
}
