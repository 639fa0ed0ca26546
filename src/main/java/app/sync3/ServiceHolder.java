package app.sync3;

import activation.PlaylistReference;
/**
 * Holds one PlaylistReference, fixed at construction.
 */
public final class ServiceHolder {
    public final PlaylistReference store;

    public ServiceHolder(PlaylistReference reference) {
        this.store = reference;
    }
}
