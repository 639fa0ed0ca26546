package app.epg3;

/**
 * The guide's state for one selected date: referenceTime is the time (epoch ms) the guide is
 * anchored at for that date.
 */
public final class EpgState {
    public final long referenceTime;

    public EpgState(long referenceTime) {
        this.referenceTime = referenceTime;
    }
}
