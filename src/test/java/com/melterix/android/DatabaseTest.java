/*
 * Tests of the Room layer, run through the worker thread. They check that only accounts with an
 * activation date are counted and loaded, that the foreign key cascade removes a deleted account's
 * devices, and that dates and JSON details survive a write and a read.
 */
package com.melterix.android;

import org.json.JSONObject;
import org.junit.Test;

import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class DatabaseTest extends AppTestCase {

    private ChargeStatusDevice storeDevice(String guid, int accountId) throws Exception {
        ChargeStatusDevice device = new ChargeStatusDevice();
        device.setRemote(guid);
        // A real account id is passed in, because account_id references the account table.
        device.accountId = accountId;
        device.setId((int) work(() -> db.deviceDao().insertAll(device))[0]);
        return device;
    }

    @Test
    public void onlyActivatedAccountsCount() throws Exception {
        storeAccount("a1", "Pending", false);
        ChargeStatusAccount activated = storeAccount("a2", "Work", true);
        // Of the two stored accounts only a2 is activated, so the count is 1 and the activated
        // list holds just a2.
        assertEquals(1, (int) work(() -> db.accountDao().getActivatedAccountCount()));
        assertEquals("a2", work(() -> db.accountDao().loadActivated()).get(0).getRemote());
        assertEquals(1, work(() -> db.accountDao().loadActivated()).size());
        // Dates are stored as exact milliseconds, so the loaded Date equals the one that
        // storeAccount created in memory.
        assertEquals(activated.getActivated(), work(() -> db.accountDao().loadById(activated.getId())).getActivated());
    }

    @Test
    public void deletingAnAccountDeletesItsDevices() throws Exception {
        ChargeStatusAccount gone = storeAccount("a1", "Old", true);
        ChargeStatusAccount kept = storeAccount("a2", "Work", true);
        storeDevice("d1", gone.getId());
        storeDevice("d2", kept.getId());
        // delete binds only the id, which storeAccount has already written back into gone.
        work(() -> { db.accountDao().delete(gone); return null; });
        assertTrue(work(() -> db.deviceDao().loadByAccount(gone.getId())).isEmpty());
        assertEquals("d2", work(() -> db.deviceDao().loadByAccount(kept.getId())).get(0).getRemote());
    }

    @Test
    public void datesAndDetailsRoundTrip() throws Exception {
        ChargeStatusDevice device = new ChargeStatusDevice();
        device.accountId = storeAccount("a1", "Work", true).getId();
        device.setCreated(new Date(1000L));
        device.setUpdated(new Date(2000L));
        device.details = new JSONObject("{\"platform\":\"chrome\",\"host\":\"mac\"}");
        int id = (int) work(() -> db.deviceDao().insertAll(device))[0];

        ChargeStatusDevice stored = work(() -> db.deviceDao().loadById(id));
        assertEquals(new Date(1000L), stored.getCreated());
        assertEquals(new Date(2000L), stored.getUpdated());
        // Never set, so the null Date is stored as NULL and read back as null.
        assertNull(stored.charge_status_changed);
        assertEquals("mac", stored.details.getString("host"));
        // Unparseable text gives null rather than throwing an exception.
        assertNull(JSONTypeConverter.toJSONObject("{broken"));
        assertNull(DateTypeConverter.toDate(null));
    }
}
