/*
 * Room entity for the device table; each row belongs to an account through account_id, with a
 * cascading delete and an index for lookups by account. Some fields use getters and renamed
 * columns, while the public ones are stored under their field names. The Date fields and details
 * need type converters, and DatabaseTest round-trips both.
 */
package com.melterix.android;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.ForeignKey;
import android.arch.persistence.room.Index;
import android.arch.persistence.room.PrimaryKey;

import org.json.JSONObject;

import java.util.Date;

/**
 * One power source listed by an account. Deleting the account deletes its devices.
 */
@Entity(tableName = "device",
        foreignKeys = @ForeignKey(entity = ChargeStatusAccount.class, parentColumns = "id",
                childColumns = "account_id", onDelete = ForeignKey.CASCADE),
        indices = @Index("account_id"))
public class ChargeStatusDevice {
    /**
     * Left at 0 before an insert; the tests read the assigned id back from insertAll's result.
     */
    @PrimaryKey(autoGenerate = true)
    private int id;
    @ColumnInfo(name = "guid")
    private String remote;
    @ColumnInfo(name = "label")
    private String name;
    private Date created;
    private Date updated;
    public Date charge_status_changed;
    @ColumnInfo(name = "account_id")
    public int accountId;
    /** Fraction from 0 to 1. */
    public double level;
    public boolean charging;
    @ColumnInfo(name = "time_till_charged")
    public int timeTillCharged;
    public int time_till_discharged;
    public JSONObject details;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }

    public String getRemote() { return remote; }
    public void setRemote(String remote) { this.remote = remote; }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    public Date getCreated() { return created; }
    public void setCreated(Date created) { this.created = created; }

    public Date getUpdated() { return updated; }
    public void setUpdated(Date updated) { this.updated = updated; }
}
