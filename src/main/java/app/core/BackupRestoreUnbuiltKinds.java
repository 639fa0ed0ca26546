// Members of BackupRestore that cannot compile here, as they are (word for word), out of the build: the full
// database restore. restoreFromUri's recovered body refuses the restore while a sync job runs through
// AppDatabase.syncJobDao(), a DAO (and table) that AppDatabase and its schema have under no name; the guard moves
// with the restore it guards. restoreBackup, restoreLegacyJson and restoreSqliteFile are reached only from it, and
// the last two stage episodes through AppProvider.prepareEpisodeTables/hasEpisodeSchema and
// jalmevan.JalmeVanScripts (SQL assets profile_clone_episode_restore_*.sql), which exist nowhere in the tree.
// BackupRestore.restoreFromUri keeps only the refusal path. The helpers these use stay in BackupRestore.
package app.core;

import app.theme2.IntPair;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.OpenableColumns;
import android.util.Base64;
import android.util.Xml;
import com.albevo.wave_iptv.AppDatabase;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import dispatch.PrefsRestoreResult;
import app.epg3.CallbackDispatcher;
import app.history.ChannelSyncManager;
import lastSession.ActionCodes;
import jalmevan.JalmeVanScripts;
import app.query.AppProvider;
import androidx.sqlite.db.SupportSQLiteDatabase;
import app.sync3.PlaylistSyncUtils;
import activity.windowtracker.BackupParserFactory;

import static app.core.BackupRestore.*;

final class BackupRestoreUnbuiltKinds {

    // The recovered restoreFromUri.
    /**
     * Restores a full backup from a document or SMB uri, in the frame of its sibling
     * AppUtils.restoreSettings: refused while another backup/restore holds the operation or a
     * sync job runs; the stream (opened as AppUtils.readSettingsBackup opens it) goes through
     * ProgressInputStream into restoreBackup, whose stages report to listener. The full backup is
     * a plain zip (or legacy JSON): stageBackup sniffs those itself, so the stream is not
     * decrypted. The counts come from the StreamStats in resolveActiveSelection's order; partial
     * is set when some table, row or preference file of the backup was skipped or failed.
     */
    public static PlaylistResult restoreFromUri(Context context, Uri uri, PlaybackListener listener, BackupParserFactory parser)
            throws IOException, NoSuchAlgorithmException, JSONException {
        if (!UpdateSourceTracker.acquire(OperationType.RESTORE)) {
            throw new BackupRefusedException();
        }
        boolean restored = false;
        PlaylistResult result;
        try {
            synchronized (StringUtils.backupLock) {
                parser.checkNotRunning();
                if (AppDatabase.getInstance(context).syncJobDao().getRunningJob() != null) {
                    throw new RestoreRefusedException();
                }
                InputStream opened;
                long totalLength;
                if (SmbBackupHelper.INSTANCE.isSmbUrl(uri.toString())) {
                    ChainedInputStream smbStream = SmbBackupHelper.INSTANCE.findBackup(context, uri);
                    totalLength = smbStream.middleStream.length();
                    opened = smbStream;
                } else {
                    totalLength = queryDocumentSize(context, uri);
                    opened = context.getContentResolver().openInputStream(uri);
                }
                if (opened == null) {
                    com.google.protobuf.ThrowHelper.throwIomError("Unable to open backup");
                    return null;
                }
                StreamStats stats;
                try (ProgressInputStream input = new ProgressInputStream(opened, totalLength, listener, parser)) {
                    stats = restoreBackup(context, input, new PlaylistCloner(listener, null, 0), parser);
                }
                restored = true;
                RestartHelper.markRestartRequired(context);
                int skipped = stats.markedCount;
                int failed = stats.secondTotal;
                int errors = stats.key;
                result = new PlaylistResult(stats.plainCount, stats.firstTotal, stats.marked, stats.startTimestamp,
                        stats.endTimestamp, skipped, failed, errors, skipped + failed + errors > 0);
            }
        } finally {
            ((AtomicInteger) parser.unused).set(3);
            UpdateSourceTracker.release(OperationType.RESTORE);
            // As in restoreSettings: the restart follows only a completed restore.
            if (restored) {
                RestartHelper.scheduleRestart(context);
            }
        }
        return result;
    }

