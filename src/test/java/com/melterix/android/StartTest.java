package com.melterix.android;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class StartTest extends AppTestCase {
    @Test
    public void startOpensDatabaseAndKeepsDeviceId() throws Exception {
        String key = app.getString(R.string.pref_device_id);
        String id = prefs.getString(key, null);
        assertNotNull(id);
        assertTrue(work(() -> db.accountDao().loadAll()).isEmpty());

        app.onCreate();

        assertEquals(id, prefs.getString(key, null));
        assertTrue(work(() -> app.getDb().deviceDao().loadByAccount(1)).isEmpty());
    }
}
