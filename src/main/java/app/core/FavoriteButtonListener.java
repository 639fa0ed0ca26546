package app.core;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;

import com.google.android.material.button.MaterialButton;
import com.albevo.wavetvplayer.R;

/**
 * Animation listener that updates the button icon and label once an
 * animation completes.
 */
public final class FavoriteButtonListener extends AnimatorListenerAdapter {
    /**
     * Bouton visuel dont l'icône et le texte doivent être réinitialisés après l'animation.
     */
    public final MaterialButton button;

    /**
    * Contexte utilisé pour accéder aux ressources.
    */
    public final Context context;

    /**
     * Variante encodée (0 = ajouté, autre = retiré) indiquant l'état final du bouton.
     */
    public final int variant;

    /**
     * Mémorise le bouton à mettre à jour et le contexte utilisé pour résoudre les ressources une fois l'animation terminée.
     */
    public FavoriteButtonListener(MaterialButton button, Context context, int variant) {
        this.button = button;
        this.context = context;
        this.variant = variant;
    }

    /**
     * Variant 0 leaves the filled star with the remove label. Any other value shows the empty star
     * with the add label. This also runs after a cancel, so the button always reaches its final
     * state.
     */
    @Override
    public void onAnimationEnd(Animator animation) {
        if (variant == 0) {
            // Ajouté dans les favoris
            button.setIconResource(R.drawable.ic_star_filled);
            button.setText(context.getString(R.string.btn_retirer_des_favoris));
        } else {
            // Retiré des favoris
            button.setIconResource(R.drawable.ic_star_empty);
            button.setText(context.getString(R.string.btn_ajouter_aux_favoris));
        }
    }
}
