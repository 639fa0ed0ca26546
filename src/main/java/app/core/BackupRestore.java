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
import app.query.AppProvider;
import jalmevan.JalmeVanScripts;
import androidx.sqlite.db.SupportSQLiteDatabase;
import app.sync3.PlaylistSyncUtils;
import activity.windowtracker.BackupParserFactory;

public abstract class BackupRestore {

    // Marker for a preference value that cannot be restored.
    public static final Object INVALID = new Object();

    public static final HashSet RESERVED_PREFS = new HashSet<>(Arrays.asList(new String[]{
            "SubscriptionPrefs", "device_identity_prefs", "device_identity_stable_v2",
            "trakt_auth", "trakt_feature_prefs", "trakt_watched_cache_v1",
            "privavia_auth", "privavia_preferences", "privavia_features",
            "vod_integration_authority", "cloud_vod_sync_policy",
            "open_subtitles_auth",
            "recording_smb_preferences", "recording_smb_preferences_secure_v2", "recording_destination_preferences",
            "backup_destination_preferences", "backup_smb_credentials",
            "SearchIndexPrefs", "UpdateProgressPrefs", "restore_restart_state",
            "remote_activation_ack_journal", "managed_playlist_links", "managed_visibility_restore_journal",
            "TvHomeStateStore"
    }));
    public static final String[] RESERVED_PREFIXES = {
            "com.google.", "firebase_", "google_app_", "androidx.work.", "WebViewChromiumPrefs"
    };

    public static long defaultSizeLimit() {
        return Math.max(8L * 1024 * 1024,
                Math.min(64L * 1024 * 1024, Runtime.getRuntime().maxMemory() / 12L));
    }

    public static String quoteIdentifier(String identifier) {
        return '"' + identifier.replace("\"", "\"\"") + '"';
    }

