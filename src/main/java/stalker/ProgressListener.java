package stalker;

/** Receives the current refresh step. */
public interface ProgressListener {
    /**
     * RefreshTask reports steps 1 to 6 in order. Scopes that are skipped also skip their step
     * numbers.
     */
    void report(int stepIndex);
}
