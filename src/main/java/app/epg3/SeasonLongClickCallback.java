package app.epg3;

/**
 * Told when a season card of the series details screen is long-pressed; without one the long
 * press is left unconsumed.
 */
public interface SeasonLongClickCallback {
}
