package app.epg3;

/**
 * Listener of a {@link ProgramGuide}: onRefresh after channels and programs are replaced,
 * onWindowChanged when the loaded time window moves.
 */
public interface GuideListener {
    void onRefresh();

    void onWindowChanged();
}
