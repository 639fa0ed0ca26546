// Statements of AppUtils that cannot compile here, as they are (only the lines that moved), out of the build:
// - buildPlayerRequest: two start flags of the playback request; PlaybackRequest (and PlaybackParams, which copies it)
//   has no startupLaunch or warmStart slot, and nothing in the tree shows which of its flags they are;
// - refreshSeriesWatchState and setSeriesWatched: the SERIE change mark through AppDatabase.syncStateDao(), a DAO
//   that AppDatabase and its schema have under no name (as FilmProgressSaver2UnbuiltKinds' changeLogDao mark);
// - the settings backup and restore: restoreSettings (its cipher set-up and its "refused while a sync job runs" guard
//   through AppDatabase.syncJobDao(), which exists nowhere; AppUtils keeps its refusal path), createSettingsBackup
//   (called only from GroupActionRunnableUnbuiltKinds) and readSettingsBackup's decrypting read: the settings-backup
//   cipher (StringUtils.ensureInitialized/openEncryptingStream/openDecryptingStream) and its key exist nowhere.
package app.core;

import static app.core.AppUtils.*;

import app.playback.PlaybackRequest;

import com.albevo.wave_iptv.AppDatabase;

final class AppUtilsUnbuiltKinds {
    // In buildPlayerRequest, after params.resumeTime = playlistId.
    static void startFlags(PlaybackRequest params) {
                params.startupLaunch = true;
                params.warmStart = true;
    }

    // In refreshSeriesWatchState and in setSeriesWatched, after the progress/history writes and before
    // serieDao().updateFavorite.
    static void markSeriesChanged(AppDatabase database, long userId, long playlistId) {
        database.syncStateDao().markChanged(userId, playlistId, "SERIE");
    }
    // The recovered restoreSettings (AppUtils keeps its refusal path): StringUtils.ensureInitialized (the settings
    // backup cipher) and AppDatabase.syncJobDao(), the "refused while a sync job runs" guard, exist nowhere.
    /**
     * Refused while another backup, restore or search state is held, or while a sync job is
     * running. Restore progress is reported as 75 just before the sections are written.
     */
    public static PlaylistResult restoreSettings(Context context, SettingsBackup backup, Set selectedSections, PlaybackListener listener, BackupParserFactory ffprobeReader)
            throws IOException {
        StringUtils.ensureInitialized(context);
        OperationType operationType = OperationType.RESTORE;
        if (!UpdateSourceTracker.acquire(operationType)) {
            throw new BackupRefusedException();
        }
        boolean restored = false;
        PlaylistResult result;
        try {
            synchronized (StringUtils.backupLock) {
                ffprobeReader.checkNotRunning();
                if (AppDatabase.getInstance(context).syncJobDao().getRunningJob() != null) {
                    throw new RestoreRefusedException();
                }

                ffprobeReader.acquire();
                listener.onUpdate(4, 75, false);
                backup.restore(context, selectedSections);
                restored = true;
                RestartHelper.markRestartRequired(context);
                SessionManager session = SessionManager.getInstance(context);
                result = new PlaylistResult(0, 0, true, session.getActiveUserId(), session.getActivePlaylistId(), 0, 0, 0, false);
            }
        } finally {
            ((AtomicInteger) ffprobeReader.unused).set(3);
            UpdateSourceTracker.release(OperationType.RESTORE);
            // The reader state is set and RESTORE released on every path, including refusal.
            // scheduleRestart() only follows the markRestartRequired() of a completed restore.
            if (restored) {
                RestartHelper.scheduleRestart(context);
            }
        }
        return result;
    }

    // The recovered createSettingsBackup, called only from GroupActionRunnableUnbuiltKinds: it writes through
    // StringUtils.ensureInitialized/openEncryptingStream, a cipher that exists nowhere.
    /**
     * Runs under backupLock and is refused while PlaylistUtils reports busy or another operation
     * holds the search state. The JSON is capped at 1 MiB, that is 1,048,576 bytes. It is stored
     * as the single zip entry "waveo-settings.dat" inside an encrypting stream.
     */
    public static BackupFile createSettingsBackup(Context context, Set selectedSections, CancellationToken cancellationToken)
            throws Exception {
        synchronized (StringUtils.backupLock) {
            cancellationToken.throwIfCancelled();
            StringUtils.ensureInitialized(context);
            if (!PlaylistUtils.isUpdateActive(context) && UpdateSourceTracker.acquire(OperationType.BACKUP)) {
                BackupFile backupResult;
                try {
                    try {
                        SettingsBackup backup = SettingsBackup.collect(context, selectedSections);
                        if (Collections.unmodifiableSet(backup.sections.keySet()).isEmpty()) {
                            throw new IOException("No settings selected");
                        }

                        byte[] data = backup.toJson().getBytes(StandardCharsets.UTF_8);
                        // readSettingsBackup enforces the same 1 MiB limit, so a larger backup
                        // could never be restored.
                        if (data.length > 1048576) {
                            throw new IOException("Settings backup too large");
                        }
                        ByteArrayOutputStream zipBuffer = new ByteArrayOutputStream();
                        try (ZipOutputStream zip = new ZipOutputStream(StringUtils.openEncryptingStream(zipBuffer))) {
                            zip.putNextEntry(new ZipEntry("waveo-settings.dat"));
                            zip.write(data);
                            zip.closeEntry();
                        }
                        // The millisecond part of the timestamp keeps two backups taken in the
                        // same second from colliding on the name.
                        String name = "wave_backup_settings_" + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date()) + ".zip";
                        cancellationToken.throwIfCancelled();
                        BackupFile result = writeBackupFile(context, name, zipBuffer.toByteArray(), cancellationToken);
                        String uriText = ((Uri) result.uri).toString();
                        context.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE)
                                .edit()
                                .putLong("backup_last_at", System.currentTimeMillis())
                                .putString("backup_last_uri", uriText)
                                .apply();
                        backupResult = result;
                    } catch (Exception ex) {
                        cancellationToken.throwIfCancelled();
                        throw ex;
                    }
                } finally {
                    UpdateSourceTracker.release(OperationType.BACKUP);
                }

                return backupResult;
            } else {
                throw new BackupRefusedException();
            }
        }
    }

    // In readSettingsBackup, after the null check of the opened stream (before "return null"): the decrypting read,
    // through StringUtils.openDecryptingStream, which exists nowhere.
    static SettingsBackup readDecrypted(InputStream opened, BackupParserFactory ffprobeReader) throws Exception {
        try (InputStream input = opened) {
            try (ZipInputStream zip = new ZipInputStream(StringUtils.openDecryptingStream(input))) {
                ZipEntry entry = zip.getNextEntry();

                if (entry != null && "waveo-settings.dat".equals(entry.getName())) {
                    ByteArrayOutputStream output = new ByteArrayOutputStream();
                    byte[] buffer = new byte[8192];

                    while (true) {
                        int len = zip.read(buffer);
                        if (len == -1) break;

                        ffprobeReader.checkNotRunning();
                        // The limit is checked before each chunk is buffered, so at most 1,048,576
                        // bytes are ever held. One more byte fails the read.
                        int remaining = 1048576 - output.size();
                        if (len > remaining) {
                            throw new IOException("Settings backup too large");
                        }

                        output.write(buffer, 0, len);
                    }

                    if (zip.getNextEntry() != null) {
                        throw new IOException("Unexpected settings backup entry");
                    }

                    ffprobeReader.checkNotRunning();
                    return SettingsBackup.parse(new String(output.toByteArray(), StandardCharsets.UTF_8));
                }
            }
        }
        return null;
    }
}
