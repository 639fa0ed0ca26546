package app.epg3;

/**
 * Told when a season card of the series details screen is clicked. The season adapter's click
 * listener reads the holder of this type back and opens that season.
 */
public interface SeasonClickListener {
}
