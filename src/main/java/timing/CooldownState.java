package timing;

/**
 * When a diagnostic report was last sent: wall-clock time, elapsed realtime and the boot count
 * they belong to (elapsed times only compare within one boot).
 */
public final class CooldownState {
    public final long wallTimeMillis;
    public final long elapsedMillis;
    public final int bootCount;

    public CooldownState(long wallTimeMillis, long elapsedMillis, int bootCount) {
        this.wallTimeMillis = wallTimeMillis;
        this.elapsedMillis = elapsedMillis;
        this.bootCount = bootCount;
    }
}