    public static boolean isReservedPreference(String str) {
        if (RESERVED_PREFS.contains(str)) {
            return true;
        }
        for (String str2 : RESERVED_PREFIXES) {
            if (str.startsWith(str2)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isRestorableTable(String tableName, HashSet excludedTables) {
        if (tableName == null || tableName.trim().isEmpty()) {
            return false;
        }
        String lowerCase = tableName.toLowerCase(Locale.ROOT);
        if (!UserDataCleaner.userScopedTables.contains(lowerCase.toLowerCase(Locale.ROOT))
                && !lowerCase.startsWith("sqlite_") && !"room_master_table".equals(lowerCase)
                && !"room_table_modification_log".equals(lowerCase) && !"android_metadata".equals(lowerCase)
                && !"epg_staging".equals(lowerCase)) {
            Iterator it = excludedTables.iterator();
            while (it.hasNext()) {
                String excluded = (String) it.next();
                if (lowerCase.equals(excluded) || lowerCase.startsWith(excluded + "_")) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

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

    public static StreamStats restoreSqliteFile(Context context, File file, ArrayList stagedPrefs, PlaylistCloner playlistCloner, int prefsErrorCount, BackupParserFactory parserFactory) throws IOException {
        SQLiteDatabase sQLiteDatabase = null;
        try {
            sQLiteDatabase = SQLiteDatabase.openDatabase(file.getAbsolutePath(), null, 17);
            LinkedHashMap backupTables = listRestorableTables(sQLiteDatabase);
            boolean hasEpisodeSchema = AppProvider.hasEpisodeSchema(sQLiteDatabase, (String) backupTables.get("episodes"));
            ProfileCounts profileCounts = null;
            try {
                profileCounts = readProfileCounts(sQLiteDatabase, backupTables);
            } catch (IOException e) {
            }
            SupportSQLiteDatabase roomDatabase = AppDatabase.getInstance(context).getOpenHelper().getWritableDatabase();
            ChannelSyncManager tablePlan = planTableRestore(roomDatabase, backupTables.keySet());
            ArrayList restoreTables = (ArrayList) tablePlan.holder;
            StreamStats streamStats = new StreamStats(prefsErrorCount);
            if (profileCounts == null) {
                return finishRestore(context, roomDatabase, stagedPrefs, streamStats, Math.max(backupTables.size(), restoreTables.size()), playlistCloner, parserFactory);
            }
            if (restoreTables.isEmpty()) {
                throw new IOException("Backup has no tables compatible with this app version");
            }
            // Backup tables without a compatible local table are counted but not restored.
            streamStats.markedCount += Math.max(0, backupTables.size() - restoreTables.size());
            parserFactory.checkNotRunning();
            UserDataCleaner.clearAllUserState(context);
            String attachedSchema = attachSourceDatabase(roomDatabase, file);
            SystemClock.elapsedRealtime();
            try {
                roomDatabase.beginTransaction();
                try {
                    parserFactory.checkNotRunning();
                    roomDatabase.execSQL("PRAGMA defer_foreign_keys=ON");
                    clearTables(roomDatabase, (ArrayList) tablePlan.store);
                    NamedFilter episodeStageTable = null;
                    if (hasEpisodeSchema) {
                        AppProvider.prepareEpisodeTables(roomDatabase);
                        JalmeVanScripts.runScript(context, roomDatabase, "profile_clone_episode_restore_stage.sql");
                        episodeStageTable = readTableInfo(roomDatabase, "profile_restore_episodes_v58");
                    }
                    int tableNumber = 0;
                    Iterator it2 = restoreTables.iterator();
                    while (it2.hasNext()) {
                        NamedFilter namedFilter = (NamedFilter) it2.next();
                        parserFactory.checkNotRunning();
                        tableNumber++;
                        String backupTableName = (String) backupTables.get(namedFilter.lowerName);
                        if ("playlist_server_urls".equals(namedFilter.lowerName)) {
                            roomDatabase.execSQL("DELETE FROM `playlist_server_urls`");
                        }
                        NamedFilter targetTable = (episodeStageTable != null && "episodes".equals(namedFilter.lowerName)) ? episodeStageTable : namedFilter;
                        TableCopyResult copyResult = attachedSchema != null ? copyTableViaInsertSelect(backupTableName, roomDatabase, attachedSchema, targetTable, tableNumber, parserFactory) : copyTableRows(sQLiteDatabase, backupTableName, roomDatabase, targetTable, parserFactory);
                        streamStats.accumulate(copyResult);
                        playlistCloner.reportItem(tableNumber, restoreTables.size(), copyResult.insertedCount, namedFilter.name);
                        parserFactory.checkNotRunning();
                    }
                    if (hasEpisodeSchema) {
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
                if (attachedSchema != null) {
                    try {
                        roomDatabase.execSQL("DETACH DATABASE " + quoteIdentifier(attachedSchema));
                    } catch (RuntimeException e3) {
                    }
                }
                throw th;
            }
            if (attachedSchema != null) {
                try {
                    roomDatabase.execSQL("DETACH DATABASE " + quoteIdentifier(attachedSchema));
                } catch (RuntimeException e2) {
                }
            }
            SystemClock.elapsedRealtime();
            applySessionState(context, stagedPrefs, streamStats);
            return resolveActiveSelection(roomDatabase, streamStats);
        } finally {
            if (sQLiteDatabase != null) {
                sQLiteDatabase.close();
            }
        }
    }

    /** The document's size in bytes from its OpenableColumns.SIZE, or -1 when it is unknown. */
    private static long queryDocumentSize(Context context, Uri uri) {
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.SIZE}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
                return cursor.getLong(0);
            }
        } catch (RuntimeException ignored) {
        }
        return -1L;
    }

    public static IntegrationSettingsRow stageBackup(FilterInputStream filterInputStream, File file) throws IOException, NoSuchAlgorithmException {
        BufferedInputStream bufferedInputStream = filterInputStream instanceof BufferedInputStream ? (BufferedInputStream) filterInputStream : new BufferedInputStream(filterInputStream, 512 * 1024);
        bufferedInputStream.mark(64);
        int nMax = 32;
        byte[] bArr = new byte[32];
        int i = 0;
        while (true) {
            if (i >= 32) {
                break;
            }
            int i2 = bufferedInputStream.read(bArr, i, 32 - i);
            if (i2 == -1) {
                nMax = i;
                break;
            }
            i += i2;
        }
        if (nMax != 32) {
            bArr = Arrays.copyOf(bArr, nMax);
        }
        bufferedInputStream.reset();
        if (bArr.length == 0) {
            com.google.protobuf.ThrowHelper.throwIomError("Backup is empty");
            return null;
        }
        // Zip local file header, end of central directory or spanned archive marker
        if (bArr.length >= 4 && bArr[0] == 80 && bArr[1] == 75 && ((bArr[2] == 3 && bArr[3] == 4) || ((bArr[2] == 5 && bArr[3] == 6) || (bArr[2] == 7 && bArr[3] == 8)))) {
            IntegrationSettingsRow integrationSettingsRow = new IntegrationSettingsRow();
            File file2 = new File(file, "prefs");
            long j = 0;
            long usableSpace = file.getUsableSpace();
            if (usableSpace <= 25165824) {
                com.google.protobuf.ThrowHelper.throwIomError("Not enough free space to stage restore");
                return null;
            }
            long j2 = usableSpace - 25165824;
            try (ZipInputStream zipInputStream = new ZipInputStream(bufferedInputStream)) {
                int i3 = 0;
                while (true) {
                    ZipEntry nextEntry = zipInputStream.getNextEntry();
                    if (nextEntry == null) {
                        return integrationSettingsRow;
                    }
                    if (++i3 > 512) {
                        throw new IOException("Backup contains too many entries");
                    }
                    String strNormalizeEntryPath = normalizeEntryPath(nextEntry.getName());
                    if ("waveo-settings.dat".equals(strNormalizeEntryPath)) {
                        throw new IOException("Settings-only backup requires the dedicated settings importer");
                    }
                    if (nextEntry.isDirectory()) {
                        zipInputStream.closeEntry();
                        continue;
                    }
                    String strSubstring = null;
                    String lowerCase = strNormalizeEntryPath.toLowerCase(Locale.ROOT);
                    int iLastIndexOf = lowerCase.lastIndexOf("/prefs/");
                    int i5 = iLastIndexOf >= 0 ? iLastIndexOf + 7 : lowerCase.startsWith("prefs/") ? 6 : -1;
                    if (i5 >= 0 && lowerCase.endsWith(".xml") && (strSubstring = strNormalizeEntryPath.substring(i5)).indexOf(47) >= 0) {
                        strSubstring = null;
                    }
                    int iLastIndexOf2 = strNormalizeEntryPath.lastIndexOf(47);
                    String strSubstring2 = iLastIndexOf2 >= 0 ? strNormalizeEntryPath.substring(iLastIndexOf2 + 1) : strNormalizeEntryPath;
                    String lowerCase2 = strSubstring2.toLowerCase(Locale.ROOT);
                    if ("db.sqlite".equals(lowerCase2) || "database.sqlite".equals(lowerCase2) || "backup.sqlite".equals(lowerCase2) || lowerCase2.endsWith(".db")) {
                        if ((File) integrationSettingsRow.traktRow != null) {
                            throw new IOException("Backup contains duplicate database entries");
                        }
                        File file3 = new File(file, "source.sqlite");
                        MessageDigest instance = MessageDigest.getInstance("SHA-256");
                        j += copyEntryToFile(zipInputStream, file3, j2 - j, instance);
                        integrationSettingsRow.traktRow = file3;
                        integrationSettingsRow.accountStore = toHex(instance.digest());
                        integrationSettingsRow.pendingCheck = true;
                    } else {
                        int iLastIndexOf3 = strNormalizeEntryPath.lastIndexOf(47);
                        String strSubstring3 = iLastIndexOf3 >= 0 ? strNormalizeEntryPath.substring(iLastIndexOf3 + 1) : strNormalizeEntryPath;
                        if ("manifest.json".equalsIgnoreCase(strSubstring3)) {
                            File file4 = new File(file, "manifest.json");
                            if (file4.exists()) {
                                throw new IOException("Backup contains duplicate manifest entries");
                            }
                            j += copyEntryToFile(zipInputStream, file4, Math.min(256 * 1024, j2 - j), null);
                            try {
                                JSONObject jSONObjectReadJsonFile = readJsonFile(file4, 256 * 1024);
                                String strDatabaseSha256 = jSONObjectReadJsonFile.optString("databaseSha256", null);
                                integrationSettingsRow.simklRow = (strDatabaseSha256 == null || strDatabaseSha256.trim().isEmpty()) ? null : strDatabaseSha256.trim();
                                if (jSONObjectReadJsonFile.has("credentialsVisibility")) {
                                    integrationSettingsRow.fragment = jSONObjectReadJsonFile.getJSONObject("credentialsVisibility");
                                }
                            } catch (Exception e) {
                                integrationSettingsRow.detached = true;
                            }
                        } else if (strSubstring != null) {
                            if (strSubstring.isEmpty() || strSubstring.indexOf(47) >= 0 || strSubstring.indexOf(92) >= 0 || strSubstring.contains("..") || !strSubstring.endsWith(".xml")) {
                                throw new IOException("Unsafe preference entry");
                            }
                            if (!file2.exists() && !file2.mkdirs()) {
                                throw new IOException("Unable to create preference staging directory");
                            }
                            File file5 = new File(file2, strSubstring);
                            if (file5.exists()) {
                                throw new IOException("Backup contains duplicate preference entries");
                            }
                            j += copyEntryToFile(zipInputStream, file5, Math.min(4194304, j2 - j), null);
                            ((ArrayList) integrationSettingsRow.clientState).add(file5);
                        } else {
                            String strSubstring4 = strSubstring3.toLowerCase(Locale.ROOT);
                            if (!"manifest.json".equals(strSubstring4) && strSubstring4.endsWith(".json") && (File) integrationSettingsRow.privaViaRow == null) {
                                File file6 = new File(file, "legacy.json");
                                j += copyEntryToFile(zipInputStream, file6, Math.min(defaultSizeLimit(), j2 - j), null);
                                integrationSettingsRow.privaViaRow = file6;
                            }
                        }
                    }
                    zipInputStream.closeEntry();
                }
            }
        }
        File file7 = new File(file, "payload.bin");
        long usableSpace2 = file.getUsableSpace();
        if (usableSpace2 <= 25165824) {
            com.google.protobuf.ThrowHelper.throwIomError("Not enough free space to stage restore");
            return null;
        }
        long j3 = usableSpace2 - 25165824;
        long j4 = 0;
        byte[] bArr2 = new byte[512 * 1024];
        try (FileOutputStream fileOutputStream = new FileOutputStream(file7);
             BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream, 512 * 1024)) {
            while (true) {
                int i6 = bufferedInputStream.read(bArr2);
                if (i6 == -1) {
                    break;
                }
                j4 += (long) i6;
                if (j4 > j3) {
                    throw new IOException("Backup exceeds restore staging quota");
                }
                bufferedOutputStream.write(bArr2, 0, i6);
            }
            bufferedOutputStream.flush();
            fileOutputStream.getFD().sync();
        }
        if (bArr.length >= 16 && "SQLite format 3\u0000".equals(new String(bArr, 0, 16, StandardCharsets.US_ASCII))) {
            IntegrationSettingsRow integrationSettingsRow2 = new IntegrationSettingsRow();
            integrationSettingsRow2.traktRow = file7;
            return integrationSettingsRow2;
        }
        int i7 = bArr.length;
        for (int i8 = 0; i8 < i7; i8++) {
            char c = (char) (bArr[i8] & 255);
            if (Character.isWhitespace(c)) {
                continue;
            }
            if (c == '{') {
                if (file7.length() <= defaultSizeLimit()) {
                    IntegrationSettingsRow integrationSettingsRow3 = new IntegrationSettingsRow();
                    integrationSettingsRow3.privaViaRow = file7;
                    return integrationSettingsRow3;
                }
                com.google.protobuf.ThrowHelper.throwIomError("Legacy JSON backup is too large");
                return null;
            }
            break;
        }
        com.google.protobuf.ThrowHelper.throwIomError("Unsupported backup format");
        return null;
    }

    public static JSONObject readJsonFile(File file, long maxChars) throws IOException, JSONException {
        if (file.length() > maxChars) {
            com.google.protobuf.ThrowHelper.throwIomError("JSON backup exceeds supported size");
            return null;
        }
        try {
            StringBuilder sb = new StringBuilder((int) Math.min(file.length(), 1024L * 1024));
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8));
            try {
                char[] buffer = new char[32768];
                long totalChars = 0;
                while (true) {
                    int charsRead = bufferedReader.read(buffer);
                    if (charsRead != -1) {
                        totalChars += (long) charsRead;
                        if (totalChars > maxChars) {
                            throw new IOException("JSON backup exceeds supported size");
                        }
                        sb.append(buffer, 0, charsRead);
                    } else {
                        JSONObject jSONObject = new JSONObject(sb.toString());
                        bufferedReader.close();
                        return jSONObject;
                    }
                }
            } catch (Throwable th) {
                try {
                    bufferedReader.close();
                } catch (Throwable th2) {
                    th.addSuppressed(th2);
                }
                throw th;
            }
        } catch (OutOfMemoryError e) {
            throw new IOException("Not enough memory to read legacy JSON backup safely", e);
        }
    }

    public static long copyEntryToFile(ZipInputStream zipInputStream, File file, long quota, MessageDigest messageDigest) throws IOException {
        long written = 0;
        if (quota <= 0) {
            com.google.protobuf.ThrowHelper.throwIomError("Restore staging quota exceeded");
            return 0L;
        }
        byte[] buffer = new byte[512 * 1024];
        try (FileOutputStream fileOutputStream = new FileOutputStream(file);
             BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream, 512 * 1024)) {
            while (true) {
                int bytesRead = zipInputStream.read(buffer);
                if (bytesRead == -1) {
                    break;
                }
                written += (long) bytesRead;
                if (written > quota) {
                    throw new IOException("Backup entry exceeds restore quota");
                }
                if (messageDigest != null) {
                    messageDigest.update(buffer, 0, bytesRead);
                }
                bufferedOutputStream.write(buffer, 0, bytesRead);
            }
            bufferedOutputStream.flush();
            fileOutputStream.getFD().sync();
        }
        return written;
    }

    public static void verifyDatabase(File file, String str, String accountStore, boolean z) throws IOException, NoSuchAlgorithmException {
        byte[] bArr = new byte[16];
        int i = 0;
        try (InputStream fileInputStream = new FileInputStream(file)) {
            while (i < 16) {
                int i2 = fileInputStream.read(bArr, i, 16 - i);
                if (i2 == -1) {
                    break;
                }
                i += i2;
            }
        }
        if (i != 16) {
            bArr = Arrays.copyOf(bArr, i);
        }
        if (bArr.length < 16 || !"SQLite format 3\u0000".equals(new String(bArr, 0, 16, StandardCharsets.US_ASCII))) {
            com.google.protobuf.ThrowHelper.throwIomError("Backup database header is invalid");
            return;
        }
        boolean z2;
        if (str != null) {
            if (accountStore == null) {
                MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
                byte[] bArr2 = new byte[65536];
                try (InputStream fileInputStream2 = new FileInputStream(file)) {
                    while (true) {
                        int i3 = fileInputStream2.read(bArr2);
                        if (i3 == -1) {
                            break;
                        }
                        messageDigest.update(bArr2, 0, i3);
                    }
                }
                accountStore = toHex(messageDigest.digest());
            }
            if (!str.equalsIgnoreCase(accountStore)) {
                com.google.protobuf.ThrowHelper.throwIomError("Backup database checksum does not match");
                return;
            }
            z2 = true;
        } else {
            z2 = false;
        }
        SQLiteDatabase sQLiteDatabaseOpenDatabase = SQLiteDatabase.openDatabase(file.getAbsolutePath(), null, 17);
        try {
            // A verified checksum makes the integrity scan unnecessary.
            if (!z2) {
                try (Cursor cursorRawQuery = sQLiteDatabaseOpenDatabase.rawQuery("PRAGMA quick_check(1)", null)) {
                    if (!cursorRawQuery.moveToFirst() || !"ok".equalsIgnoreCase(cursorRawQuery.getString(0))) {
                        throw new IOException("Backup database failed integrity check");
                    }
                }
            }
        } finally {
            if (sQLiteDatabaseOpenDatabase != null) {
                sQLiteDatabaseOpenDatabase.close();
            }
        }
    }

    public static ArrayList loadStagedPrefs(Context context, IntegrationSettingsRow integrationSettingsRow) {
        ArrayList arrayList = new ArrayList();
        Iterator it = ((ArrayList) integrationSettingsRow.clientState).iterator();
        while (it.hasNext()) {
            File file = (File) it.next();
            String name = file.getName();
            String strResolvePrefsName = resolvePrefsName(context, name.substring(0, name.length() - 4));
            if (!isReservedPreference(strResolvePrefsName)) {
                try {
                    arrayList.add(new ParsedRequest(strResolvePrefsName, parsePrefsXml(file)));
                } catch (Exception e) {
                    integrationSettingsRow.requestCounter++;
                }
            } else {
                integrationSettingsRow.requestCounter++;
            }
        }
        return arrayList;
    }

    public static StreamStats finishRestore(Context context, SupportSQLiteDatabase roomDatabase, ArrayList arrayList, StreamStats streamStats, int skipped, PlaylistCloner playlistCloner, BackupParserFactory parserFactory) throws RestoreCancelledException {
        streamStats.markedCount += skipped;
        parserFactory.checkNotRunning();
        reportStage(3, playlistCloner);
        parserFactory.acquire();
        applySessionState(context, arrayList, streamStats);
        if (streamStats.marked) {
            return resolveActiveSelection(roomDatabase, streamStats);
        }
        com.google.protobuf.ThrowHelper.throwIomError("Backup has no profile data or portable preferences that can be restored safely");
        return null;
    }

    public static LinkedHashMap listRestorableTables(SQLiteDatabase sQLiteDatabase) {
        Cursor cursorRawQuery;
        LinkedHashMap linkedHashMap = new LinkedHashMap();
        HashSet virtualTables = new HashSet();
        Cursor cursorRawQuery3 = sQLiteDatabase.rawQuery("SELECT name, sql FROM sqlite_master WHERE type='table'", null);
        try {
            while (cursorRawQuery3.moveToNext()) {
                String tableName = cursorRawQuery3.getString(0);
                String createSql = cursorRawQuery3.isNull(1) ? null : cursorRawQuery3.getString(1);
                if (tableName != null && createSql != null && createSql.toUpperCase(Locale.ROOT).contains("CREATE VIRTUAL TABLE")) {
                    virtualTables.add(tableName.toLowerCase(Locale.ROOT));
                }
            }
        } finally {
            cursorRawQuery3.close();
        }
        cursorRawQuery = sQLiteDatabase.rawQuery("SELECT name FROM sqlite_master WHERE type='table'", null);
        try {
            while (cursorRawQuery.moveToNext()) {
                String tableName = cursorRawQuery.getString(0);
                if (isRestorableTable(tableName, virtualTables)) {
                    linkedHashMap.put(tableName.toLowerCase(Locale.ROOT), tableName);
                }
            }
        } finally {
            cursorRawQuery.close();
        }
        return linkedHashMap;
    }

    public static ProfileCounts readProfileCounts(SQLiteDatabase sQLiteDatabase, LinkedHashMap linkedHashMap) throws IOException {
        String usersTable = (String) linkedHashMap.get("users");
        String playlistsTable = (String) linkedHashMap.get("playlists");
        if ((usersTable != null || playlistsTable != null) && usersTable != null && playlistsTable != null) {
            long userCount = countRows(sQLiteDatabase, quoteIdentifier(usersTable));
            long playlistCount = countRows(sQLiteDatabase, quoteIdentifier(playlistsTable));
            if (userCount != 0 || playlistCount != 0) {
                long joinedCount = countRows(sQLiteDatabase, quoteIdentifier(playlistsTable) + " p INNER JOIN " + quoteIdentifier(usersTable) + " u ON u.userId = p.userOwnerId");
                if (joinedCount != 0) {
                    return new ProfileCounts(userCount, playlistCount, joinedCount);
                }
            }
        }
        return null;
    }

    public static long countRows(SQLiteDatabase sQLiteDatabase, String fromClause) throws IOException {
        try {
            Cursor cursorRawQuery = sQLiteDatabase.rawQuery("SELECT COUNT(*) FROM " + fromClause, null);
            try {
                if (!cursorRawQuery.moveToFirst()) {
                    throw new IOException("Unable to count backup profile data");
                }
                return cursorRawQuery.getLong(0);
            } finally {
                cursorRawQuery.close();
            }
        } catch (RuntimeException e) {
            throw new IOException("Unable to validate backup profile data", e);
        }
    }

    public static long countRestoredRows(SupportSQLiteDatabase roomDatabase, String fromClause) throws IOException {
        try {
            Cursor cursorQuery = roomDatabase.query("SELECT COUNT(*) FROM " + fromClause);
            try {
                if (!cursorQuery.moveToFirst()) {
                    throw new IOException("Unable to validate restored profile data");
                }
                return cursorQuery.getLong(0);
            } finally {
                cursorQuery.close();
            }
        } catch (RuntimeException e) {
            throw new IOException("Unable to validate restored profile data", e);
        }
    }

    public static void validateRestoredCounts(SupportSQLiteDatabase roomDatabase, ProfileCounts profileCounts) throws IOException {
        long users = countRestoredRows(roomDatabase, "`users`");
        long playlists = countRestoredRows(roomDatabase, "`playlists`");
        long joined = countRestoredRows(roomDatabase, "`playlists` p INNER JOIN `users` u ON u.`userId` = p.`userOwnerId`");
        if (profileCounts.userCount > 0L && users == 0L || profileCounts.playlistCount > 0L && playlists == 0L || profileCounts.joinedCount > 0L && joined == 0L) {
            com.google.protobuf.ThrowHelper.throwIomError("Restored profile data failed consistency validation");
        }
    }

    public static void clearTables(SupportSQLiteDatabase roomDatabase, ArrayList arrayList) {
        roomDatabase.execSQL("DELETE FROM `epg_staging`");
        Iterator it = arrayList.iterator();
        while (it.hasNext()) {
            roomDatabase.execSQL("DELETE FROM " + quoteIdentifier(((NamedFilter) it.next()).name));
        }
    }

    public static NamedFilter readTableInfo(SupportSQLiteDatabase roomDatabase, String tableName) {
        ArrayList arrayList = new ArrayList();
        Cursor cursorQuery = roomDatabase.query("PRAGMA table_info(" + quoteIdentifier(tableName) + ")");
        try {
            while (cursorQuery.moveToNext()) {
                arrayList.add(new MediaTypeInfo(cursorQuery.getString(1), cursorQuery.isNull(2) ? "" : cursorQuery.getString(2), cursorQuery.isNull(4) ? null : cursorQuery.getString(4), cursorQuery.getInt(3) != 0, cursorQuery.getInt(5) != 0));
            }
        } finally {
            cursorQuery.close();
        }
        LinkedHashSet linkedHashSet = new LinkedHashSet();
        Cursor cursorQuery2 = roomDatabase.query("PRAGMA foreign_key_list(" + quoteIdentifier(tableName) + ")");
        try {
            while (cursorQuery2.moveToNext()) {
                String parentTable = cursorQuery2.getString(2);
                if (parentTable != null) {
                    linkedHashSet.add(parentTable.toLowerCase(Locale.ROOT));
                }
            }
        } finally {
            cursorQuery2.close();
        }
        return new NamedFilter(tableName, arrayList, linkedHashSet);
    }

    public static int repairForeignKeys(SupportSQLiteDatabase roomDatabase) throws IOException {
        LinkedHashSet linkedHashSet = null;
        int i = 0;
        while (true) {
            ArrayList arrayList = new ArrayList();
            LinkedHashSet linkedHashSet2 = new LinkedHashSet();
            Cursor cursorQuery = roomDatabase.query("PRAGMA foreign_key_check");
            try {
                while (cursorQuery.moveToNext()) {
                    String string = cursorQuery.getString(0);
                    if (cursorQuery.isNull(1)) {
                        throw new IOException("Unable to repair restored foreign-key violation");
                    }
                    long j = cursorQuery.getLong(1);
                    arrayList.add(new PlaybackPosition(string, j));
                    linkedHashSet2.add(string + "\u0000" + j);
                }
            } finally {
                cursorQuery.close();
            }
            if (arrayList.isEmpty()) {
                return i;
            }
            // The same violations twice in a row means deleting rows does not converge.
            if (linkedHashSet2.equals(linkedHashSet)) {
                com.google.protobuf.ThrowHelper.throwIomError("Unable to repair restored foreign-key violations safely");
                return 0;
            }
            Iterator it = arrayList.iterator();
            while (it.hasNext()) {
                PlaybackPosition playbackPosition = (PlaybackPosition) it.next();
                roomDatabase.execSQL("DELETE FROM " + quoteIdentifier(playbackPosition.name) + " WHERE rowid = ?", new Object[]{Long.valueOf(playbackPosition.timestamp)});
                i++;
            }
            linkedHashSet = linkedHashSet2;
        }
    }

    public static TableCopyResult copyTableRows(SQLiteDatabase sQLiteDatabase, String tableName, SupportSQLiteDatabase roomDatabase, NamedFilter namedFilter, BackupParserFactory parserFactory) throws RestoreCancelledException {
        ArrayList arrayList = namedFilter.targets;
        int insertedCount = 0;
        int failedCount = 0;
        try {
            Cursor cursorRawQuery = sQLiteDatabase.rawQuery("SELECT * FROM " + quoteIdentifier(tableName), null);
            try {
                RowInserter rowInserter = new RowInserter(roomDatabase, namedFilter.name);
                try {
                    HashMap map = new HashMap();
                    String[] columnNames = cursorRawQuery.getColumnNames();
                    for (int i = 0; i < columnNames.length; i++) {
                        map.put(columnNames[i].toLowerCase(Locale.ROOT), Integer.valueOf(i));
                    }
                    int rowNumber = 0;
                    while (cursorRawQuery.moveToNext()) {
                        rowNumber++;
                        if ((rowNumber & 255) == 0) {
                            parserFactory.checkNotRunning();
                        }
                        ContentValues contentValues = new ContentValues();
                        Iterator it = arrayList.iterator();
                        while (it.hasNext()) {
                            MediaTypeInfo mediaTypeInfo = (MediaTypeInfo) it.next();
                            Integer columnIndex = (Integer) map.get(mediaTypeInfo.lowerCaseName);
                            if (columnIndex != null) {
                                putCursorValue(contentValues, mediaTypeInfo, cursorRawQuery, columnIndex);
                            }
                        }
                        fillMissingDefaults(contentValues, arrayList, rowNumber);
                        try {
                            if (rowInserter.insert(contentValues) != -1) {
                                insertedCount++;
                                continue;
                            }
                        } catch (RuntimeException e) {
                        }
                        failedCount++;
                    }
                } catch (Throwable th3) {
                    try {
                        rowInserter.close();
                    } catch (Throwable th4) {
                        th3.addSuppressed(th4);
                    }
                    throw th3;
                }
                rowInserter.close();
            } catch (Throwable th5) {
                try {
                    cursorRawQuery.close();
                } catch (Throwable th6) {
                    th5.addSuppressed(th6);
                }
                throw th5;
            }
            cursorRawQuery.close();
        } catch (RuntimeException e2) {
            return new TableCopyResult(insertedCount, failedCount, true);
        }
        return new TableCopyResult(insertedCount, failedCount, false);
    }

    public static TableCopyResult importJsonRows(JSONArray rows, SupportSQLiteDatabase roomDatabase, NamedFilter namedFilter, BackupParserFactory parserFactory) throws RestoreCancelledException {
        ArrayList arrayList = namedFilter.targets;
        if (rows == null) {
            return new TableCopyResult(0, 0, true);
        }
        HashMap map = new HashMap();
        String tableName = namedFilter.name;
        Iterator it = arrayList.iterator();
        while (it.hasNext()) {
            MediaTypeInfo mediaTypeInfo = (MediaTypeInfo) it.next();
            map.put(mediaTypeInfo.lowerCaseName, mediaTypeInfo);
        }
        int insertedCount = 0;
        int failedCount = 0;
        try {
            RowInserter rowInserter = new RowInserter(roomDatabase, tableName);
            try {
                for (int i3 = 0; i3 < rows.length(); i3++) {
                    if ((i3 & 255) == 0) {
                        parserFactory.checkNotRunning();
                    }
                    JSONObject row = rows.optJSONObject(i3);
                    if (row != null) {
                        ContentValues contentValues = new ContentValues();
                        Iterator<String> itKeys = row.keys();
                        while (itKeys.hasNext()) {
                            String next = itKeys.next();
                            MediaTypeInfo mediaTypeInfo2 = (MediaTypeInfo) map.get(next.toLowerCase(Locale.ROOT));
                            if (mediaTypeInfo2 != null) {
                                putJsonValue(contentValues, mediaTypeInfo2, row.opt(next));
                            }
                        }
                        fillMissingDefaults(contentValues, arrayList, i3 + 1);
                        try {
                            if (rowInserter.insert(contentValues) != -1) {
                                insertedCount++;
                                continue;
                            }
                        } catch (RuntimeException e) {
                        }
                    }
                    failedCount++;
                }
            } catch (Throwable th3) {
                try {
                    rowInserter.close();
                } catch (Throwable th4) {
                    th3.addSuppressed(th4);
                }
                throw th3;
            }
            rowInserter.close();
        } catch (RuntimeException e2) {
            return new TableCopyResult(insertedCount, failedCount, true);
        }
        return new TableCopyResult(insertedCount, failedCount, false);
    }

    public static void fillMissingDefaults(ContentValues contentValues, ArrayList arrayList, int rowNumber) {
        Iterator it = arrayList.iterator();
        while (it.hasNext()) {
            MediaTypeInfo mediaTypeInfo = (MediaTypeInfo) it.next();
            String columnName = mediaTypeInfo.name;
            boolean zIsDefault = mediaTypeInfo.isDefault;
            if (!contentValues.containsKey(columnName) && mediaTypeInfo.isRemote && mediaTypeInfo.pathSuffix == null) {
                String upperCase = mediaTypeInfo.description.toUpperCase(Locale.ROOT);
                if (upperCase.contains("INT")) {
                    contentValues.put(columnName, Long.valueOf(zIsDefault ? rowNumber : 0L));
                } else if (upperCase.contains("REAL") || upperCase.contains("FLOA") || upperCase.contains("DOUB")) {
                    contentValues.put(columnName, Double.valueOf(0.0));
                } else if (upperCase.contains("BLOB")) {
                    contentValues.put(columnName, new byte[0]);
                } else {
                    contentValues.put(columnName, zIsDefault ? kotlin.collections.unsigned.CommonHelpers.prefixed(rowNumber, "restored_") : "");
                }
            }
        }
    }

    public static LinkedHashMap readColumnNames(SupportSQLiteDatabase roomDatabase, String schema, String table) {
        LinkedHashMap linkedHashMap = new LinkedHashMap();
        Cursor cursorQuery = roomDatabase.query("SELECT * FROM " + quoteIdentifier(schema) + '.' + quoteIdentifier(table) + " LIMIT 0");
        try {
            for (String columnName : cursorQuery.getColumnNames()) {
                linkedHashMap.put(columnName.toLowerCase(Locale.ROOT), columnName);
            }
        } finally {
            cursorQuery.close();
        }
        return linkedHashMap;
    }

    public static long countAttachedRows(SupportSQLiteDatabase roomDatabase, String schema, String table) throws IOException {
        try {
            Cursor cursorQuery = roomDatabase.query("SELECT COUNT(*) FROM " + quoteIdentifier(schema) + '.' + quoteIdentifier(table));
            try {
                if (!cursorQuery.moveToFirst()) {
                    throw new IOException("Unable to count attached restore table");
                }
                return cursorQuery.getLong(0);
            } finally {
                cursorQuery.close();
            }
        } catch (RuntimeException e) {
            throw new IOException("Unable to count attached restore table", e);
        }
    }

    public static int getChangedRowCount(SupportSQLiteDatabase roomDatabase) {
        Cursor cursorQuery = roomDatabase.query("SELECT changes()");
        try {
            return cursorQuery.moveToFirst() ? cursorQuery.getInt(0) : 0;
        } finally {
            cursorQuery.close();
        }
    }

    public static String attachSourceDatabase(SupportSQLiteDatabase roomDatabase, File file) {
        String alias = "wave_restore_source";
        try {
            roomDatabase.execSQL("ATTACH DATABASE '" + file.getAbsolutePath().replace("'", "''") + "' AS " + quoteIdentifier(alias));
            return alias;
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static TableCopyResult copyAttachedRows(SupportSQLiteDatabase roomDatabase, String schema, String table, NamedFilter namedFilter, BackupParserFactory parserFactory) throws RestoreCancelledException {
        ArrayList arrayList = namedFilter.targets;
        String query = "SELECT * FROM " + quoteIdentifier(schema) + '.' + quoteIdentifier(table);
        int insertedCount = 0;
        int failedCount = 0;
        try {
            Cursor cursorQuery = roomDatabase.query(query);
            try {
                RowInserter rowInserter = new RowInserter(roomDatabase, namedFilter.name);
                try {
                    HashMap map = new HashMap();
                    String[] columnNames = cursorQuery.getColumnNames();
                    for (int i3 = 0; i3 < columnNames.length; i3++) {
                        map.put(columnNames[i3].toLowerCase(Locale.ROOT), Integer.valueOf(i3));
                    }
                    int rowNumber = 0;
                    while (cursorQuery.moveToNext()) {
                        rowNumber++;
                        if ((rowNumber & 255) == 0) {
                            parserFactory.checkNotRunning();
                        }
                        ContentValues contentValues = new ContentValues();
                        Iterator it = arrayList.iterator();
                        while (it.hasNext()) {
                            MediaTypeInfo mediaTypeInfo = (MediaTypeInfo) it.next();
                            Integer columnIndex = (Integer) map.get(mediaTypeInfo.lowerCaseName);
                            if (columnIndex != null) {
                                putCursorValue(contentValues, mediaTypeInfo, cursorQuery, columnIndex);
                            }
                        }
                        fillMissingDefaults(contentValues, arrayList, rowNumber);
                        try {
                            if (rowInserter.insert(contentValues) != -1) {
                                insertedCount++;
                                continue;
                            }
                        } catch (RuntimeException e) {
                        }
                        failedCount++;
                    }
                } catch (Throwable th) {
                    try {
                        rowInserter.close();
                    } catch (Throwable th2) {
                        th.addSuppressed(th2);
                    }
                    throw th;
                }
                rowInserter.close();
            } catch (Throwable th3) {
                try {
                    cursorQuery.close();
                } catch (Throwable th4) {
                    th3.addSuppressed(th4);
                }
                throw th3;
            }
            cursorQuery.close();
        } catch (RuntimeException e2) {
            return new TableCopyResult(insertedCount, failedCount, true);
        }
        return new TableCopyResult(insertedCount, failedCount, false);
    }

    public static TableCopyResult copyTableViaInsertSelect(String table, SupportSQLiteDatabase roomDatabase, String schema, NamedFilter namedFilter, int tableNumber, BackupParserFactory parserFactory) throws RestoreCancelledException {
        LinkedHashMap sourceColumns;
        try {
            sourceColumns = readColumnNames(roomDatabase, schema, table);
        } catch (RuntimeException e) {
            return copyAttachedRows(roomDatabase, schema, table, namedFilter, parserFactory);
        }
        ArrayList targetColumns = new ArrayList();
        ArrayList sourceExpressions = new ArrayList();
        Iterator it = namedFilter.targets.iterator();
        while (it.hasNext()) {
            MediaTypeInfo mediaTypeInfo = (MediaTypeInfo) it.next();
            String lowerCase = mediaTypeInfo.lowerCaseName;
            String sourceColumn = (String) sourceColumns.get(lowerCase);
            if (sourceColumn != null) {
                targetColumns.add(mediaTypeInfo.name);
                sourceExpressions.add(quoteIdentifier(sourceColumn));
            } else if (mediaTypeInfo.isRemote && mediaTypeInfo.pathSuffix == null) {
                targetColumns.add(mediaTypeInfo.name);
                String strDescription = mediaTypeInfo.description;
                boolean zIsDefault = mediaTypeInfo.isDefault;
                String upperCase = strDescription.toUpperCase(Locale.ROOT);
                sourceExpressions.add(upperCase.contains("INT") ? zIsDefault ? "rowid" : "0" : (upperCase.contains("REAL") || upperCase.contains("FLOA") || upperCase.contains("DOUB")) ? "0.0" : upperCase.contains("BLOB") ? "X''" : zIsDefault ? "'restored_' || CAST(rowid AS TEXT)" : "''");
            }
        }
        if (targetColumns.isEmpty()) {
            return copyAttachedRows(roomDatabase, schema, table, namedFilter, parserFactory);
        }
        String savepointName = kotlin.collections.unsigned.CommonHelpers.prefixed(tableNumber, "wave_restore_table_");
        try {
            long sourceRows = countAttachedRows(roomDatabase, schema, table);
            int sourceRowCount = sourceRows > 2147483647L ? Integer.MAX_VALUE : (int) sourceRows;
            StringBuilder sb = new StringBuilder("INSERT OR IGNORE INTO ");
            sb.append(quoteIdentifier(namedFilter.name));
            sb.append(" (");
            for (int i2 = 0; i2 < targetColumns.size(); i2++) {
                if (i2 > 0) {
                    sb.append(',');
                }
                sb.append(quoteIdentifier((String) targetColumns.get(i2)));
            }
            sb.append(") SELECT ");
            for (int i3 = 0; i3 < sourceExpressions.size(); i3++) {
                if (i3 > 0) {
                    sb.append(',');
                }
                sb.append((String) sourceExpressions.get(i3));
            }
            sb.append(" FROM ").append(quoteIdentifier(schema)).append('.').append(quoteIdentifier(table));
            roomDatabase.execSQL("SAVEPOINT " + quoteIdentifier(savepointName));
            try {
                roomDatabase.execSQL(sb.toString());
                int changedRowCount = getChangedRowCount(roomDatabase);
                roomDatabase.execSQL("RELEASE SAVEPOINT " + quoteIdentifier(savepointName));
                return new TableCopyResult(changedRowCount, Math.max(0, sourceRowCount - changedRowCount), false);
            } catch (RuntimeException e2) {
                roomDatabase.execSQL("ROLLBACK TO SAVEPOINT " + quoteIdentifier(savepointName));
                roomDatabase.execSQL("RELEASE SAVEPOINT " + quoteIdentifier(savepointName));
                return copyAttachedRows(roomDatabase, schema, table, namedFilter, parserFactory);
            }
        } catch (IOException e3) {
            return copyAttachedRows(roomDatabase, schema, table, namedFilter, parserFactory);
        }
    }

    public static void putCursorValue(ContentValues contentValues, MediaTypeInfo mediaTypeInfo, Cursor cursor, int columnIndex) {
        String columnName = mediaTypeInfo.name;
        if (cursor.isNull(columnIndex)) {
            if (!mediaTypeInfo.isRemote) {
                contentValues.putNull(columnName);
            }
            return;
        }
        int type = cursor.getType(columnIndex);
        if (type == 1) {
            contentValues.put(columnName, Long.valueOf(cursor.getLong(columnIndex)));
            return;
        }
        if (type == 2) {
            contentValues.put(columnName, Double.valueOf(cursor.getDouble(columnIndex)));
        } else if (type != 4) {
            contentValues.put(columnName, cursor.getString(columnIndex));
        } else {
            contentValues.put(columnName, cursor.getBlob(columnIndex));
        }
    }

    public static void putJsonValue(ContentValues contentValues, MediaTypeInfo mediaTypeInfo, Object value) {
        long longValue;
        double doubleValue;
        String columnName = mediaTypeInfo.name;
        if (value == null || value == JSONObject.NULL) {
            if (!mediaTypeInfo.isRemote) {
                contentValues.putNull(columnName);
            }
            return;
        }
        String upperCase = mediaTypeInfo.description.toUpperCase(Locale.ROOT);
        if (upperCase.contains("INT")) {
            if (value instanceof Boolean) {
                contentValues.put(columnName, Long.valueOf(((Boolean) value).booleanValue() ? 1L : 0L));
                return;
            }
            if (value instanceof Number) {
                Number number = (Number) value;
                double asDouble = number.doubleValue();
                longValue = number.longValue();
                if (!Double.isFinite(asDouble) || asDouble != longValue) {
                    return;
                }
            } else {
                String trimmed = String.valueOf(value).trim();
                if ("true".equalsIgnoreCase(trimmed)) {
                    contentValues.put(columnName, (Long) 1L);
                    return;
                } else if ("false".equalsIgnoreCase(trimmed)) {
                    contentValues.put(columnName, (Long) 0L);
                    return;
                }
                try {
                    longValue = Long.parseLong(trimmed);
                } catch (NumberFormatException e) {
                    return;
                }
            }
            contentValues.put(columnName, Long.valueOf(longValue));
            return;
        }
        if (upperCase.contains("REAL") || upperCase.contains("FLOA") || upperCase.contains("DOUB")) {
            if (value instanceof Number) {
                doubleValue = ((Number) value).doubleValue();
                if (!Double.isFinite(doubleValue)) {
                    return;
                }
            } else {
                try {
                    doubleValue = Double.parseDouble(String.valueOf(value));
                    if (!Double.isFinite(doubleValue)) {
                        return;
                    }
                } catch (NumberFormatException e2) {
                    return;
                }
            }
            contentValues.put(columnName, Double.valueOf(doubleValue));
            return;
        }
        if (!upperCase.contains("BLOB")) {
            contentValues.put(columnName, String.valueOf(value));
            return;
        }
        try {
            contentValues.put(columnName, Base64.decode(String.valueOf(value), 0));
        } catch (IllegalArgumentException e3) {
        }
    }

    public static Long toLongOrNull(Object value) {
        if (value instanceof Boolean) {
            return Long.valueOf(((Boolean) value).booleanValue() ? 1L : 0L);
        }
        if (!(value instanceof Number)) {
            try {
                return Long.valueOf(Long.parseLong(String.valueOf(value).trim()));
            } catch (NumberFormatException e) {
                return null;
            }
        }
        Number number = (Number) value;
        double doubleValue = number.doubleValue();
        long longValue = number.longValue();
        if (Double.isFinite(doubleValue) && doubleValue == longValue) {
            return Long.valueOf(longValue);
        }
        return null;
    }

    public static LinkedHashMap parsePrefsXml(File file) throws IOException, XmlPullParserException {
        LinkedHashMap linkedHashMap = new LinkedHashMap();
        XmlPullParser xmlPullParserNewPullParser = Xml.newPullParser();
        try (InputStream bufferedInputStream = new BufferedInputStream(new FileInputStream(file))) {
            xmlPullParserNewPullParser.setInput(bufferedInputStream, StandardCharsets.UTF_8.name());
            while (true) {
                int next = xmlPullParserNewPullParser.next();
                if (next == 1) {
                    return linkedHashMap;
                }
                if (next == 2 && !"map".equals(xmlPullParserNewPullParser.getName())) {
                    String name = xmlPullParserNewPullParser.getName();
                    String attributeValue = xmlPullParserNewPullParser.getAttributeValue(null, "name");
                    if (attributeValue == null) {
                        int depth = xmlPullParserNewPullParser.getDepth();
                        do {
                            next = xmlPullParserNewPullParser.next();
                        } while (next != 1 && (next != 3 || xmlPullParserNewPullParser.getDepth() != depth));
                        continue;
                    }
                    switch (name) {
                        case "string":
                            linkedHashMap.put(attributeValue, xmlPullParserNewPullParser.nextText());
                            break;
                        case "int":
                            linkedHashMap.put(attributeValue, Integer.valueOf(Integer.parseInt(xmlPullParserNewPullParser.getAttributeValue(null, "value"))));
                            break;
                        case "set":
                            LinkedHashSet linkedHashSet = new LinkedHashSet();
                            int depth2 = xmlPullParserNewPullParser.getDepth();
                            while (true) {
                                next = xmlPullParserNewPullParser.next();
                                if (next == 1 || (next == 3 && xmlPullParserNewPullParser.getDepth() == depth2)) {
                                    break;
                                }
                                if (next == 2 && "string".equals(xmlPullParserNewPullParser.getName())) {
                                    linkedHashSet.add(xmlPullParserNewPullParser.nextText());
                                }
                            }
                            linkedHashMap.put(attributeValue, linkedHashSet);
                            break;
                        case "long":
                            linkedHashMap.put(attributeValue, Long.valueOf(Long.parseLong(xmlPullParserNewPullParser.getAttributeValue(null, "value"))));
                            break;
                        case "boolean":
                            linkedHashMap.put(attributeValue, Boolean.valueOf(Boolean.parseBoolean(xmlPullParserNewPullParser.getAttributeValue(null, "value"))));
                            break;
                        case "float":
                            linkedHashMap.put(attributeValue, Float.valueOf(Float.parseFloat(xmlPullParserNewPullParser.getAttributeValue(null, "value"))));
                            break;
                        default:
                            int depth3 = xmlPullParserNewPullParser.getDepth();
                            do {
                                next = xmlPullParserNewPullParser.next();
                            } while (next != 1 && (next != 3 || xmlPullParserNewPullParser.getDepth() != depth3));
                            break;
                    }
                }
            }
        }
    }

    public static PrefsRestoreResult restorePreferences(Context context, ArrayList arrayList) {
        PrefsRestoreResult prefsRestoreResult = new PrefsRestoreResult(2);
        LinkedHashMap linkedHashMap = (LinkedHashMap) prefsRestoreResult.snapshot;
        Iterator it = arrayList.iterator();
        while (it.hasNext()) {
            ParsedRequest parsedRequest = (ParsedRequest) it.next();
            String str = parsedRequest.name;
            if (!isReservedPreference(str)) {
                boolean zEquals = "UserSessionPrefs".equals(str);
                SharedPreferences sharedPreferences = context.getSharedPreferences(str, Context.MODE_PRIVATE);
                Map all = sharedPreferences.getAll();
                if (!linkedHashMap.containsKey(str)) {
                    linkedHashMap.put(str, new HashMap(all));
                }
                SharedPreferences.Editor editorEdit = sharedPreferences.edit();
                boolean z = false;
                boolean z2 = false;
                boolean z3 = false;
                boolean z4 = false;
                for (Map.Entry entry : (Set<Map.Entry>) parsedRequest.params.entrySet()) {
                    String key = (String) entry.getKey();
                    Object value = entry.getValue();
                    Object obj = all.get(key);
                    boolean zContainsKey = all.containsKey(key);
                    // Values are coerced to the type already stored under the same key.
                    if (value != null && value != JSONObject.NULL) {
                        if (!zContainsKey) {
                            if (!(value instanceof Boolean) && !(value instanceof Integer) && !(value instanceof Long) && !(value instanceof Float) && !(value instanceof String)) {
                                if (value instanceof Double) {
                                    double dDoubleValue = ((Double) value).doubleValue();
                                    if (Double.isFinite(dDoubleValue) && Math.abs(dDoubleValue) <= 3.4028234663852886E38d) {
                                        value = Float.valueOf((float) dDoubleValue);
                                    } else {
                                        value = INVALID;
                                    }
                                } else if (value instanceof Set) {
                                    value = toStringSet((Set) value);
                                } else {
                                    value = INVALID;
                                }
                            }
                        } else if (obj instanceof Boolean) {
                            if (!(value instanceof Boolean)) {
                                if (value instanceof Number) {
                                    value = Boolean.valueOf(((Number) value).doubleValue() != 0.0d);
                                } else {
                                    String strTrim = String.valueOf(value).trim();
                                    if ("true".equalsIgnoreCase(strTrim) || "1".equals(strTrim)) {
                                        value = Boolean.TRUE;
                                    } else if ("false".equalsIgnoreCase(strTrim) || "0".equals(strTrim)) {
                                        value = Boolean.FALSE;
                                    } else {
                                        value = INVALID;
                                    }
                                }
                            }
                        } else if (obj instanceof Integer) {
                            Long lValueOf = toLongOrNull(value);
                            if (lValueOf != null && lValueOf.longValue() >= -2147483648L && lValueOf.longValue() <= 2147483647L) {
                                value = Integer.valueOf(lValueOf.intValue());
                            } else {
                                value = INVALID;
                            }
                        } else if (obj instanceof Long) {
                            value = toLongOrNull(value);
                            if (value == null) {
                                value = INVALID;
                            }
                        } else if (obj instanceof Float) {
                            Float fValueOf = null;
                            try {
                                float fFloatValue = value instanceof Number ? ((Number) value).floatValue() : Float.parseFloat(String.valueOf(value).trim());
                                if (Float.isFinite(fFloatValue)) {
                                    fValueOf = Float.valueOf(fFloatValue);
                                }
                            } catch (NumberFormatException e) {
                            }
                            if (fValueOf != null) {
                                value = fValueOf;
                            } else {
                                value = INVALID;
                            }
                        } else if (obj instanceof String) {
                            if (!(value instanceof Set)) {
                                value = String.valueOf(value);
                            } else {
                                value = INVALID;
                            }
                        } else if (obj instanceof Set && value instanceof Set) {
                            value = toStringSet((Set) value);
                        } else {
                            value = INVALID;
                        }
                    } else {
                        value = INVALID;
                    }
                    if (value != INVALID) {
                        putPreference(editorEdit, key, value);
                        if (zEquals) {
                            z3 |= "activeUserId".equals(key);
                            z4 |= "activePlaylistId".equals(key);
                        }
                        z2 = true;
                    } else {
                        z = true;
                    }
                }
                if (!z2) {
                    prefsRestoreResult.skippedCount++;
                } else if (editorEdit.commit()) {
                    prefsRestoreResult.appliedCount++;
                    if (z3 && z4) {
                        prefsRestoreResult.sessionRestored = true;
                    }
                    if (z) {
                        prefsRestoreResult.skippedCount++;
                    }
                } else {
                    // Roll every touched preference file back to its snapshot.
                    for (Map.Entry entry2 : (Set<Map.Entry>) linkedHashMap.entrySet()) {
                        SharedPreferences.Editor editorClear = context.getSharedPreferences((String) entry2.getKey(), Context.MODE_PRIVATE).edit().clear();
                        for (Map.Entry entry3 : (Set<Map.Entry>) ((Map) entry2.getValue()).entrySet()) {
                            putPreference(editorClear, (String) entry3.getKey(), entry3.getValue());
                        }
                        if (!editorClear.commit()) {
                            String rollbackName = (String) entry2.getKey();
                        }
                    }
                    com.google.protobuf.ThrowHelper.throwIomError("Unable to commit restored preferences");
                    return null;
                }
            }
        }
        return prefsRestoreResult;
    }

    public static LinkedHashSet toStringSet(Set set) {
        LinkedHashSet linkedHashSet = new LinkedHashSet();
        Iterator it = set.iterator();
        while (it.hasNext()) {
            Object next = it.next();
            if (next != null) {
                linkedHashSet.add(String.valueOf(next));
            }
        }
        return linkedHashSet;
    }

    public static void applySessionState(Context context, ArrayList arrayList, StreamStats streamStats) {
        if (arrayList.isEmpty()) {
            return;
        }
        try {
            PrefsRestoreResult prefsRestoreResultRestorePreferences = restorePreferences(context, arrayList);
            streamStats.marked = prefsRestoreResultRestorePreferences.appliedCount > 0;
            streamStats.key += prefsRestoreResultRestorePreferences.skippedCount;
            if (prefsRestoreResultRestorePreferences.sessionRestored) {
                SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences("UserSessionPrefs", Context.MODE_PRIVATE);
                long j = -1;
                try {
                    j = sharedPreferences.getLong("activeUserId", -1L);
                } catch (ClassCastException e) {
                    try {
                        j = sharedPreferences.getInt("activeUserId", -1);
                    } catch (RuntimeException e2) {
                    }
                }
                long j2 = -1;
                try {
                    j2 = sharedPreferences.getLong("activePlaylistId", -1L);
                } catch (ClassCastException e3) {
                    try {
                        j2 = sharedPreferences.getInt("activePlaylistId", -1);
                    } catch (RuntimeException e4) {
                    }
                }
                streamStats.startTimestamp = j;
                streamStats.endTimestamp = j2;
            }
        } catch (Exception e5) {
            streamStats.key += arrayList.size();
        }
    }

    public static StreamStats resolveActiveSelection(SupportSQLiteDatabase roomDatabase, StreamStats streamStats) {
        long j = streamStats.startTimestamp;
        long j2 = streamStats.endTimestamp;
        boolean z;
        if (j != -1 && j2 != -1) {
            try {
                Cursor cursorQueryBound = roomDatabase.query("SELECT 1 FROM users u INNER JOIN playlists p ON p.userOwnerId = u.userId WHERE u.userId = ? AND p.playlistId = ? LIMIT 1", new Object[]{Long.valueOf(j), Long.valueOf(j2)});
                try {
                    z = cursorQueryBound.moveToFirst();
                } finally {
                    cursorQueryBound.close();
                }
            } catch (RuntimeException e) {
                z = false;
            }
        } else {
            z = false;
        }
        // Fall back to the first user/playlist pair when the restored selection does not exist.
        if (!z) {
            j = -1;
            j2 = -1;
            Cursor cursorQuery = null;
            try {
                cursorQuery = roomDatabase.query("SELECT u.userId, p.playlistId FROM users u INNER JOIN playlists p ON p.userOwnerId = u.userId ORDER BY p.isActive DESC, p.displayOrder ASC, p.playlistId ASC LIMIT 1");
                if (cursorQuery.moveToFirst()) {
                    j = cursorQuery.getLong(0);
                    j2 = cursorQuery.getLong(1);
                } else {
                    j = -1;
                    j2 = -1;
                }
            } catch (RuntimeException e2) {
                j2 = -1;
            } finally {
                if (cursorQuery != null) {
                    try {
                        cursorQuery.close();
                    } catch (RuntimeException e3) {
                    }
                }
            }
        }
        int i = streamStats.plainCount;
        int i2 = streamStats.firstTotal;
        boolean marked = streamStats.marked;
        int i3 = streamStats.markedCount;
        int secondTotal = streamStats.secondTotal;
        int i4 = streamStats.key;

        StreamStats streamStats2 = new StreamStats();
        streamStats2.plainCount = i;
        streamStats2.firstTotal = i2;
        streamStats2.marked = marked;
        streamStats2.startTimestamp = j;
        streamStats2.endTimestamp = j2;
        streamStats2.markedCount = i3;
        streamStats2.secondTotal = secondTotal;
        streamStats2.key = i4;
        return streamStats2;
    }

    public static ChannelSyncManager planTableRestore(SupportSQLiteDatabase roomDatabase, Set set) {
        LinkedHashMap linkedHashMap = new LinkedHashMap();
        HashSet virtualTables = new HashSet();
        Cursor cursorQuery = roomDatabase.query("SELECT name, sql FROM sqlite_master WHERE type='table'");
        try {
            while (cursorQuery.moveToNext()) {
                String string = cursorQuery.getString(0);
                String string2 = cursorQuery.isNull(1) ? null : cursorQuery.getString(1);
                if (string == null) {
                    continue;
                }
                linkedHashMap.put(string, string2);
                if (string2 != null && string2.toUpperCase(Locale.ROOT).contains("CREATE VIRTUAL TABLE")) {
                    virtualTables.add(string.toLowerCase(Locale.ROOT));
                }
            }
        } finally {
            cursorQuery.close();
        }
        LinkedHashMap tablesByName = new LinkedHashMap();
        for (String str : (Set<String>) linkedHashMap.keySet()) {
            if (!isRestorableTable(str, virtualTables)) {
                continue;
            }
            NamedFilter namedFilter = readTableInfo(roomDatabase, str);
            if (!namedFilter.targets.isEmpty()) {
                tablesByName.put(namedFilter.lowerName, namedFilter);
            }
        }
        Set allTables = new LinkedHashSet();
        allTables.addAll(tablesByName.keySet());
        // Order tables so that referenced tables come before the tables that point at them.
        ArrayList ordered = new ArrayList();
        HashSet placed = new HashSet();
        boolean progressed;
        do {
            progressed = false;
            tableLoop:
            for (String str2 : (Set<String>) allTables) {
                if (placed.contains(str2)) {
                    continue;
                }
                NamedFilter namedFilter2 = (NamedFilter) tablesByName.get(str2);
                if (namedFilter2 == null) {
                    placed.add(str2);
                    continue;
                }
                for (String parent : (LinkedHashSet<String>) namedFilter2.keys) {
                    if (allTables.contains(parent) && !placed.contains(parent) && !parent.equals(str2)) {
                        continue tableLoop;
                    }
                }
                ordered.add(namedFilter2);
                placed.add(str2);
                progressed = true;
            }
        } while (progressed);
        for (String str3 : (Set<String>) allTables) {
            if (!placed.contains(str3) && tablesByName.containsKey(str3)) {
                ordered.add((NamedFilter) tablesByName.get(str3));
            }
        }
        ArrayList selected = new ArrayList();
        HashSet requested = new HashSet();
        for (String str4 : (Set<String>) set) {
            if (str4 != null) {
                requested.add(str4.toLowerCase(Locale.ROOT));
            }
        }
        Iterator it = ordered.iterator();
        while (it.hasNext()) {
            NamedFilter namedFilter3 = (NamedFilter) it.next();
            if (requested.contains(namedFilter3.lowerName)) {
                selected.add(namedFilter3);
            }
        }
        if (!allTables.isEmpty()) {
            ArrayList clearOrder = new ArrayList(ordered);
            Collections.reverse(clearOrder);
            return new ChannelSyncManager((Object) selected, (Object) clearOrder);
        }
        com.google.protobuf.ThrowHelper.throwIomError("No target tables selected for restore");
        return null;
    }

    public static void deleteRecursively(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        if (file.isDirectory()) {
            File[] fileArrListFiles = file.listFiles();
            if (fileArrListFiles != null) {
                for (File file2 : fileArrListFiles) {
                    deleteRecursively(file2);
                }
            }
        }
        if (!file.delete()) {
            file.getName();
        }
    }

    public static String normalizeEntryPath(String entryPath) {
        if (entryPath != null) {
            String[] parts = entryPath.replace('\\', '/').split("/+");
            ArrayList segments = new ArrayList();
            for (String part : parts) {
                if (!part.isEmpty() && !".".equals(part)) {
                    if ("..".equals(part)) {
                        com.google.protobuf.ThrowHelper.throwIomError("Unsafe backup entry path");
                        return null;
                    }
                    for (int i = 0; i < part.length(); i++) {
                        if (Character.isISOControl(part.charAt(i))) {
                            com.google.protobuf.ThrowHelper.throwIomError("Unsafe backup entry path");
                            return null;
                        }
                    }
                    // A leading drive letter is dropped.
                    if (segments.isEmpty() && part.length() == 2 && Character.isLetter(part.charAt(0)) && part.charAt(1) == ':') {
                        continue;
                    }
                    segments.add(part);
                }
            }
            StringBuilder sb = new StringBuilder();
            Iterator it = segments.iterator();
            while (it.hasNext()) {
                String segment = (String) it.next();
                if (sb.length() > 0) {
                    sb.append('/');
                }
                sb.append(segment);
            }
            return sb.toString();
        }
        com.google.protobuf.ThrowHelper.throwIomError("Backup entry has no name");
        return null;
    }

    public static String resolvePrefsName(Context context, String str) {
        return (!str.startsWith("com.albevo.") && !str.startsWith("com.example.") || !str.endsWith("_preferences")) ? str : context.getPackageName() + "_preferences";
    }

    public static void reportStage(int stage, PlaylistCloner playlistCloner) {
        PlaybackListener callbackDispatcher = (PlaybackListener) playlistCloner.primary;
        int phase = ActionCodes.phaseOf(stage);
        if (phase != 0) {
            if (phase != 1) {
                if (phase != 2) {
                    return;
                }
                StringUtils.publishStage(callbackDispatcher, 5, 95, false);
                return;
            }
            StringUtils.publishStage(callbackDispatcher, 4, 75, true);
            return;
        }
        StringUtils.publishStage(callbackDispatcher, 3, 70, true);
    }

    public static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(64);
        for (byte b : bytes) {
            sb.append(String.format(Locale.US, "%02x", new Object[]{Integer.valueOf(b & 255)}));
        }
        return sb.toString();
    }

    public static void putPreference(SharedPreferences.Editor editor, String key, Object value) {
        if (value == null || value == JSONObject.NULL) {
            return;
        }
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
            return;
        }
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
            return;
        }
        if (value instanceof Long) {
            editor.putLong(key, (Long) value);
            return;
        }
        if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
            return;
        }
        if (value instanceof Double) {
            editor.putFloat(key, ((Double) value).floatValue());
            return;
        }
        if (value instanceof Set) {
            editor.putStringSet(key, toStringSet((Set) value));
            return;
        }
        editor.putString(key, String.valueOf(value));
    }
}
