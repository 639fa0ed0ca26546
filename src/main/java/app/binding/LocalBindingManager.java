/*
 * Holds one delegate object and casts it to a different type in each method: a connection pool,
 * Resources, a Context, a DrawerLayout, a ValueHolder, a SyncManager or an AppDatabase. A method
 * works only on an instance whose constructor received the type that method casts to. importList
 * sets up staging, importListPages fetches paginated list pages and stages their rows, and
 * importList then runs the final staging task. resolveBinding looks up a stored Trakt binding by
 * several ids and checks it against local film or series rows; findMovie and findSeries build on
 * it.
 */
package app.binding;

import androidx.core.view.accessibility.AccessibilityViewCommand;

import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;

import app.dao.SyncApiException;
import sync.RowBatchTask;
import app.dao.MediaRef;
import app.dao.ListStateTask;
import sync.StageTask;
import app.dao.SyncManager;

import app.ui.ContentType;
import app.ui.StreamKey;

import app.epg.BitmapResource;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.SerieEntity;
import com.albevo.wave_iptv.entity.TraktLocalBindingEntity;

import common.SyncLog;

import okhttp3.internal.connection.RealConnectionPool;

import content.ClockState;

import factory.Factory;

import hooks.Hook;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import com.bumptech.glide.load.Options;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.bumptech.glide.load.engine.Resource;

import app.sync.SyncImporter;

import okhttp3.internal.concurrent.TaskRunner;

import textview.TextViewHelper;

import trakt.sync.MediaIds;
import trakt.sync.TraktSyncUtils;

import com.bumptech.glide.util.GlideSuppliers;

import widget.ValueHolder;
import widget.ValuePair;

/**
 * Validates and stores bindings between Trakt item keys and local playlist/content records.
 *
 * <p>The class also serves as a shared implementation for several small adapters; each of them
 * uses {@link #delegate} as a different type.</p>
 */
