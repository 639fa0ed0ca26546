package com.albevo.wave_iptv.dao;

import com.albevo.wave_iptv.entity.UserEntity;

import java.util.ArrayList;

import androidx.lifecycle.LiveData;
/**
 * findCurrentUser takes no argument. observeById returns a LiveData rather than an entity.
 */
public interface UserDao {

    void clearSession(long userId);

    long insertUser(UserEntity user);

    int countUsers();

    void updateUser(UserEntity user);

    void deleteById(long userId);

    UserEntity findCurrentUser();

    UserEntity findByUsername(String username);

    LiveData observeById(long id);

    UserEntity findById(long id);

    ArrayList<UserEntity> findAll();
}
