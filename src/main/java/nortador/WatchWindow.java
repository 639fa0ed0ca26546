package nortador;

import java.util.HashSet;
import java.util.concurrent.atomic.AtomicInteger;

/* Fenetre d'observation: compteurs et clefs vues depuis son debut */
public final class WatchWindow {
    public final int sessionId; // id unique de la session
    public final long startMillis; // debut de la session
    /**
     * Increments are never undone, so the value can go past the 256 cap.
     */
    public final AtomicInteger eventCount = new AtomicInteger(); // compteur global partage par tous les spans et evenements de la session
    public final AtomicInteger openSpans = new AtomicInteger(); // nombre de spans ouverts dans la session
    /**
     * Guarded by synchronizing on the set itself. Draw-watch keys and marked labels share
     * Monitor's 256-key cap.
     */
    public final HashSet seenKeys = new HashSet(); // clefs deja vues pour eviter les doublons

    public WatchWindow(int sessionId, long startMillis) {
        this.sessionId = sessionId;
        this.startMillis = startMillis;
    }
}
