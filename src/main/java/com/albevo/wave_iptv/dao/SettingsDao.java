package com.albevo.wave_iptv.dao;

/**
 * DAO of the `settings` table. AppDatabase_Impl names it only in its type-converter map and builds
 * no instance of it; the table's columns are not in the sources, so it declares no query.
 */
public interface SettingsDao {
}
