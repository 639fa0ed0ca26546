package com.albevo.wave_iptv.dao;

import com.albevo.wave_iptv.entity.ReminderEntity;

import datetime.DateTime2;

import java.util.ArrayList;

/**
 * Reminders scoped by user id. The type and kind lookups filter by a DateTime2 value.
 */
public interface ReminderDao {
    ReminderEntity findByUserAndId(long userId, long reminderId);

    void deleteByUserAndId(long userId, long reminderId);

    void insertReminder(ReminderEntity reminder);

    ArrayList findByUserAndType(long userId, DateTime2 dateTime2);

    ReminderEntity findByUserAndKind(long userId, DateTime2 dateTime2);

    void markDone(long userId, long reminderId);

    void deleteByUser(long userId);

    void updateReminder(ReminderEntity reminder);

    ArrayList findDue(long userId);
}
