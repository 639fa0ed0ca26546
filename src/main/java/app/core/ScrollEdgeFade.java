package app.core;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewParent;

import androidx.recyclerview.widget.RecyclerView;

import java.util.WeakHashMap;

/**
 * Installs a coloured fade over a RecyclerView's edges. fadeStates keeps at most one effect per
 * view, and its weak keys let a discarded view drop its entry.
 */
public abstract class ScrollEdgeFade {

    /** États mémorisés pour chaque vue qui a un effet de fondu. */
    public static final WeakHashMap<RecyclerView, ScrollEdgeEffect> fadeStates = new WeakHashMap<>();

    /**
     * Uses 18 dp as the bottom radius value. That is also the minimum the sized variant enforces.
     */
    public static void applyFadingEdge(RecyclerView vue_defilement, float hauteur2, int color) {
        applyFadingEdgeSized(vue_defilement, hauteur2, color, 18f);
    }

    /**
     * Applique l'effet de fondu coloré à la liste défilable.
     * Un effet déjà installé sur la même vue est d'abord retiré.
     */
    public static void applyFadingEdgeSized(RecyclerView vue_defilement, float hauteur2, int color, float margeBas) {
        if (vue_defilement == null) return;

        // Removing first means a repeat call replaces the effect. It does not stack a second
        // drawable or add duplicate listeners.
        ScrollEdgeEffect effetExistant = fadeStates.remove(vue_defilement);
        if (effetExistant != null) {
            // Démonte tous les écouteurs / chevauchements du RecyclerView & de la vue de recouvrement.
            RecyclerView vueDefilement = effetExistant.viewRef.get();
            View overlay = effetExistant.overlayRef.get();
            if (vueDefilement != null) {
                vueDefilement.removeOnScrollListener(effetExistant.scrollCallback);
                vueDefilement.removeOnLayoutChangeListener(effetExistant.firstLayoutListener);
                vueDefilement.removeOnAttachStateChangeListener(effetExistant.attachListener);
                vueDefilement.invalidate();
            }
            if (overlay != null) {
                overlay.removeOnLayoutChangeListener(effetExistant.secondLayoutListener);
                overlay.getOverlay().remove(effetExistant.drawable);
                overlay.invalidate();
            }
        }

        // Convertit les dimensions dp en pixels (au moins 1 px).
        float demiPoint = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, hauteur2, vue_defilement.getResources().getDisplayMetrics());
        // The result is rounded to pixels but never drops below 1, so a zero or negative height
        // still gives a 1 px extension. Example: 2 dp at density 2.0 gives 4 px.
        int extensionHauteur = Math.max(1, Math.round(demiPoint));
        // A margeBas below 18 dp is raised to 18 dp.
        float rayonDip = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, Math.max(18f, margeBas), vue_defilement.getResources().getDisplayMetrics());

        int rayonHauteur = Math.max(1, Math.round(rayonDip));
        // Example: a 100 px extension forces the radius to at least 45 px, even when margeBas
        // converts to 36 px.
        rayonHauteur = Math.max(rayonHauteur, Math.round(extensionHauteur * 0.45f)); // au moins 45 % de l'extension

        // Utilise le parent comme vue de recouvrement lorsque c'est une View, sinon la liste elle-même.
        ViewParent parent = vue_defilement.getParent();
        // When the list has no View parent, the overlay and its layout listener go on the list
        // itself.
        View ancètre = parent instanceof View ? (View) parent : vue_defilement;

        ScrollEdgeEffect effet = new ScrollEdgeEffect(
                vue_defilement,
                ancètre,
                extensionHauteur,
                rayonHauteur,
                color
        );
        RecyclerView vueDefilement = effet.viewRef.get();
        View overlay = effet.overlayRef.get();
        if (vueDefilement != null && overlay != null) {
            overlay.getOverlay().add(effet.drawable);

            vueDefilement.addOnScrollListener(effet.scrollCallback);
            vueDefilement.addOnLayoutChangeListener(effet.firstLayoutListener);
            overlay.addOnLayoutChangeListener(effet.secondLayoutListener);
            vueDefilement.addOnAttachStateChangeListener(effet.attachListener);

            effet.invalidateEdges(); // état initial
        }
        // The effect is recorded even when it could not be attached, so the next call still tears
        // it down.
        fadeStates.put(vue_defilement, effet);

        // désactive les fondus natifs du framework.
        vue_defilement.setHorizontalFadingEdgeEnabled(false);
        // Turned off so that only the custom overlay draws an edge fade.
        vue_defilement.setVerticalFadingEdgeEnabled(false);

        // désactive l'effet de surdéfilement.
        vue_defilement.setOverScrollMode(View.OVER_SCROLL_NEVER);
        vue_defilement.invalidate();
    }
}
