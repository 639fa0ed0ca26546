/*
 * Describes one queued outbound HTTP request for a user and generation, with a retry count,
 * creation time and sent flag.
 */
package com.albevo.wave_iptv.privavia.persistence;

public class PrivaViaOutboxEntity {
  public long id;
  public long userId;
  public long bindingId;
  public String path = "";
  public String query = "";
  public String method = "POST";
  public String contentType = "";
  public String body = "{}";
  public String idempotencyKey = "";
  public long generation;
  public int attempts;
  public long createdAt;
  public boolean sent;
}
