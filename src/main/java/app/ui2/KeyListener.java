/*
 * Closes a dialog on the key-up of Back, Escape or gamepad B. It returns true for both the down
 * and up events of those keys, which keeps the dialog's own key handling from also acting on them.
 * The fragment constructor selects kind 0, which cancels the dialog; the no-argument constructor
 * selects kind 1, which dismisses it.
 */
package app.ui2;

import android.content.DialogInterface;
import android.view.KeyEvent;

import com.albevo.wave_iptv.VideoPlayerActivity;
import com.albevo.wave_iptv.ui.dialogs.EpgSourceQrDialogFragment;

import java.util.concurrent.ExecutorService;

public final class KeyListener implements DialogInterface.OnKeyListener {
    public final int kind;

    public KeyListener() {
        this.kind = 1;
    }

    @Override public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        boolean z = false;
        switch (kind) {
            case 0 :
                // A null event is not consumed, so the key goes on to default handling.
                if ((keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_ESCAPE || keyCode == KeyEvent.KEYCODE_BUTTON_B) && event != null) {
                    // Down events are consumed with no action, and only the up event closes the
                    // dialog, so one press closes it once.
                    if (event.getAction() != KeyEvent.ACTION_DOWN && event.getAction() == KeyEvent.ACTION_UP) {
                        // cancel, unlike dismiss, also runs the dialog's OnCancelListener.
                        dialog.cancel();
                    }
                    z = true;
                }

                break;
            default:
                ExecutorService executorService = VideoPlayerActivity.backgroundExecutor;
                if ((keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_ESCAPE || keyCode == KeyEvent.KEYCODE_BUTTON_B) && event != null) {
                    if (event.getAction() != KeyEvent.ACTION_DOWN && event.getAction() == KeyEvent.ACTION_UP) {
                        dialog.dismiss();
                    }
                    z = true;
                }

                break;

        }
        return z;
    }

    /**
     * The fragment is not stored; passing it only selects kind 0.
     */
    public KeyListener(EpgSourceQrDialogFragment fragment) {
        this.kind = 0;
    }
}
