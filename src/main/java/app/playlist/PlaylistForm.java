package app.playlist;

/**
 * The stored values of a Stalker playlist as the edit screen shows them: name, portal URL, MAC
 * address, login, serial number, device id and whether the device id is sent.
 */
public final class PlaylistForm {
    public final String name;
    public final String portal;
    public final String mac;
    public final String username;
    public final String password;
    public final String serial;
    public final boolean sendDeviceId;
    public final String deviceId;

    public PlaylistForm(String name, String portal, String mac, String username, String password, String serial,
            boolean sendDeviceId, String deviceId) {
        this.name = name;
        this.portal = portal;
        this.mac = mac;
        this.username = username;
        this.password = password;
        this.serial = serial;
        this.sendDeviceId = sendDeviceId;
        this.deviceId = deviceId;
    }
}
