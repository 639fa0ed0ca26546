-- The staged episodes replace the rows of the same key in the episodes table.
INSERT OR REPLACE INTO episodes SELECT * FROM profile_restore_episodes_v58;
DROP TABLE profile_restore_episodes_v58;
