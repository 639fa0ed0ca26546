package app.epg3;

/**
 * A screen that re-applies its text sizes when the text scale setting changes.
 */
public interface TextScaleListener {
    void onTextScaleChanged();
}
