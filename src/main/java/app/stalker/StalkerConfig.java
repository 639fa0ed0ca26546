package app.stalker;

/**
 * Stalker portal settings carried by a synced playlist: filled field by field from the local
 * StalkerConfigEntity or from a pulled map, and written back out under the same names. A portal
 * URL with text also becomes the playlist's server address.
 */
public final class StalkerConfig {
    public String portalUrl;
    public String macAddress;
    public String portalUsername;
    public String portalPassword;
    public String serialNumber;
    public String deviceId;
    /** Whether the device id is sent to the portal; true unless a source says otherwise. */
    public boolean sendDeviceId = true;
    public String timezone;
}