    public static StreamStats restoreBackup(Context context, FilterInputStream filterInputStream, PlaylistCloner playlistCloner, BackupParserFactory parserFactory) throws IOException, NoSuchAlgorithmException, JSONException {
        Context applicationContext = context.getApplicationContext();
        File directory = new File(applicationContext.getCacheDir(), "backup_restore_stage");
        File directory2 = new File(directory, "restore_" + UUID.randomUUID());
        if (!directory2.mkdirs()) {
            com.google.protobuf.ThrowHelper.throwIomError("Unable to create restore staging directory");
            return null;
        }
        try {
            parserFactory.checkNotRunning();
            SystemClock.elapsedRealtime();
            IntegrationSettingsRow integrationSettingsRow = stageBackup(filterInputStream, directory2);
            SystemClock.elapsedRealtime();
            File stagedDatabase = (File) integrationSettingsRow.traktRow;
            if (stagedDatabase != null) {
                stagedDatabase.length();
            }
            parserFactory.checkNotRunning();
            reportStage(1, playlistCloner);
            if (integrationSettingsRow.detached) {
                throw new IOException("Backup manifest is invalid");
            }
            PlaylistSyncUtils.restoreHiddenFingerprints(applicationContext, (JSONObject) integrationSettingsRow.fragment);
            ArrayList arrayList = loadStagedPrefs(applicationContext, integrationSettingsRow);
            if ((File) integrationSettingsRow.traktRow != null) {
                SystemClock.elapsedRealtime();
                try {
                    verifyDatabase((File) integrationSettingsRow.traktRow, (String) integrationSettingsRow.simklRow, (String) integrationSettingsRow.accountStore, integrationSettingsRow.pendingCheck);
                } catch (Exception e) {
                    return finishRestore(applicationContext, AppDatabase.getInstance(applicationContext).getOpenHelper().getWritableDatabase(), arrayList, new StreamStats(integrationSettingsRow.requestCounter), 1, playlistCloner, parserFactory);
                }
                SystemClock.elapsedRealtime();
                SystemClock.elapsedRealtime();
                parserFactory.checkNotRunning();
                reportStage(2, playlistCloner);
                IntPair tryRestore = DatabaseRestoreUtils.tryRestore(applicationContext, (File) integrationSettingsRow.traktRow, parserFactory, new CallbackDispatcher(applicationContext, playlistCloner, 21));
                if (tryRestore != null) {
                    int restoreDatabaseHandledTables = tryRestore.second;
                    StreamStats streamStats = new StreamStats(integrationSettingsRow.requestCounter);
                    streamStats.plainCount = tryRestore.first;
                    streamStats.firstTotal = restoreDatabaseHandledTables;
                    applySessionState(applicationContext, arrayList, streamStats);
                    SupportSQLiteDatabase writableDatabase = AppDatabase.getInstance(applicationContext).getOpenHelper().getWritableDatabase();
                    playlistCloner.reportItem(1, 1, restoreDatabaseHandledTables, "database");
                    SystemClock.elapsedRealtime();
                    return resolveActiveSelection(writableDatabase, streamStats);
                }
                ((AtomicInteger) parserFactory.unused).compareAndSet(2, 0);
                reportStage(2, playlistCloner);
                SystemClock.elapsedRealtime();
                return restoreSqliteFile(applicationContext, (File) integrationSettingsRow.traktRow, arrayList, playlistCloner, integrationSettingsRow.requestCounter, parserFactory);
            }
            if ((File) integrationSettingsRow.privaViaRow != null) {
                reportStage(2, playlistCloner);
                return restoreLegacyJson(applicationContext, (File) integrationSettingsRow.privaViaRow, arrayList, playlistCloner, integrationSettingsRow.requestCounter, parserFactory);
            }
            return finishRestore(applicationContext, AppDatabase.getInstance(applicationContext).getOpenHelper().getWritableDatabase(), arrayList, new StreamStats(integrationSettingsRow.requestCounter), 0, playlistCloner, parserFactory);
        } finally {
            deleteRecursively(directory2);
        }
    }

