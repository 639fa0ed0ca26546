package app.epg3;

/**
 * Receives clicks and long presses on the episode cards of the series details screen.
 */
public interface EpisodeItemListener {
}
