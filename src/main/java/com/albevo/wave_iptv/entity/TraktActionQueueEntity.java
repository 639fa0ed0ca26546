/*
 * Queues one action with a dedupe key, a JSON payload that defaults to an empty object, a
 * run-after time, a retry count and the last error.
 */
package com.albevo.wave_iptv.entity;

public class TraktActionQueueEntity {

    public long userId;

    public long playlistId;

    public String dedupeKey = "";

    public String actionType = "";

    public String contentType = "";

    public boolean explicitAction;

    public String payloadJson = "{}";

    public long createdAt;

    public long runAfterAt;

    public int retryCount;

    public String lastError;
}
