/*
 * Declares the Room database with account and device tables at schema version 1, converting fields
 * through DateTypeConverter and JSONTypeConverter, and exposes one DAO per table.
 */
package com.melterix.android;

import android.arch.persistence.room.Database;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.TypeConverters;

@Database(entities = {ChargeStatusAccount.class, ChargeStatusDevice.class}, version = 1)
@TypeConverters({DateTypeConverter.class, JSONTypeConverter.class})
public abstract class AppDatabase extends RoomDatabase {
    public abstract ChargeStatusAccountDao accountDao();
    public abstract ChargeStatusDeviceDao deviceDao();
}
