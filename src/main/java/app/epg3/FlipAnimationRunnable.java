/*
 * Runs one half of a card flip between two image views, chosen by kind, by animating rotation
 * about the Y axis over 300 ms. Kind 0 hides first, then turns second from edge-on at -90° to
 * face-on. Any other kind removes first from the layout, resets its rotation, and turns second to
 * 0° from its current angle.
 */
package app.epg3;

import android.view.ViewPropertyAnimator;
import android.view.View;
import android.widget.ImageView;

public final class FlipAnimationRunnable implements Runnable {
    public final ImageView first;
    public final ImageView second;
    public final int kind;

    public FlipAnimationRunnable(ImageView first, ImageView second, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void run() {
        ViewPropertyAnimator rotationY;
        switch (kind) {
            case 0:
                // INVISIBLE keeps first's layout space here, whereas the other branch uses GONE,
                // which releases it.
                this.first.setVisibility(View.INVISIBLE);
                ImageView imageView = this.second;
                // Alpha is forced to 1 so a faded second view is visible as it turns in.
                imageView.setAlpha(1.0F);
                imageView.setRotationY(-90F);
                rotationY = imageView.animate().rotationY(0F);
                // withLayer renders the view on a hardware layer only while the animation runs.
                rotationY.setDuration(300L).withLayer().start();
                break;
            default:
                this.first.setVisibility(View.GONE);
                imageView = this.first;
                // Resetting first's rotation makes it face-on the next time it is shown.
                imageView.setRotationY(0F);
                rotationY = this.second.animate().rotationY(0F);
                rotationY.setDuration(300L).withLayer().start();
                break;
        }
    }
}
