package app.onboarding.listeners;

import android.widget.Button;

import com.albevo.wave_iptv.onboarding.slides.ReadySlideFragment;

/**
 * Animation de pulsation d'un bouton du slide final : le mode 0 agrandit le bouton puis
 * enchaîne sur le mode 1 qui le ramène à sa taille, tant que le fragment est attaché.
 */
public final class ReadySlideAnimator implements Runnable {
    /**
     * Mode 0 chains mode 1 at its end; mode 1 chains nothing. So each mode 0 run gives one 1600 ms
     * pulse, and any repeat must come from the caller.
     */
    public final int mode;
    public final ReadySlideFragment fragment;
    public final Button button;

    public ReadySlideAnimator(ReadySlideFragment fragment, Button button, int mode) {
        this.fragment = fragment;
        this.button = button;
        this.mode = mode;
    }

    @Override
    public void run() {
        switch (this.mode) {
            case 0:
                // Checked before each half, so the pulse stops once the fragment is detached or
                // its view is gone.
                if (this.fragment.getView() != null && this.fragment.isAdded()) {
                    this.button.animate()
                            .scaleX(1.1f)
                            .scaleY(1.1f)
                            .setDuration(800)
                            .withEndAction(new ReadySlideAnimator(this.fragment, this.button, 1))
                            .start();
                    return;
                }
                return;
            // Any mode other than 0 scales back to normal size.
            default:
                if (this.fragment.getView() != null && this.fragment.isAdded()) {
                    this.button.animate()
                            .scaleX(1.0f)
                            .scaleY(1.0f)
                            .setDuration(800)
                            .start();
                    return;
                }
                return;
        }
    }
}
