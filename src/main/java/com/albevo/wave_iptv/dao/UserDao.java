package com.albevo.wave_iptv.dao;

import com.albevo.wave_iptv.entity.UserEntity;

import java.util.ArrayList;

import tasks.TaskInvoker;

/**
 * findCurrentUser takes no argument. observeById returns a TaskInvoker rather than an entity.
 */
public interface UserDao {

    void clearSession(long userId);

    long insertUser(UserEntity user);

    int countUsers();

    void updateUser(UserEntity user);

    void deleteById(long userId);

    UserEntity findCurrentUser();

    UserEntity findByUsername(String username);

    TaskInvoker observeById(long id);

    UserEntity findById(long id);

    ArrayList findAll();
}
