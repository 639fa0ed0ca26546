/*
 * Handles back presses for MyWaveFragment. Mode 0 cancels pending work, and any other mode
 * forwards the press to the activity unless the overlay controller is showing.
 */
package app.epg3;

import app.grid.RowGridOverlay;
import com.albevo.wave_iptv.MyWaveFragment;
import androidx.activity.OnBackPressedCallback;

public final class BackPressCallback extends OnBackPressedCallback {
    public final int mode;
    public final MyWaveFragment fragment;


    @Override
    public void handleOnBackPressed() {
        switch (this.mode) {
            case 0:
                this.fragment.cancelPending(true);
                return;
            default:
                MyWaveFragment myWaveFragment = this.fragment;
                RowGridOverlay rowGridOverlay = myWaveFragment.overlayController;
                if (rowGridOverlay == null || !rowGridOverlay.isShowing()) {
                    // Disabling first keeps the forwarded press from coming back to this callback.
                    setEnabled(false);
                    myWaveFragment.requireActivity().getOnBackPressedDispatcher().onBackPressed();
                    return;
                }
                return;
        }
    }

    public BackPressCallback(MyWaveFragment myWaveFragment, int i) {
        super(false);
        this.mode = i;
        this.fragment = myWaveFragment;
    }
}
