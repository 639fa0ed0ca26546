package app.playback;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.utils.StickyLinearLayoutManager;
import com.albevo.wave_iptv.utils.recyclerview.StickyFocusLinearLayoutManager;

import java.util.WeakHashMap;

/**
 * Helper utilitaire pour les opérations de défilement et focus dans les RecyclerView.
 * Centralise la logique de défilement avec retry.
 */
public abstract class RecyclerFocusHelper {

    /**
     * lock guards requestCounter. pendingRequests is synchronized on itself instead.
     */
    public static final Object lock = new Object();
    /**
     * This counter is shared by every RecyclerView. A scheduleScroll on any list makes
     * isCurrentRequest false for all older ids, on every list.
     */
    public static int requestCounter = 0;

    // Dernier identifiant de requête par RecyclerView (accès synchronisé)
    public static final WeakHashMap<RecyclerView, Integer> pendingRequests =
            new WeakHashMap<>();

    /**
     * Incrémente et retourne un nouvel identifiant de requête.
     * @param recyclerView le RecyclerView associé.
     * @return un identifiant unique de requête.
     */
    public static int nextRequestId(@NonNull RecyclerView recyclerView) {
        synchronized (pendingRequests) {
            // The first id for a view is 1. Since entries are weak, a collected RecyclerView drops
            // its entry.
            int current = pendingRequests.getOrDefault(recyclerView, 0);
            int next = current + 1;
            pendingRequests.put(recyclerView, next);
            return next;
        }
    }

    /**
     * Vérifie si une requête est toujours en attente pour un RecyclerView.
     * @param recyclerView le RecyclerView.
     * @param requestId l'identifiant de requête à vérifier.
     * @return true si la requête est toujours en attente.
     */
    public static boolean isPending(@NonNull RecyclerView recyclerView, int requestId) {
        synchronized (pendingRequests) {
            Integer currentRequest = pendingRequests.get(recyclerView);
            return currentRequest != null && currentRequest == requestId;
        }
    }

    /**
     * Clamp une position entre 0 et count-1.
     * Retourne -1 si count<=0.
     * Si la position est négative, retourne 0.
     * @param position la position à clamp.
     * @param count le nombre d'éléments dans l'adapter.
     * @return la position clampée.
     */
    public static int clampPosition(int position, int count) {
        if (count <= 0) return -1;                // rien à focaliser
        if (position == -1 || position < 0) return 0;
        // For example, (5, 3) gives 2, (-4, 3) gives 0, and any position with count 0 gives -1.
        return Math.min(position, count - 1);
    }

    /**
     * Lance un scroll et/ou focus avec retry.
     * - incrémente les compteurs pour invalider les anciennes requêtes
     * - si possible, appelle A0() et tente un focus immédiat, sinon relance un défilement
     * - planifie la suite au prochain frame d'animation
     * @param recyclerView le RecyclerView cible.
     * @param targetPosition la position à atteindre.
     * @param callback un callback optionnel pour gérer le défilement.
     */
    public static void scheduleScroll(@Nullable RecyclerView recyclerView, int targetPosition, @Nullable PositionCallback callback) {
        if (recyclerView == null) return;

        // Invalide toute requête précédente pour ce RecyclerView
        nextRequestId(recyclerView);

        int envPerm;
        synchronized (lock) {
            envPerm = ++requestCounter;
        }

        if (!recyclerView.isComputingLayout()) {
            recyclerView.stopScroll();
            if (tryFocus(recyclerView, targetPosition)) {
                return;
            }

            // A fresh per-view id is taken so that retryScroll's isPending check passes for this
            // call. This also invalidates any earlier listener still waiting on this view.
            int retryRequestId = nextRequestId(recyclerView);
            retryScroll(targetPosition, retryRequestId, 0, recyclerView, callback);
        }

        // Planifie la suite au prochain frame d'animation
        Runnable orchestrator = new DelayedLayoutRunnable(targetPosition, envPerm, 0, recyclerView, callback);
        // This is not reached when the immediate focus succeeds.
        recyclerView.postOnAnimation(orchestrator);
    }

