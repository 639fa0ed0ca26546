-- Restore of a backup's episodes: they are first copied into a staging table with the columns of
-- the episodes table, then moved into it (profile_clone_episode_restore_finish.sql).
DROP TABLE IF EXISTS profile_restore_episodes_v58;
CREATE TEMP TABLE profile_restore_episodes_v58 AS SELECT * FROM episodes WHERE 0;
