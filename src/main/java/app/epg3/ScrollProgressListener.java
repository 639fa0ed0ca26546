/*
 * Callback for scroll progress, reported either as a fraction or as a move with an int.
 */
package app.epg3;

public interface ScrollProgressListener {
    void onFraction(float f);

    void onMove(float f, int i);
}
