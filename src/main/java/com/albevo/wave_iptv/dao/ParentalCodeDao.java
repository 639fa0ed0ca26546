/*
 * Declares per-user parental code storage: find, update, clear and delete keyed by user id, and
 * saveCode taking the whole entity.
 */
package com.albevo.wave_iptv.dao;

import com.albevo.wave_iptv.entity.ParentalCodeEntity;

public interface ParentalCodeDao {
    ParentalCodeEntity findByUser(long userId);

    void saveCode(ParentalCodeEntity entity);

    void updateCode(long userId, String code);

    void clearCode(long userId);

    void deleteByUser(long userId);
}
