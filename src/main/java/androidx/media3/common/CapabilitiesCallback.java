package androidx.media3.common;

/**
 * Audio capabilities callback of a player screen: c is the screen, b its release count when the
 * request was made.
 */
public final class CapabilitiesCallback {
    public final Object c;
    public final int b;

    public CapabilitiesCallback(Object c, int b) {
        this.c = c;
        this.b = b;
    }
}
