/*
 * Room queries and writes for accounts, carried out by ChargeStatusAccountDao_Impl. getAll is the
 * observable list that the account ViewModel hands to screens, while the other methods return
 * their result directly; the tests call them on their worker thread.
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
public interface ChargeStatusAccountDao {
    @Query("SELECT * FROM account")
    LiveData<List<ChargeStatusAccount>> getAll();

    @Query("SELECT * FROM account")
    List<ChargeStatusAccount> loadAll();

    @Query("SELECT * FROM account WHERE activated IS NOT NULL")
    List<ChargeStatusAccount> loadActivated();

    @Query("SELECT COUNT(*) FROM account WHERE activated IS NOT NULL")
    int getActivatedAccountCount();

    @Query("SELECT * FROM account WHERE id = :uid")
    ChargeStatusAccount loadById(int uid);

    /**
     * Returns null when no row matches; if several rows share the remote id, the first row the
     * cursor yields is returned.
     */
    @Query("SELECT * FROM account WHERE remote = :remote")
    ChargeStatusAccount loadByRemoteId(String remote);

    /**
     * Returns the new row ids in argument order; a clash on an explicit id aborts the whole call.
     */
    @Insert
    long[] insertAll(ChargeStatusAccount... accounts);

    @Update
    void save(ChargeStatusAccount account);

    @Delete
    void delete(ChargeStatusAccount account);
}
