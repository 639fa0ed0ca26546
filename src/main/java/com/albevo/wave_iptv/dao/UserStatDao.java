package com.albevo.wave_iptv.dao;

/**
 * DAO of the `user_stats` table. AppDatabase_Impl names it only in its type-converter map and no code
 * calls a query on it, so it declares none.
 */
public interface UserStatDao {
}
