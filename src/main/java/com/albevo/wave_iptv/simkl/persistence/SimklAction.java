/*
 * Holds one queued sync action for a user and generation, with empty-string fields, status
 * "queued" and an empty JSON object payload by default.
 */
package com.albevo.wave_iptv.simkl.persistence;

public class SimklAction {
    public long rowId;

    public long userId;

    public long generation;

    public long createdAt;

    public long scheduledAt;

    public int attempts;

    public String entityType = "";

    public String entityId = "";

    public String title = "";

    public String status = "queued";

    public String payloadJson = "{}";

    public String errorCode = "";
}
