/*
 * Declares per-user bindings by content type between a local id and a remote id: list by type,
 * lookup from either side, update of the local id by row id, save, and per-user delete.
 */
package com.albevo.wave_iptv.dao;

import com.albevo.wave_iptv.entity.TraktLocalBindingEntity;

import java.util.ArrayList;

public interface TraktLocalBindingDao {
    void saveBinding(TraktLocalBindingEntity binding);

    ArrayList findByType(long userId, String contentType);

    void deleteByUser(long userId);

    void updateBinding(long id, long userId, String contentType, String localId);

    TraktLocalBindingEntity findBindingByRemote(long userId, String contentType, String remoteId);

    TraktLocalBindingEntity findBindingByLocal(long userId, String contentType, String localId);

    TraktLocalBindingEntity findBinding(long userId, String contentType, String remoteId);
}
