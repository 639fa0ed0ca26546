/*
 * Holds one series-progress record: which user and playlist it belongs to, the last season and
 * episode reached, when that was, and whether the series counts as watched. The full constructor
 * stamps the current time, while the empty constructor leaves every field at its default, so
 * lastWatchedDate stays null until it is set.
 */
package com.albevo.wave_iptv.entity;

import java.util.Date;

public class SerieProgressEntity {

    public long userId;
    public long playlistId;
    public int serieId;
    public int lastSeasonWatched;
     public int lastEpisodeWatched;
    public Date lastWatchedDate ;
    public boolean isWatched;


    /**
     * Takes every field except the date, which is always taken from the clock at construction and
     * never from the caller.
     */
    public SerieProgressEntity(long userId, long playlistId, int serieId, int lastSeasonWatched, int lastEpisodeWatched, boolean isWatched){

        this.userId = userId;
        this.playlistId = playlistId;
        this.serieId = serieId;
        this.lastSeasonWatched = lastSeasonWatched;
        this.lastEpisodeWatched = lastEpisodeWatched;
        this.isWatched = isWatched;

        lastWatchedDate = new Date();
    }

    public int getLastEpisodeWatched() {
        return lastEpisodeWatched;
    }

    public void setLastEpisodeWatched(int lastEpisodeWatched) {
        this.lastEpisodeWatched = lastEpisodeWatched;
    }

    public int getLastSeasonWatched() {
        return lastSeasonWatched;
    }

    public void setLastSeasonWatched(int lastSeasonWatched) {
        this.lastSeasonWatched = lastSeasonWatched;
    }

    public Date getLastWatchedDate() {
        return lastWatchedDate;
    }

    public void setLastWatchedDate(Date lastWatchedDate) {
        this.lastWatchedDate = lastWatchedDate;
    }

    public long getPlaylistId() {
        return playlistId;
    }

    public void setPlaylistId(long playlistId) {
        this.playlistId = playlistId;
    }

    public int getSerieId() {
        return serieId;
    }

    public void setSerieId(int serieId) {
        this.serieId = serieId;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public boolean isWatched() {
        return isWatched;
    }

    public void setWatched(boolean watched) {
        isWatched = watched;
    }



    /**
     * Leaves ids and counters at zero, isWatched false and lastWatchedDate null, so
     * getLastWatchedDate returns null until setLastWatchedDate runs.
     */
    public SerieProgressEntity(){


    }
}
