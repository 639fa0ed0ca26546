package com.albevo.wave_iptv.dao;

/**
 * The sync jobs (table sync_jobs): a backup restore is refused while one of them runs
 * (BackupRestore.restoreFromUri, AppUtils.restoreSettings).
 */
public interface SyncJobDao {
    /** The id of a job whose status is RUNNING, or null when none runs. */
    Long getRunningJob();
}
