/*
 * Holds one stored sync record for a user; text fields default to empty and the payload to an
 * empty JSON object.
 */
package com.albevo.wave_iptv.simkl.persistence;

public class SimklRecord {
    public long rowId;

    public long userId;

    public long syncedAt;

    public String type = "";

    public String title = "";

    public String externalId = "";

    public String payloadJson = "{}";
}