public final class LocalBindingManager implements ResourceTransformer, GlideSuppliers.GlideSupplier, AccessibilityViewCommand, Hook,
    Factory, ValuePair {
  /**
   * Each method casts this to a single type, so calling a method on an instance built with another
   * type throws ClassCastException.
   */
  public final Object delegate;

  /**
   * Builds an OkHttp connection pool that runs on the shared TaskRunner.
   */
  public LocalBindingManager(int maxIdleConnections, long keepAliveDuration, TimeUnit unit) {
    RealConnectionPool pool = new RealConnectionPool(TaskRunner.INSTANCE, maxIdleConnections,
        keepAliveDuration, unit);
    delegate = pool;
  }

  public LocalBindingManager(Object delegate) {
    this.delegate = delegate;
  }

  /**
   * The caller's list is copied before wrapping, so later changes to it do not show through.
   */
  public LocalBindingManager(ArrayList list) {
    delegate = Collections.unmodifiableList(new ArrayList<>(list));
  }

  public LocalBindingManager(TextView view) {
    delegate = new TextViewHelper(view);
  }

  @Override
  public int getFirst() {
    return ((ValueHolder) delegate).firstValue;
  }

  @Override
  public int getSecond() {
    return ((ValueHolder) delegate).secondValue;
  }

  @Nullable
  @Override
  public Resource transform(Resource resource, Options options) {
    Resources resources = (Resources) delegate;
    // A null input gives a null result; anything else is wrapped together with the delegate
    // Resources.
    if (resource == null) {
      return null;
    }
    return new BitmapResource(resources, resource);
  }

  @Override
  public Object get() {
    // "connectivity" is the Context service name for ConnectivityManager.
    return (ConnectivityManager) ((Context) delegate).getSystemService("connectivity");
  }

  @Override
  public boolean perform(@NonNull View view, @Nullable AccessibilityViewCommand.CommandArguments arguments) {
    DrawerLayout drawerLayout = (DrawerLayout) delegate;
    // Closes the drawer view unless its mode is 2.
    if (drawerLayout.isDrawerOpen(view) && drawerLayout.getDrawerLockMode(view) != 2) {
      drawerLayout.closeDrawer(view, true);
      // True is returned only when an open, closable drawer was closed, which reports the command
      // as handled.
      return true;
    }
    return false;
  }

  /**
   * Imports a remote list into a fresh staging area and clears the staging data afterwards
   * when the account still has a session.
   */
  public ArrayList importList(StreamKey account, String path, String arrayKey, String listKey)
      throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException,
      NoSuchPaddingException, JSONException, SyncApiException {
    String stagePrefix = "stage:" + listKey + ":";
    // Each run gets its own key under the list prefix, for example "stage:watchlist:" followed by
    // a random UUID.
    String stageKey = stagePrefix + UUID.randomUUID();
    SyncManager client = (SyncManager) delegate;
    SyncImporter store = (SyncImporter) client.generation;
    // Before importing, a StageTask with mode 0 runs over the whole prefix, which covers the keys
    // of every earlier run for this list.
    store.runInDatabase(account, new StageTask(account, stagePrefix, 0));
    try {
      return importListPages(account, path, arrayKey, listKey, stageKey);
    } finally {
      // The finally block runs after a result, a null return or an exception, but the task for
      // this run's stageKey is skipped once the account is no longer current.
      if (client.isCurrent(account)) {
        store.runInDatabase(account, new StageTask(account, stageKey, 1));
      }
    }
  }

  /**
   * Reads up to 20 pages of a list, stages every item and commits the list state only when the
   * pages form one consistent snapshot. Returns null when the response is invalid or incomplete.
   */
  public ArrayList importListPages(StreamKey account, String path, String arrayKey, String listKey,
                                   String stageKey)
      throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException,
      NoSuchPaddingException, JSONException, SyncApiException {
    SyncManager client = (SyncManager) delegate;
    SyncImporter store = (SyncImporter) client.generation;
    JSONObject state = new JSONObject();
    // seenKeys spans all pages, so a key repeated on a later page is caught; index is the row
    // number across all pages.
    HashSet seenKeys = new HashSet<>();
    ArrayList lists = new ArrayList<>();
    // A value of -1 means no page has been accepted yet, so the first page sets the totals that
    // later pages must match.
    int totalItems = -1;
    int totalPages = -1;
    int page = 1;
    String updatedAt = null;
    int index = 0;
    // At most 20 requests of 500 items each, matching the 10000-item cap checked below.
    while (page <= 20) {
      JSONObject response = client.requestWithRetry(account, "GET", path + "?page=" + page + "&limit=500", null)
          .json();
      JSONArray items = response.optJSONArray(arrayKey);
      JSONObject pagination = response.optJSONObject("pagination");
      if (items != null && pagination != null) {
        int pageTotalItems = pagination.getInt("total_items");
        int pageTotalPages = pagination.getInt("total_pages");
        String pageUpdatedAt = MediaRef.readTrimmedId(response, "updated_at");
        // A later page whose updated_at differs from the earlier pages means the list changed
        // while it was being read, so the partial import is dropped.
        if (updatedAt != null && !updatedAt.equals(pageUpdatedAt)) {
          SyncLog.warn("list_snapshot_incomplete");
          return null;
        }
        if (page == 1) {
          state.put("type", MediaRef.readTrimmedId(response, "type"));
        }
        // Totals must fall within 0..10000 items and 0..20 pages, a page may hold at most 500
        // items, the echoed page must equal the requested one, and later pages must repeat the
        // earlier totals; for example, page 1 reporting 1200 items and page 2 reporting 1201
        // fails.
        if (pageTotalItems >= 0 && pageTotalItems <= 10000 && pageTotalPages >= 0 && pageTotalPages <= 20
            && items.length() <= 500 && pagination.getInt("page") == page
            && (totalItems < 0 || totalItems == pageTotalItems && totalPages == pageTotalPages)) {
          ArrayList rows = new ArrayList<>();
          int position = 0;
          while (position < items.length()) {
            JSONObject item = items.getJSONObject(position);
            JSONObject ids = item.optJSONObject("ids");
            String simklId = MediaRef.readTrimmedId(ids, "simkl_id");
            if (simklId.isEmpty()) {
              simklId = MediaRef.readTrimmedId(ids, "simkl");
            }
            String itemKey;
            // List entries use their own id as the key; other items use "type:simklId", so type
            // "movie" with id "42" gives "movie:42".
            if ("lists".equals(arrayKey)) {
              itemKey = MediaRef.readTrimmedId(item, "id");
            } else {
              itemKey = MediaRef.readTrimmedId(item, "type") + ":" + simklId;
            }
            // An empty key, a key missing its id part (ending in ":"), or a repeated key rejects
            // the whole import.
            if (itemKey.isEmpty() || itemKey.endsWith(":") || !seenKeys.add(itemKey)) {
              SyncLog.warn("invalid_list_response");
              return null;
            }
            if ("lists".equals(arrayKey)) {
              lists.add(item);
            }
            // The row number is zero-padded to eight digits (7 becomes "00000007"), so the text
            // order matches the import order.
            rows.add(SyncImporter.buildSnapshotRecord(account, stageKey,
                String.format(Locale.ROOT, "%08d", Integer.valueOf(index)), item));
            position++;
            index++;
          }
          // Each page's rows are written in one batch before the next page is requested.
          store.runInDatabase(account, new RowBatchTask(0, rows));
          // On the last reported page the loop stops; a first page that reports 0 pages also stops
          // here, because 1 >= 0.
          if (page >= pageTotalPages) {
            totalItems = pageTotalItems;
            break;
          }
          page++;
          // These values are checked against the next page's pagination and updated_at.
          totalPages = pageTotalPages;
          updatedAt = pageUpdatedAt;
          totalItems = pageTotalItems;
          continue;
        }
        SyncLog.warn("list_snapshot_incomplete");
        return null;
      }
      SyncLog.warn("invalid_list_response");
      return null;
    }
    // The list state is committed only when the rows staged equal total_items; for example, 1199
    // rows against a reported 1200 returns null.
    if (index == totalItems) {
      state.put("at", System.currentTimeMillis());
      store.runInDatabase(account, new ListStateTask(account, listKey, stageKey, arrayKey, path, state));
      // The importer is notified only after the list state task has run; the returned list is
      // empty unless arrayKey is "lists".
      client.onListImported(account);
      return lists;
    }
    SyncLog.warn("list_snapshot_incomplete");
    return null;
  }

  // bindContent is called by nothing (it writes a TMDB link DAO that exists nowhere):
  // LocalBindingManagerUnbuiltKinds.

  @Nullable
  public ClockState resolveBinding(long userId, @NonNull ContentType contentType,
                                   @NonNull MediaIds ids) {
    AppDatabase db = (AppDatabase) delegate;
    TraktLocalBindingEntity entity = null;
    // A userId of 0 or less skips every lookup and yields null.
    if (userId > 0L) {
      String typeName = contentType.name();
      // Lookups run in order: item key, then Trakt id, then TMDB id through findBindingByLocal;
      // each later lookup runs only while the result so far is not active.
      String itemKey = buildItemKey(ids);
      if (!TextUtils.isEmpty(itemKey)) {
        entity = db.traktLocalBindingDao()
            .findBindingByRemote(userId, typeName, itemKey);
      }
      if (!isActiveBinding(entity)) {
        String traktId = normalizeOrNull(ids.trakt);
        if (!TextUtils.isEmpty(traktId)) {
          entity = db.traktLocalBindingDao()
              .findBinding(userId, typeName, traktId);
        }
      }
      if (!isActiveBinding(entity)) {
        String tmdbId = TraktSyncUtils.trimToNull(ids.tmdb);
        if (!TextUtils.isEmpty(tmdbId)) {
          entity = db.traktLocalBindingDao().findBindingByLocal(userId, typeName, tmdbId);
        }
      }
      // An inactive result from the last lookup is discarded as well.
      if (!isActiveBinding(entity)) entity = null;
    }
    if (entity == null) {
      return null;
    }

    long contentId = entity.contentId;
    // This bound keeps the cast to int below from wrapping.
    if (contentId > Integer.MAX_VALUE) {
      return null;
    }
    ClockState node = new ClockState(entity.playlistId, (int) contentId);
    // When the local row no longer checks out, the binding row is updated with the current time,
    // keyed by the entity's own user, type and item key, and no result is returned.
    if (!validateBinding(userId, contentType, ids.tmdb, node)) {
      db.traktLocalBindingDao()
          .updateBinding(entity.userId, System.currentTimeMillis(),
              entity.contentType, entity.itemKey);
      return null;
    }
    return node;
  }

  @Nullable
  public FilmEntity findMovie(long userId, @NonNull MediaIds ids) {
    ClockState node = resolveBinding(userId, ContentType.MOVIE, ids);
    return node == null ? null
        : ((AppDatabase) delegate).filmDao().findFilm(node.contentId, userId, node.playlistId);
  }

  @Nullable
  public SerieEntity findSeries(long userId, @NonNull MediaIds ids) {
    ClockState node = resolveBinding(userId, ContentType.TV, ids);
    return node == null ? null
        : ((AppDatabase) delegate).serieDao().findSerie(node.contentId, userId, node.playlistId);
  }

  /**
   * Validates local playlist membership and a local TMDB identity when both sides expose one.
   */
  public boolean validateBinding(long userId, @NonNull ContentType contentType, @Nullable String tmdbId,
                                 @NonNull ClockState node) {
    // A playlistId or contentId of 0 or less can never match a local row.
    if (node.playlistId <= 0L || node.contentId <= 0) {
      return false;
    }

    String expectedTmdbId = TraktSyncUtils.trimToNull(tmdbId);
    AppDatabase db = (AppDatabase) delegate;
    // MOVIE is checked against films; every other type is checked against series.
    if (contentType == ContentType.MOVIE) {
      FilmEntity movie = db.filmDao()
          .findFilm(node.contentId, userId, node.playlistId);
      // For a film, the TMDB id being compared is read from trailerUrl; for a series it is read
      // from externalId.
      String currentTmdbId = movie == null ? null : TraktSyncUtils.trimToNull(movie.trailerUrl);
      // The check passes when the row exists and either side has no TMDB id after trimToNull, or
      // both ids are equal.
      return movie != null && (TextUtils.isEmpty(expectedTmdbId) || TextUtils.isEmpty(currentTmdbId)
          || expectedTmdbId.equals(currentTmdbId));
    }

    SerieEntity series = db.serieDao()
        .findSerie(node.contentId, userId, node.playlistId);
    String currentTmdbId = series == null ? null : TraktSyncUtils.trimToNull(series.externalId);
    return series != null && (TextUtils.isEmpty(expectedTmdbId) || TextUtils.isEmpty(currentTmdbId)
        || expectedTmdbId.equals(currentTmdbId));
  }

  /**
   * Active means not deleted, status not "STALE", a positive playlistId, and a contentId from 1 to
   * Integer.MAX_VALUE.
   */
  public static boolean isActiveBinding(@Nullable TraktLocalBindingEntity entity) {
    return entity != null && !entity.isDeleted
        && !"STALE".equals(entity.status)
        && entity.playlistId > 0L && entity.contentId > 0L
        && entity.contentId <= Integer.MAX_VALUE;
  }

  @Nullable
  public static String buildItemKey(@NonNull MediaIds ids) {
    // The key from ids.getKey() is preferred; otherwise the TMDB id is used with a prefix, so
    // "550" gives "tmdb:550", and the result is null when neither is present.
    String key = normalizeOrNull(ids.getKey());
    if (!TextUtils.isEmpty(key)) return key;
    String tmdb = TraktSyncUtils.trimToNull(ids.tmdb);
    return TextUtils.isEmpty(tmdb) ? null : "tmdb:" + tmdb;
  }

  @Nullable
  public static String normalizeOrNull(@Nullable String value) {
    // Null, empty and whitespace-only values become null; "  abc " becomes "abc".
    if (TextUtils.isEmpty(value)) return null;
    value = value.trim();
    return value.isEmpty() ? null : value;
  }
}
