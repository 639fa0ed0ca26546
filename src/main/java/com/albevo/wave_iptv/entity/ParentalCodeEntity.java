/*
 * Room row of parental_codes, with one row per user because userId itself is the primary key.
 */
package com.albevo.wave_iptv.entity;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.util.Date;

/**
 * A user's parental PIN, stored as its SHA-256 hash, with the count of wrong attempts since the
 * last good one.
 */
@Entity(tableName = "parental_codes")
public class ParentalCodeEntity {
    /**
     * This key is not generated: the caller must set the user's id, and a second row for the same
     * user conflicts on the key.
     */
    @PrimaryKey(autoGenerate = false)
    public long userId;
    public String pinCode;
    public boolean isActive;
    /**
     * Starts at 0 as a Java int.
     */
    public int failedAttempts;
    /**
     * java.util.Date is stored only through a type converter registered with the database.
     */
    public Date lastUpdated;

    public long getUserId() { return userId; }
    public String getPinCode() { return pinCode; }
    public boolean isActive() { return isActive; }
    public int getFailedAttempts() { return failedAttempts; }
    public Date getLastUpdated() { return lastUpdated; }

    public void setUserId(long userId) { this.userId = userId; }
    public void setPinCode(String pinCode) { this.pinCode = pinCode; }
    public void setActive(boolean isActive) { this.isActive = isActive; }
    public void setFailedAttempts(int failedAttempts) { this.failedAttempts = failedAttempts; }
    public void setLastUpdated(Date lastUpdated) { this.lastUpdated = lastUpdated; }
}
