package engine;

/**
 * Listener slot of an engine job: the engine's job listener or its resource listener. Glide's own
 * listener types are package-private, so the job copy takes this type.
 */
public interface JobListener {
}
