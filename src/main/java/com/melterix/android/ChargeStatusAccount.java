/*
 * Room entity for the account table, read and written through its getters and setters, with the
 * three dates stored as epoch milliseconds by DateTypeConverter.
 */
package com.melterix.android;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;

import java.util.Date;

/**
 * One linked account of the power-source service: its remote guid, display name and API key. An
 * account counts as activated once activated is set.
 */
@Entity(tableName = "account")
public class ChargeStatusAccount {
    /**
     * Zero means the account is not stored yet. The insert binds the id through nullif(?, 0), so
     * SQLite assigns the next id, which insertAll then returns.
     */
    @PrimaryKey(autoGenerate = true)
    private int id;
    private String remote;
    private String name;
    private String apikey;
    private Date created;
    private Date modified;
    /**
     * Null until the account is activated; loadActivated and getActivatedAccountCount match only
     * rows where this column is not NULL.
     */
    private Date activated;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }

    public String getRemote() { return remote; }
    public void setRemote(String remote) { this.remote = remote; }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    public String getApikey() { return apikey; }
    public void setApikey(String apikey) { this.apikey = apikey; }

    public Date getCreated() { return created; }
    public void setCreated(Date created) { this.created = created; }

    public Date getModified() { return modified; }
    public void setModified(Date modified) { this.modified = modified; }

    public Date getActivated() { return activated; }
    public void setActivated(Date activated) { this.activated = activated; }
}
