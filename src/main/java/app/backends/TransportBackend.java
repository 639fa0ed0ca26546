package app.backends;

/**
 * A backend that event batches are sent to, looked up by name in a BackendRegistry. The upload
 * code of the in-tree datatransport copy calls no member on it directly; it casts it to the
 * backend's configuration.
 */
public interface TransportBackend {
}
