/*
 * Declares the storage operations for three kinds of PrivaVia data: bindings, outbox rows waiting
 * to be sent, and snapshots. Most operations are scoped by user id and generation, many also by a
 * type string and some by a key, so rows from an older generation stay apart from current ones.
 * List queries return a raw ArrayList, so callers must cast each element.
 */
package com.albevo.wave_iptv.privavia.persistence;

import java.util.ArrayList;

public interface PrivaViaDao {
  void upsertBinding(PrivaViaBindingEntity binding);

  void insertOutbox(PrivaViaOutboxEntity row);

  ArrayList findBindings(long userId, long generation, String type);

  void updateBindingField(long userId, long generation, String key, String value);

  ArrayList findOutbox(long userId, long generation, String type);

  PrivaViaBindingEntity findBinding(long userId, long generation, String type, String key);

  /**
   * Returns one page of limit rows after skipping offset rows. Example: limit 50 and offset 100
   * give rows 101 to 150 of the query's order.
   */
  ArrayList findSnapshotsPage(long userId, String listId, long generation, String type, int limit, int offset);

  void trimEntries(long userId, long id, long generation, long timestamp, String status);

  ArrayList findSnapshotsForReport(long userId, long generation, long since, String type);

  /**
   * Takes columns one by one instead of an PrivaViaOutboxEntity.
   */
  void updateOutboxRetry(
      long userId,
      String type,
      long generation,
      String key,
      long createdAt,
      int attempts,
      long lastAttempt,
      boolean sent,
      String body);

  ArrayList findSnapshotsForSync(long userId, long generation, String type);

  void deleteBindings(long userId, long generation, String type);

  int updateOutboxAttempt(long userId, long id, long lastAttempt, String errorCode, String status);

  void deleteOutbox(long userId, long generation, long id, String type);

  ArrayList findWatchlistOutbox(long userId, long generation, String type);

  int removeEntry(long userId, long generation, String type, String key);

  PrivaViaOutboxEntity findOutboxEntry(long userId, long generation, String type, String key);

  PrivaViaSnapshotEntity findSnapshotEntry(long userId, long generation, String type, String key);

  ArrayList findSnapshots(long userId, long generation, String type, String key);

  /**
   * Scoped by user id alone, so it covers every generation and type for that user, as
   * deleteOutboxForUser and deleteSnapshotsForUser do for their own tables.
   */
  void deleteUserData(long userId);

  void upsertSnapshot(PrivaViaSnapshotEntity snapshot);

  ArrayList findScrobbleOutbox(long userId, long generation, String type);

  ArrayList findPlaybackSnapshots(long userId, long generation, long since, String type);

  int countOutboxTotal(long userId, long generation, String type);

  int countOutbox(long userId, long generation, String type);

  void deleteOutboxForUser(long userId);

  void deleteSnapshotsForUser(long userId);

  ArrayList findBindingsForContent(
      long userId, String type, long generation, long since, long until, String key);
}
