package app.backends;

/** Finds the transport backend registered under a backend name, or null when there is none. */
public interface BackendRegistry {
    TransportBackend backendFor(String backendName);
}
