package app.film;

/**
 * A provider of channel transports, found by reflection; callers only check a class against it
 * and create an instance.
 */
public abstract class FocusHost {
}
