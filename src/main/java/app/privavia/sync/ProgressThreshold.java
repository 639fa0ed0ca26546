/*
 * Pairs a percentage, which may be null, with a position value.
 */
package app.privavia.sync;

public final class ProgressThreshold {
    public final Double percent;
    public final long position;

    public ProgressThreshold(Double percent, long position) {
        this.percent = percent;
        this.position = position;
    }
}