    public static StreamStats restoreLegacyJson(Context context, File file, ArrayList arrayList, PlaylistCloner playlistCloner, int i, BackupParserFactory parserFactory) throws IOException {
        JSONObject jSONObjectReadJsonFile;
        try {
            jSONObjectReadJsonFile = readJsonFile(file, defaultSizeLimit());
        } catch (Exception e) {
            return finishRestore(context, AppDatabase.getInstance(context).getOpenHelper().getWritableDatabase(), arrayList, new StreamStats(i), 1, playlistCloner, parserFactory);
        }
        ArrayList arrayList2 = new ArrayList(arrayList);
        ArrayList arrayList3 = new ArrayList();
        JSONObject jSONObjectOptJSONObject = jSONObjectReadJsonFile.optJSONObject("prefs");
        if (jSONObjectOptJSONObject == null) {
            jSONObjectOptJSONObject = jSONObjectReadJsonFile.optJSONObject("preferences");
        }
        if (jSONObjectOptJSONObject != null) {
            Iterator<String> itKeys = jSONObjectOptJSONObject.keys();
            while (itKeys.hasNext()) {
                String next = itKeys.next();
                JSONObject jSONObjectOptJSONObject2 = jSONObjectOptJSONObject.optJSONObject(next);
                if (jSONObjectOptJSONObject2 != null) {
                    String strResolvePrefsName = resolvePrefsName(context, next);
                    if (!isReservedPreference(strResolvePrefsName)) {
                        LinkedHashMap linkedHashMap = new LinkedHashMap();
                        Iterator<String> itKeys2 = jSONObjectOptJSONObject2.keys();
                        while (itKeys2.hasNext()) {
                            String next2 = itKeys2.next();
                            Object objOpt = jSONObjectOptJSONObject2.opt(next2);
                            if (objOpt instanceof JSONArray) {
                                LinkedHashSet linkedHashSet = new LinkedHashSet();
                                JSONArray jSONArray = (JSONArray) objOpt;
                                for (int i2 = 0; i2 < jSONArray.length(); i2++) {
                                    linkedHashSet.add(jSONArray.optString(i2));
                                }
                                linkedHashMap.put(next2, linkedHashSet);
                            } else if (objOpt != null && objOpt != JSONObject.NULL) {
                                linkedHashMap.put(next2, objOpt);
                            }
                        }
                        arrayList3.add(new ParsedRequest(strResolvePrefsName, linkedHashMap));
                    }
                }
            }
        }
        arrayList2.addAll(arrayList3);
        JSONObject jSONObjectOptJSONObject3 = jSONObjectReadJsonFile.optJSONObject("tables");
        if (jSONObjectOptJSONObject3 == null) {
            jSONObjectOptJSONObject3 = jSONObjectReadJsonFile.optJSONObject("database");
        }
        if (jSONObjectOptJSONObject3 == null) {
            if (jSONObjectReadJsonFile.optJSONArray("users") != null || jSONObjectReadJsonFile.optJSONArray("playlists") != null) {
                jSONObjectOptJSONObject3 = jSONObjectReadJsonFile;
            } else {
                jSONObjectOptJSONObject3 = null;
            }
        }
        if (jSONObjectOptJSONObject3 == null) {
            return finishRestore(context, AppDatabase.getInstance(context).getOpenHelper().getWritableDatabase(), arrayList2, new StreamStats(i), 0, playlistCloner, parserFactory);
        }
        LinkedHashMap linkedHashMap2 = new LinkedHashMap();
        Iterator<String> itKeys3 = jSONObjectOptJSONObject3.keys();
        while (itKeys3.hasNext()) {
            String next3 = itKeys3.next();
            Object objOpt2 = jSONObjectOptJSONObject3.opt(next3);
            JSONArray jSONArray2 = objOpt2 instanceof JSONArray ? (JSONArray) objOpt2 : null;
            if (jSONArray2 == null && (objOpt2 instanceof JSONObject)) {
                jSONArray2 = ((JSONObject) objOpt2).optJSONArray("rows");
            }
            if (jSONArray2 != null) {
                linkedHashMap2.put(next3.toLowerCase(Locale.ROOT), jSONArray2);
            }
        }
        if (linkedHashMap2.isEmpty()) {
            return finishRestore(context, AppDatabase.getInstance(context).getOpenHelper().getWritableDatabase(), arrayList2, new StreamStats(i), 0, playlistCloner, parserFactory);
        }
        final JSONArray jSONArray3 = (JSONArray) linkedHashMap2.get("users");
        final JSONArray jSONArray4 = (JSONArray) linkedHashMap2.get("playlists");
        ProfileCounts profileCounts = null;
        if ((jSONArray3 != null || jSONArray4 != null) && jSONArray3 != null && jSONArray4 != null && (jSONArray3.length() != 0 || jSONArray4.length() != 0)) {
            HashSet hashSet = new HashSet();
            for (int i3 = 0; i3 < jSONArray3.length(); i3++) {
                JSONObject jSONObjectOptJSONObject4 = jSONArray3.optJSONObject(i3);
                if (jSONObjectOptJSONObject4 != null) {
                    long jOptLong = jSONObjectOptJSONObject4.optLong("userId", Long.MIN_VALUE);
                    if (jOptLong != Long.MIN_VALUE) {
                        hashSet.add(Long.valueOf(jOptLong));
                    }
                }
            }
            long j = 0;
            for (int i4 = 0; i4 < jSONArray4.length(); i4++) {
                JSONObject jSONObjectOptJSONObject5 = jSONArray4.optJSONObject(i4);
                if (jSONObjectOptJSONObject5 != null && hashSet.contains(Long.valueOf(jSONObjectOptJSONObject5.optLong("userOwnerId", Long.MIN_VALUE)))) {
                    j++;
                }
            }
            if (j != 0) {
                profileCounts = new ProfileCounts(jSONArray3.length(), jSONArray4.length(), j);
            }
        }
        final JSONArray jSONArray5 = (JSONArray) linkedHashMap2.get("users");
        final JSONArray jSONArray6 = (JSONArray) linkedHashMap2.get("episodes");
        // Episodes go through the staging table only when no user is marked clonePending and episode ids are unique.
        boolean z = false;
        if (jSONArray6 != null && jSONArray6.length() != 0) {
            z = true;
            if (jSONArray5 != null) {
                usersLoop:
                for (int i5 = 0; i5 < jSONArray5.length(); i5++) {
                    JSONObject jSONObjectOptJSONObject6 = jSONArray5.optJSONObject(i5);
                    if (jSONObjectOptJSONObject6 != null) {
                        Iterator<String> itKeys4 = jSONObjectOptJSONObject6.keys();
                        while (itKeys4.hasNext()) {
                            if ("clonePending".equalsIgnoreCase(itKeys4.next())) {
                                z = false;
                                break usersLoop;
                            }
                        }
                    }
                }
            }
            if (z) {
                HashSet hashSet2 = new HashSet();
                episodesLoop:
                for (int i6 = 0; i6 < jSONArray6.length(); i6++) {
                    JSONObject jSONObjectOptJSONObject7 = jSONArray6.optJSONObject(i6);
                    if (jSONObjectOptJSONObject7 != null) {
                        Iterator<String> itKeys5 = jSONObjectOptJSONObject7.keys();
                        while (itKeys5.hasNext()) {
                            String next4 = itKeys5.next();
                            if ("id".equalsIgnoreCase(next4) && !jSONObjectOptJSONObject7.isNull(next4) && !hashSet2.add(jSONObjectOptJSONObject7.optString(next4))) {
                                z = false;
                                break episodesLoop;
                            }
                        }
                    }
                }
            }
        }
        SupportSQLiteDatabase roomDatabase = AppDatabase.getInstance(context).getOpenHelper().getWritableDatabase();
        ChannelSyncManager channelSyncManagerPlanTableRestore = planTableRestore(roomDatabase, linkedHashMap2.keySet());
        ArrayList arrayList4 = (ArrayList) channelSyncManagerPlanTableRestore.holder;
        StreamStats streamStats2 = new StreamStats(i);
        if (profileCounts == null) {
            return finishRestore(context, roomDatabase, arrayList2, streamStats2, Math.max(linkedHashMap2.size(), arrayList4.size()), playlistCloner, parserFactory);
        }
        if (arrayList4.isEmpty()) {
            com.google.protobuf.ThrowHelper.throwIomError("Legacy backup has no tables compatible with this app version");
            return null;
        }
        streamStats2.markedCount += Math.max(0, linkedHashMap2.size() - arrayList4.size());
        parserFactory.checkNotRunning();
        UserDataCleaner.clearAllUserState(context);
        roomDatabase.beginTransaction();
        try {
            parserFactory.checkNotRunning();
            roomDatabase.execSQL("PRAGMA defer_foreign_keys=ON");
            clearTables(roomDatabase, (ArrayList) channelSyncManagerPlanTableRestore.store);
            NamedFilter namedFilterReadTableInfo = null;
            if (z) {
                AppProvider.prepareEpisodeTables(roomDatabase);
                JalmeVanScripts.runScript(context, roomDatabase, "profile_clone_episode_restore_stage.sql");
                namedFilterReadTableInfo = readTableInfo(roomDatabase, "profile_restore_episodes_v58");
            }
            int i7 = 0;
            Iterator it = arrayList4.iterator();
            while (it.hasNext()) {
                NamedFilter next5 = (NamedFilter) it.next();
                parserFactory.checkNotRunning();
                i7++;
                if ("playlist_server_urls".equals(next5.lowerName)) {
                    roomDatabase.execSQL("DELETE FROM `playlist_server_urls`");
                }
                NamedFilter namedFilter2 = (namedFilterReadTableInfo != null && "episodes".equals(next5.lowerName)) ? namedFilterReadTableInfo : next5;
                TableCopyResult tableCopyResultImportJsonRows = importJsonRows((JSONArray) linkedHashMap2.get(next5.lowerName), roomDatabase, namedFilter2, parserFactory);
                streamStats2.accumulate(tableCopyResultImportJsonRows);
                playlistCloner.reportItem(i7, arrayList4.size(), tableCopyResultImportJsonRows.insertedCount, next5.name);
                parserFactory.checkNotRunning();
            }
            if (z) {
                AppProvider.prepareEpisodeTables(roomDatabase);
                JalmeVanScripts.runScript(context, roomDatabase, "profile_clone_episode_restore_finish.sql");
            }
            roomDatabase.execSQL("INSERT OR IGNORE INTO `playlist_server_urls` (`playlistId`, `priority`, `serverUrl`) SELECT `playlistId`, 1, RTRIM(TRIM(`serverUrl`), '/') FROM `playlists` WHERE TRIM(COALESCE(`serverUrl`, '')) <> '' AND LOWER(TRIM(COALESCE(`type`, ''))) NOT IN ('stalker', 'mag', 'stb') AND (LOWER(TRIM(COALESCE(`type`, ''))) = 'id' OR (TRIM(COALESCE(`username`, '')) <> '' AND TRIM(COALESCE(`password`, '')) <> '')) AND NOT EXISTS (SELECT 1 FROM `playlist_server_urls` existing WHERE existing.`playlistId` = `playlists`.`playlistId`)");
            roomDatabase.execSQL("UPDATE `playlist_sync_mapping` SET `serverUrlsDirty` = 1, `serverUrlsVersion` = CASE WHEN `serverUrlsVersion` < 1 THEN 1 ELSE `serverUrlsVersion` END WHERE `playlistId` IN (SELECT `playlistId` FROM `playlist_server_urls` GROUP BY `playlistId` HAVING COUNT(*) > 1)");
            roomDatabase.execSQL("INSERT OR IGNORE INTO `channel_tvg_id_override` (`userId`, `playlistId`, `localChannelId`, `tvgId`, `updatedAt`) SELECT c.`userId`, c.`playlistId`, c.`id`, TRIM(c.`tvgId`), CAST(strftime('%s','now') AS INTEGER) * 1000 FROM `chaines_tv` c WHERE c.`tvgId` IS NOT NULL AND TRIM(c.`tvgId`) != '' AND (EXISTS (SELECT 1 FROM `epg_manual_channel_map` m WHERE m.`userId` = c.`userId` AND m.`playlistId` = c.`playlistId` AND m.`localChannelId` = c.`id`) OR EXISTS (SELECT 1 FROM `epg_channel_source_override` o WHERE o.`userId` = c.`userId` AND o.`playlistId` = c.`playlistId` AND o.`localChannelId` = c.`id`))");
            // Rebuild local Trakt bindings from the restored section snapshots.
            roomDatabase.execSQL("INSERT OR IGNORE INTO `trakt_local_bindings` (`userId`, `contentType`, `itemKey`, `traktId`, `slug`, `imdbId`, `tmdbId`, `playlistId`, `contentId`, `status`, `source`, `createdAt`, `updatedAt`, `isDeleted`) SELECT `userId`, `contentType`, CASE WHEN `itemKey` IS NOT NULL AND TRIM(`itemKey`) != '' THEN `itemKey` WHEN `tmdbId` IS NOT NULL AND TRIM(`tmdbId`) != '' THEN 'tmdb:' || TRIM(`tmdbId`) WHEN `traktId` IS NOT NULL AND TRIM(`traktId`) != '' THEN 'trakt:' || TRIM(`traktId`) ELSE `contentType` || ':' || `sectionKey` || ':' || CAST(`sortOrder` AS TEXT) END, `traktId`, `slug`, `imdbId`, `tmdbId`, `mappedPlaylistId`, `mappedContentId`, 'LEGACY', 'LEGACY_SNAPSHOT', CASE WHEN `cachedAt` > 0 THEN `cachedAt` ELSE CAST(strftime('%s','now') AS INTEGER) * 1000 END, CASE WHEN `cachedAt` > 0 THEN `cachedAt` ELSE CAST(strftime('%s','now') AS INTEGER) * 1000 END, 0 FROM `trakt_section_snapshots` WHERE `mappedLocally` = 1 AND `mappedPlaylistId` > 0 AND `mappedContentId` > 0");
            streamStats2.secondTotal += repairForeignKeys(roomDatabase);
            validateRestoredCounts(roomDatabase, profileCounts);
            parserFactory.checkNotRunning();
            reportStage(3, playlistCloner);
            parserFactory.acquire();
            roomDatabase.setTransactionSuccessful();
        } finally {
            roomDatabase.endTransaction();
        }
        applySessionState(context, arrayList2, streamStats2);
        return resolveActiveSelection(roomDatabase, streamStats2);
    }

