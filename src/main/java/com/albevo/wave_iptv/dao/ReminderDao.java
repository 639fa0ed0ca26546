package com.albevo.wave_iptv.dao;

import com.albevo.wave_iptv.entity.ReminderEntity;

import org.threeten.bp.LocalDateTime;
import java.util.ArrayList;

/**
 * Reminders scoped by user id. The type and kind lookups filter by a LocalDateTime value.
 */
public interface ReminderDao {
    ReminderEntity findByUserAndId(long userId, long reminderId);

    void deleteByUserAndId(long userId, long reminderId);

    void insertReminder(ReminderEntity reminder);

    ArrayList findByUserAndType(long userId, LocalDateTime dateTime2);

    ReminderEntity findByUserAndKind(long userId, LocalDateTime dateTime2);

    void markDone(long userId, long playlistId);

    void deleteByUser(long userId);

    void updateReminder(ReminderEntity reminder);

    ArrayList findDue(long userId);
}
