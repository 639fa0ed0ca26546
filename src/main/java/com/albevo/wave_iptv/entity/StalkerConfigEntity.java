/*
 * Holds the portal connection settings for one playlist: portal URL, MAC address, optional
 * credentials and device identifiers, a resolved endpoint, and a timezone that defaults to
 * Europe/London.
 */
package com.albevo.wave_iptv.entity;

public class StalkerConfigEntity {
    public long playlistId;

    public String portalUrl = "";

    public String macAddress = "";

    public String portalUsername;
    public String portalPassword;
    public String serialNumber;
    public String deviceId;
    public boolean sendDeviceId = true;

    public String resolvedEndpoint;

    public String timezone = "Europe/London";
    public long updatedAt;

    /**
     * Returns a new instance with every field assigned from this one; strings share references,
     * which is harmless because they are immutable, so later field edits on either object leave
     * the other unchanged.
     */
    public StalkerConfigEntity copy() {
        StalkerConfigEntity value = new StalkerConfigEntity();
        value.playlistId = playlistId;
        value.portalUrl = portalUrl;
        value.macAddress = macAddress;
        value.portalUsername = portalUsername;
        value.portalPassword = portalPassword;
        value.serialNumber = serialNumber;
        value.deviceId = deviceId;
        value.sendDeviceId = sendDeviceId;
        value.resolvedEndpoint = resolvedEndpoint;
        value.timezone = timezone;
        value.updatedAt = updatedAt;
        return value;
    }
}
