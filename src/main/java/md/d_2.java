package md;

/**
 * A callback type that ChannelBridge takes on; no member of it is called through this type, so it
 * declares none.
 */
public interface d_2 {
}
