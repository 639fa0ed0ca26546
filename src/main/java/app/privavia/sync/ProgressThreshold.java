package app.privavia.sync;

public final class ProgressThreshold {
    public final Double percent;
    public final long position;

    public ProgressThreshold(Double d, long j) {
        this.percent = d;
        this.position = j;
    }
}
