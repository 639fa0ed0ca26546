package app.gestures;

/**
 * Tap target for TouchHandler: recentTap tells onTap whether the previous tap came within 300 ms,
 * and lastTapTime holds the wall-clock time of the last tap.
 */
public abstract class TapDetector {
    public long lastTapTime;
    public boolean recentTap;

    public abstract void onTap();
}
