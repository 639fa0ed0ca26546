/*
 * Turns one list item, a movie or a show, into snapshot records and buffers them in a shared
 * pending list that is flushed to the database in batches. Each item is checked for a Simkl
 * identity and rejected if its key was already seen in this run, through the shared seenIds set.
 * Unless skipDetails is set, it is merged with the stored library entry episode by episode. Each
 * accepted item then adds two records: the full item under source, and a copy without seasons or
 * episodes under source + ":catalog". Records left below the batch size stay in pending after the
 * last call.
 */
package app.dao;

import androidx.leanback.app.h_2;
import app.epg3.ThrowHelper;
import app.sync.SyncImporter;
import app.ui.StreamKey;
import com.bumptech.glide.e_2;
import com.albevo.wave_iptv.simkl.persistence.SimklRecord;
import sync.RowBatchTask;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class MediaImporter {
  public final h_2 host;
  public final StreamKey account;
  public final HashSet seenIds;
  public final boolean skipDetails;
  public final ArrayList<SimklRecord> pending;
  public final String source;

  public MediaImporter(h_2 host, StreamKey account, HashSet<String> seenIds, boolean skipDetails, ArrayList<SimklRecord> pending, String source) {
    this.host = host;
    this.account = account;
    this.seenIds = seenIds;
    this.skipDetails = skipDetails;
    this.pending = pending;
    this.source = source;
  }

  public final void importItem(JSONObject item, String type)
      throws JSONException {
    // The session check comes before any read or buffering, so a failing item leaves pending and
    // seenIds untouched.
    SyncManager manager = (SyncManager) host.delegate;
    manager.checkSession(account);
    SyncImporter importer = (SyncImporter) manager.generation;
    JSONObject media =
        item.optJSONObject("movie".equals(type) ? "movie" : "show");
    MediaRef ref = MediaRef.fromSimklIds(media, type);
    // An item without a usable Simkl id fails as invalid_media_identity.
    if (ref == null || ref.simklId.isEmpty()) {
      ThrowHelper.throwFailure("invalid_media_identity");
      return;
    }
    final String mediaKey = ref.baseKey();
    // seenIds.add returns false for a key already taken in this run, so a repeat fails instead of
    // replacing the first record.
    if (!seenIds.add(mediaKey)) {
      ThrowHelper.throwFailure("duplicate_media_identity");
      return;
    }
    // The type tag is written into the item itself, so it is carried into both records built
    // below.
    item.put("_wave_type", type);
    e_2.T(item);
    // With skipDetails the item is stored as received, with no merge against the stored library
    // entry.
    if (!skipDetails) {
      JSONObject stored = importer.fetchSnapshot
          (account, "library", ref.baseKey());
      e_2.T(item);
      if (stored != null) {
        // Merge the incoming item into the stored library entry, season by season.
        JSONObject merged = new JSONObject(stored.toString());
        Iterator<String> keys = item.keys();
        while (keys.hasNext()) {
          final String key = keys.next();
          if (!"seasons".equals(key)) {
            merged.put(
                key, item.get(key)
            );
          }
        }
        JSONArray seasons = item.optJSONArray("seasons");
        int watchedCount = item.optInt("watched_episodes_count", -1);
        // With no incoming seasons, a watched count below what e_2.f returns for the stored
        // seasons fails as episode_baseline_required; otherwise the stored seasons stay in the
        // merged copy.
        if (seasons == null) {
          if (watchedCount >= 0
              && watchedCount
                  < e_2.f(stored.optJSONArray("seasons"))) {
            ThrowHelper.throwFailure("episode_baseline_required");
            return;
          }
        } else if (watchedCount >= 0 && e_2.f(seasons) == watchedCount) {
          merged.put("seasons", seasons);
        } else {
          // Otherwise each incoming season replaces the stored season with the same number, and
          // its episodes are the stored episodes overlaid by the incoming ones; seasons that exist
          // only in storage are kept.
          TreeMap storedSeasons = e_2.J(
              stored.optJSONArray("seasons")
          );
          for (JSONObject season : e_2.J(seasons).values()) {
            final int number = season.getInt("number");
            JSONObject storedSeason =
                (JSONObject) storedSeasons.get(number);
            TreeMap episodes = e_2.J(
                storedSeason
                    == null ? null : storedSeason
                        .optJSONArray("episodes")
            );
            episodes.putAll(
                e_2.J(
                    season.optJSONArray("episodes")
                )
            );
            JSONObject mergedSeason = new JSONObject(season.toString());
            JSONArray episodeArray = new JSONArray();
            for (JSONObject episode : (Collection<JSONObject>) episodes.values()) {
              episodeArray.put(
                  episode
              );
            }
            JSONObject updatedSeason = mergedSeason.put("episodes", episodeArray);
            storedSeasons.put(number, updatedSeason);
          }
          JSONArray seasonArray = new JSONArray();
          for (JSONObject season : (Collection<JSONObject>) storedSeasons.values()) {
            seasonArray.put(
                season
            );
          }
          // After the merge, an e_2.f value for the combined seasons above the reported watched
          // count, say 12 against 10, fails as episode_baseline_required.
          if (watchedCount >= 0
              && e_2.f(seasonArray) > watchedCount) {
            ThrowHelper.throwFailure("episode_baseline_required");
            return;
          }
          merged.put("seasons", seasonArray);
        }
        item = merged;
      }
    }
    // The record is keyed by the same baseKey that seenIds tracks.
    SimklRecord record =
        SyncImporter.buildSnapshotRecord(
            account, source, ref.baseKey(), item
        );
    pending.add(record);
    // The catalog copy keeps only item-level fields, dropping seasons and episodes.
    JSONObject catalog = new JSONObject();
    Iterator<String> keys = item.keys();
    while (keys.hasNext()) {
      final String key = keys.next();
      if (!"seasons".equals(key)
          && !"episodes".equals(key)) {
        catalog.put(key, item.get(key));
      }
    }
    pending.add(
        SyncImporter.buildSnapshotRecord(
            account, source + ":catalog", ref.baseKey(), catalog
        )
    );
    // Each item adds two records, so a list that starts empty is flushed as RowBatchTask(3,
    // pending) after every 20 items and then cleared.
    if (pending.size() >= 40) {
      importer.runInDatabase(account, new RowBatchTask(3, pending));
      pending.clear();
    }
  }
}
