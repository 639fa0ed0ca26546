package integration;

/** The service that keeps a profile's VOD state: none, Trakt, Simkl or PrivaVia. */
public enum SyncProvider {
    NONE,
    TRAKT,
    SIMKL,
    PRIVAVIA
}