    /**
     * Vérifie si un requestId est toujours la requête courante (non invalidée).
     * @param myRequestId l'identifiant de requête à vérifier.
     * @return true si la requête est toujours la courante.
     */
    public static boolean isCurrentRequest(int myRequestId) {
        synchronized (lock) {
            return myRequestId == requestCounter;
        }
    }
    /**
     * Tente de focus la position cible; sinon relance un défilement et un focus différé.
     * @param position la position cible.
     * @param attempt le numéro de tentative courant.
     * @param requestId l'identifiant de requête courant.
     * @param recyclerView le RecyclerView concerné.
     * @param callback le callback de défilement optionnel.
     */
    public static void scrollWhenReady(int position, int attempt, int requestId, @NonNull RecyclerView recyclerView, PositionCallback callback) {
        // Checked against the shared counter, not the per-view id.
        if (!isCurrentRequest(requestId)) return;

        if (recyclerView.isComputingLayout()) {
            focusVisibleChild(position, attempt, requestId, recyclerView, callback);
            return;
        }

        if (!recyclerView.isShown()) {
            focusVisibleChild(position, attempt, requestId, recyclerView, callback);
            return;
        }

        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        int count = adapter != null ? adapter.getItemCount() : 0;
        if (count <= 0) {
            // With an empty adapter, the method keeps polling through focusVisibleChild only for
            // the first three attempts, then drops the request.
            if (attempt < 3) {
                focusVisibleChild(position, attempt, requestId, recyclerView, callback);
            }
            return;
        }

        int finalPos = clampPosition(position, count);

        if (tryFocus(recyclerView, finalPos)) {
            return;
        }

        int retryId = nextRequestId(recyclerView);
        retryScroll(finalPos, retryId, 0, recyclerView, callback);
        focusVisibleChild(finalPos, attempt, requestId, recyclerView, callback);
    }

