/*
 * Converts between Date and the epoch milliseconds that Room stores; for example, new Date(1000L)
 * is written as 1000 and read back equal.
 */
package com.melterix.android;

import android.arch.persistence.room.TypeConverter;

import java.util.Date;

public class DateTypeConverter {
    /**
     * Dates are stored as milliseconds since the epoch. Null stays null both ways.
     */
    @TypeConverter
    public static Date toDate(Long value) { return value == null ? null : new Date(value); }

    @TypeConverter
    public static Long toLong(Date date) { return date == null ? null : date.getTime(); }
}
