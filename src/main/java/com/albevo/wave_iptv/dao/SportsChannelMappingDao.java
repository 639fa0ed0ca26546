/*
 * Declares an interface with no operations, so it adds nothing beyond its type.
 */
package com.albevo.wave_iptv.dao;

public interface SportsChannelMappingDao {
}
