/*
 * Holds one user's stored payload for a generation, type and key.
 */
package com.albevo.wave_iptv.privavia.persistence;

public class PrivaViaSnapshotEntity {
  public long userId;
  public long id;
  public long generation;
  public String type = "";
  public String key = "";
  public String payload = "{}";
}
