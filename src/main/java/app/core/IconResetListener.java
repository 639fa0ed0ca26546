package app.core;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.google.android.material.button.MaterialButton;

/**
 * Animation listener that sets the stored icon on the button once the animation ends.
 */
public final class IconResetListener extends AnimatorListenerAdapter {
    /**
     * Bouton dont l'icône doit être réinitialisée à l'identifiant stocké.
     */
    public final MaterialButton button;

    /**
     * Icône à appliquer à la fin de l'animation.
     */
    public final int iconRes;

    /**
     * Mémorise le bouton et l'icône à appliquer lorsque l'animation se termine.
     */
    public IconResetListener(MaterialButton button, int iconRes) {
        this.button = button;
        this.iconRes = iconRes;
    }

    /**
     * Android also calls onAnimationEnd after a cancel, so the stored icon is restored whether the
     * animation finishes or is cancelled.
     */
    @Override
    public void onAnimationEnd(Animator animation) {
        button.setIconResource(iconRes);
    }
}
