package com.albevo.wave_iptv.dao;

/**
 * DAO of the `search_queries` table. AppDatabase_Impl names it only in its type-converter map and no code
 * calls a query on it, so it declares none.
 */
public interface SearchQueryDao {
}
