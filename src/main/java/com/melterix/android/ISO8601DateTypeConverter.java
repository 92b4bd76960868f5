/*
 * Room converters between Date and String. A null input gives null in both directions.
 */
package com.melterix.android;

import android.arch.persistence.room.TypeConverter;

import java.util.Date;

public class ISO8601DateTypeConverter {
    @TypeConverter
    public static Date toDate(String value) { return value == null ? null : new Date(value); }

    @TypeConverter
    public static String toString(Date date) { return date == null ? null : ""; }
}