    public static StreamStats restoreSqliteFile(Context context, File file, ArrayList arrayList, PlaylistCloner playlistCloner, int i, BackupParserFactory parserFactory) throws IOException {
        SQLiteDatabase sQLiteDatabase = null;
        try {
            sQLiteDatabase = SQLiteDatabase.openDatabase(file.getAbsolutePath(), null, 17);
            LinkedHashMap linkedHashMapListRestorableTables = listRestorableTables(sQLiteDatabase);
            boolean zHasEpisodeSchema = AppProvider.hasEpisodeSchema(sQLiteDatabase, (String) linkedHashMapListRestorableTables.get("episodes"));
            ProfileCounts profileCounts = null;
            try {
                profileCounts = readProfileCounts(sQLiteDatabase, linkedHashMapListRestorableTables);
            } catch (IOException e) {
            }
            SupportSQLiteDatabase roomDatabase = AppDatabase.getInstance(context).getOpenHelper().getWritableDatabase();
            ChannelSyncManager channelSyncManagerPlanTableRestore = planTableRestore(roomDatabase, linkedHashMapListRestorableTables.keySet());
            ArrayList arrayList2 = (ArrayList) channelSyncManagerPlanTableRestore.holder;
            StreamStats streamStats = new StreamStats(i);
            if (profileCounts == null) {
                return finishRestore(context, roomDatabase, arrayList, streamStats, Math.max(linkedHashMapListRestorableTables.size(), arrayList2.size()), playlistCloner, parserFactory);
            }
            if (arrayList2.isEmpty()) {
                throw new IOException("Backup has no tables compatible with this app version");
            }
            // Backup tables without a compatible local table are counted but not restored.
            streamStats.markedCount += Math.max(0, linkedHashMapListRestorableTables.size() - arrayList2.size());
            parserFactory.checkNotRunning();
            UserDataCleaner.clearAllUserState(context);
            String strAttachSourceDatabase = attachSourceDatabase(roomDatabase, file);
            SystemClock.elapsedRealtime();
            try {
                roomDatabase.beginTransaction();
                try {
                    parserFactory.checkNotRunning();
                    roomDatabase.execSQL("PRAGMA defer_foreign_keys=ON");
                    clearTables(roomDatabase, (ArrayList) channelSyncManagerPlanTableRestore.store);
                    NamedFilter namedFilterReadTableInfo = null;
                    if (zHasEpisodeSchema) {
                        AppProvider.prepareEpisodeTables(roomDatabase);
                        JalmeVanScripts.runScript(context, roomDatabase, "profile_clone_episode_restore_stage.sql");
                        namedFilterReadTableInfo = readTableInfo(roomDatabase, "profile_restore_episodes_v58");
                    }
                    int i2 = 0;
                    Iterator it2 = arrayList2.iterator();
                    while (it2.hasNext()) {
                        NamedFilter namedFilter = (NamedFilter) it2.next();
                        parserFactory.checkNotRunning();
                        i2++;
                        String str2 = (String) linkedHashMapListRestorableTables.get(namedFilter.lowerName);
                        if ("playlist_server_urls".equals(namedFilter.lowerName)) {
                            roomDatabase.execSQL("DELETE FROM `playlist_server_urls`");
                        }
                        NamedFilter namedFilter2 = (namedFilterReadTableInfo != null && "episodes".equals(namedFilter.lowerName)) ? namedFilterReadTableInfo : namedFilter;
                        TableCopyResult tableCopyResultCopyTableViaInsertSelect = strAttachSourceDatabase != null ? copyTableViaInsertSelect(str2, roomDatabase, strAttachSourceDatabase, namedFilter2, i2, parserFactory) : copyTableRows(sQLiteDatabase, str2, roomDatabase, namedFilter2, parserFactory);
                        streamStats.accumulate(tableCopyResultCopyTableViaInsertSelect);
                        playlistCloner.reportItem(i2, arrayList2.size(), tableCopyResultCopyTableViaInsertSelect.insertedCount, namedFilter.name);
                        parserFactory.checkNotRunning();
                    }
                    if (zHasEpisodeSchema) {
                        AppProvider.prepareEpisodeTables(roomDatabase);
                        JalmeVanScripts.runScript(context, roomDatabase, "profile_clone_episode_restore_finish.sql");
                    }
                    roomDatabase.execSQL("INSERT OR IGNORE INTO `playlist_server_urls` (`playlistId`, `priority`, `serverUrl`) SELECT `playlistId`, 1, RTRIM(TRIM(`serverUrl`), '/') FROM `playlists` WHERE TRIM(COALESCE(`serverUrl`, '')) <> '' AND LOWER(TRIM(COALESCE(`type`, ''))) NOT IN ('stalker', 'mag', 'stb') AND (LOWER(TRIM(COALESCE(`type`, ''))) = 'id' OR (TRIM(COALESCE(`username`, '')) <> '' AND TRIM(COALESCE(`password`, '')) <> '')) AND NOT EXISTS (SELECT 1 FROM `playlist_server_urls` existing WHERE existing.`playlistId` = `playlists`.`playlistId`)");
                    roomDatabase.execSQL("UPDATE `playlist_sync_mapping` SET `serverUrlsDirty` = 1, `serverUrlsVersion` = CASE WHEN `serverUrlsVersion` < 1 THEN 1 ELSE `serverUrlsVersion` END WHERE `playlistId` IN (SELECT `playlistId` FROM `playlist_server_urls` GROUP BY `playlistId` HAVING COUNT(*) > 1)");
                    roomDatabase.execSQL("INSERT OR IGNORE INTO `channel_tvg_id_override` (`userId`, `playlistId`, `localChannelId`, `tvgId`, `updatedAt`) SELECT c.`userId`, c.`playlistId`, c.`id`, TRIM(c.`tvgId`), CAST(strftime('%s','now') AS INTEGER) * 1000 FROM `chaines_tv` c WHERE c.`tvgId` IS NOT NULL AND TRIM(c.`tvgId`) != '' AND (EXISTS (SELECT 1 FROM `epg_manual_channel_map` m WHERE m.`userId` = c.`userId` AND m.`playlistId` = c.`playlistId` AND m.`localChannelId` = c.`id`) OR EXISTS (SELECT 1 FROM `epg_channel_source_override` o WHERE o.`userId` = c.`userId` AND o.`playlistId` = c.`playlistId` AND o.`localChannelId` = c.`id`))");
                    // Rebuild local Trakt bindings from the restored section snapshots.
                    roomDatabase.execSQL("INSERT OR IGNORE INTO `trakt_local_bindings` (`userId`, `contentType`, `itemKey`, `traktId`, `slug`, `imdbId`, `tmdbId`, `playlistId`, `contentId`, `status`, `source`, `createdAt`, `updatedAt`, `isDeleted`) SELECT `userId`, `contentType`, CASE WHEN `itemKey` IS NOT NULL AND TRIM(`itemKey`) != '' THEN `itemKey` WHEN `tmdbId` IS NOT NULL AND TRIM(`tmdbId`) != '' THEN 'tmdb:' || TRIM(`tmdbId`) WHEN `traktId` IS NOT NULL AND TRIM(`traktId`) != '' THEN 'trakt:' || TRIM(`traktId`) ELSE `contentType` || ':' || `sectionKey` || ':' || CAST(`sortOrder` AS TEXT) END, `traktId`, `slug`, `imdbId`, `tmdbId`, `mappedPlaylistId`, `mappedContentId`, 'LEGACY', 'LEGACY_SNAPSHOT', CASE WHEN `cachedAt` > 0 THEN `cachedAt` ELSE CAST(strftime('%s','now') AS INTEGER) * 1000 END, CASE WHEN `cachedAt` > 0 THEN `cachedAt` ELSE CAST(strftime('%s','now') AS INTEGER) * 1000 END, 0 FROM `trakt_section_snapshots` WHERE `mappedLocally` = 1 AND `mappedPlaylistId` > 0 AND `mappedContentId` > 0");
                    streamStats.secondTotal += repairForeignKeys(roomDatabase);
                    validateRestoredCounts(roomDatabase, profileCounts);
                    parserFactory.checkNotRunning();
                    reportStage(3, playlistCloner);
                    parserFactory.acquire();
                    roomDatabase.setTransactionSuccessful();
                } finally {
                    roomDatabase.endTransaction();
                }
            } catch (Throwable th) {
                if (strAttachSourceDatabase != null) {
                    try {
                        roomDatabase.execSQL("DETACH DATABASE " + quoteIdentifier(strAttachSourceDatabase));
                    } catch (RuntimeException e3) {
                    }
                }
                throw th;
            }
            if (strAttachSourceDatabase != null) {
                try {
                    roomDatabase.execSQL("DETACH DATABASE " + quoteIdentifier(strAttachSourceDatabase));
                } catch (RuntimeException e2) {
                }
            }
            SystemClock.elapsedRealtime();
            applySessionState(context, arrayList, streamStats);
            return resolveActiveSelection(roomDatabase, streamStats);
        } finally {
            if (sQLiteDatabase != null) {
                sQLiteDatabase.close();
            }
        }
    }
}
