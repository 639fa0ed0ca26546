package app.epg3;

/**
 * Told when an episode card of the series details screen takes focus.
 */
public interface EpisodeFocusListener {
}