    /**
     * Essaie de focus l'item ciblé s'il est affiché et focusable.
     * @param recyclerView le RecyclerView concerné.
     * @param finalPos la position cible.
     * @return true si l'item a (ou garde) le focus.
     */
    public static boolean tryFocus(@NonNull RecyclerView recyclerView, int finalPos) {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        int count = adapter != null ? adapter.getItemCount() : 0;

        if (count <= 0) return false;
        finalPos = clampPosition(finalPos, count);

        RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
        View targetView = (lm != null) ? lm.findViewByPosition(finalPos) : null;

        if (targetView != null && targetView.isShown() && targetView.isFocusable()) {
            // Also succeeds when the view already holds focus even though requestFocus returned
            // false.
            if (targetView.requestFocus() || targetView.hasFocus()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Focus le child visible le plus proche après quelques tentatives.
     * @param position la position cible.
     * @param attempt le numéro de tentative courant.
     * @param requestId l'identifiant de requête courant.
     * @param recyclerView le RecyclerView concerné.
     * @param callback le callback optionnel pour gérer le défilement.
     */
    public static void focusVisibleChild(int position, int attempt, int requestId, @NonNull RecyclerView recyclerView, PositionCallback callback) {
        if (!isCurrentRequest(requestId)) return;

        // 🔁 ESSAI PROGRESSIF
        if (attempt < 3) {
            // Attempts 0, 1 and 2 wait 50, 90 and 140 ms. From attempt 3 on, the method stops
            // retrying and focuses the nearest child.
            long delay = (attempt == 0) ? 50L :
                    (attempt == 1) ? 90L :
                            140L;

            recyclerView.postDelayed(
                    new AnimationStepRunnable(recyclerView, position, callback, attempt, requestId, 0),
                    delay
            );
            return;
        }

        // ✅ FOCUS SUR LE PLUS PROCHE
        if (!recyclerView.isShown()) return;
        View best = null;
        int bestDistance = Integer.MAX_VALUE;

        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View child = recyclerView.getChildAt(i);
            if (child == null || !child.isShown() || !child.isFocusable()) continue;

            View cv = recyclerView.findContainingItemView(child);
            RecyclerView.ViewHolder vh = (cv == null) ? null : recyclerView.getChildViewHolder(cv);
            int childPos = (vh != null) ? vh.getBindingAdapterPosition() : -1;
            if (childPos == -1) continue;

            int d = Math.abs(childPos - position);
            // Strict less-than means a tie keeps the child that comes first in layout order.
            if (d < bestDistance) {
                bestDistance = d;
                best = child;
            }
        }

        if (best != null) {
            best.requestFocus();
        }
    }

    /**
     * Réessaie le défilement si la position cible n'est pas encore chargée.
     * @param position la position cible.
     * @param requestId l'identifiant de requête courant.
     * @param attempt le numéro de tentative courant.
     * @param recyclerView le RecyclerView concerné.
     * @param callback le callback optionnel pour gérer le défilement.
     */
    public static void retryScroll(int position, int requestId, int attempt, @NonNull RecyclerView recyclerView, PositionCallback callback) {
        // Uses the per-view id, so only a newer nextRequestId on the same RecyclerView cancels
        // this.
        if (!isPending(recyclerView, requestId)) return;

        if (recyclerView.isComputingLayout()) {
            if (attempt < 3) {
                recyclerView.postOnAnimation(
                        new AnimationStepRunnable(recyclerView, position, callback, requestId, attempt, 1)
                );
            }
            return;
        }

        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        int itemCount = (adapter != null) ? adapter.getItemCount() : 0;

        // Adapter vide : rien à faire
        if (itemCount <= 0) return;

        recyclerView.stopScroll();

        int finalPos = clampPosition(position, itemCount);
        performScroll(recyclerView, finalPos, callback);
    }

    /**
     * Exécute le défilement via un callback personnalisé, ou via le layout manager.
     * @param recyclerView le RecyclerView concerné.
     * @param position la position cible.
     * @param callback le callback optionnel pour gérer le défilement.
     */
    public static void performScroll(@NonNull RecyclerView recyclerView, int position, @Nullable PositionCallback callback) {
        // 1) callback si fourni (priorité maximale)
        if (callback != null) {
            // Any exception from the callback falls through to the layout-manager path instead of
            // propagating.
            try {
                callback.scrollTo(recyclerView, position);
                return;
            } catch (Exception ignored) { /* fallback */ }
        }

        RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();

        // 2) layout managers sticky
        if (lm instanceof StickyFocusLinearLayoutManager s) {
            s.scrollToPositionSticky(recyclerView, position);
            return;
        }

        if (lm instanceof StickyLinearLayoutManager s) {
            s.scrollToPositionSticky(recyclerView, position);
            return;
        }

        // 3) fallback standard
        recyclerView.scrollToPosition(position);
    }

    /**
     * Planifie un défilement :
     * - tant que la liste est en cours de layout ou masquée, réessaie toutes les 40 ms (tant que attempt < 6)
     * - la requête est abandonnée si elle n'est plus la courante
     * - sinon défile puis vérifie au frame suivant
     */
    public static void scheduleRetry(int position, int attempt, int requestId, @NonNull RecyclerView recyclerView, @Nullable PositionCallback callback) {
        if (!isCurrentRequest(requestId)) return;

        if (recyclerView.isComputingLayout()) {
            // Polls every 40 ms, and attempt must be below 6 for another try to be posted.
            if (!isCurrentRequest(requestId) || attempt >= 6) {
                return;
            }

            recyclerView.postDelayed(
                    new AnimationStepRunnable(recyclerView, position, callback, attempt, requestId, 3),
                    40L
            );
            return;
        }

        // Liste masquée : nouvel essai après un délai
        if (!recyclerView.isShown()) {
            if (!isCurrentRequest(requestId) || attempt >= 6) {
                return;
            }

            recyclerView.postDelayed(
                    new AnimationStepRunnable(recyclerView, position, callback, attempt, requestId, 3),
                    40L
            );
            return;
        }

        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        int envPerm = (adapter != null) ? adapter.getItemCount() : 0;

        // An empty adapter abandons the request without posting another try.
        if (envPerm <= 0) {
            return;
        }

        int finalPos = clampPosition(position, envPerm);

        // 1️⃣ scroll
        performScroll(recyclerView, finalPos, callback);

        // 2️⃣ vérification au frame suivant + focus
        recyclerView.postOnAnimation(
                new AnimationStepRunnable(
                        attempt,
                        finalPos,
                        requestId,
                        recyclerView,
                        callback
                )
        );
    }
}
