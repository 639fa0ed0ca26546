/*
 * Declares recording storage per user and playlist. Insert returns a long, while update and delete
 * take the entity. Queries cover a time range, scheduled, pending and active sets, a single id,
 * and a next recording found with no argument. findByPlaylistAndUser takes the user id first.
 */
package com.albevo.wave_iptv.dao;

import com.albevo.wave_iptv.entity.RecordingEntity;

import java.util.ArrayList;

public interface RecordingDao {
    ArrayList findByTimeRange(long userId, long fromTime, long toTime);

    void updateRecording(RecordingEntity recordingEntity);

    ArrayList findScheduled(long userId);

    void deleteRecording(RecordingEntity recordingEntity);

    RecordingEntity findNextRecording();

    long insertRecording(RecordingEntity recordingEntity);

    ArrayList<RecordingEntity> findAllRecordings();

    ArrayList<RecordingEntity> findPending();

    ArrayList findByUser2(long userId);

    ArrayList<RecordingEntity> findByPlaylistAndUser(long userId, long playlistId);

    ArrayList<RecordingEntity> findActive(long userId, long playlistId);

    RecordingEntity findRecordingById(long recordingId);
}
