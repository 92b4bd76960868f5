/*
 * Room queries for devices. getAll is the list the device ViewModel observes, with the most
 * recently updated first; the remaining methods return their results directly.
 */
package com.melterix.android;

import android.arch.lifecycle.LiveData;
import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Update;

import java.util.List;

@Dao
public interface ChargeStatusDeviceDao {
    /**
     * SQLite treats NULL as smaller than any value, so under DESC a device with no updated date
     * comes last, and such devices are ordered among themselves by created.
     */
    @Query("SELECT * FROM device ORDER BY updated DESC, created DESC")
    LiveData<List<ChargeStatusDevice>> getAll();

    @Query("SELECT * FROM device WHERE id IN (:devices)")
    List<ChargeStatusDevice> loadAllByIds(int[] devices);

    @Query("SELECT * FROM device WHERE guid = :remote")
    ChargeStatusDevice loadByRemoteId(String remote);

    @Query("SELECT * FROM device WHERE id = :uid")
    ChargeStatusDevice loadById(int uid);

    /**
     * Returns an empty list for an account with no devices, for example after the cascade that
     * DatabaseTest runs.
     */
    @Query("SELECT * FROM device WHERE account_id = :accountId")
    List<ChargeStatusDevice> loadByAccount(int accountId);

    @Insert
    long[] insertAll(ChargeStatusDevice... devices);

    @Update
    void save(ChargeStatusDevice device);

    @Delete
    void delete(ChargeStatusDevice device);
}
