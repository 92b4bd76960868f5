package com.melterix.android;

import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Instant;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MessagingTest extends AppTestCase {
    private final MessagingService messaging = Robolectric.setupService(MessagingService.class);

    /** Delivers a data message as Firebase does, off the main thread. */
    private void deliver(String... keysAndValues) throws Exception {
        RemoteMessage.Builder message = new RemoteMessage.Builder("device@fcm.googleapis.com");
        for (int i = 0; i < keysAndValues.length; i += 2) {
            message.addData(keysAndValues[i], keysAndValues[i + 1]);
        }
        work(() -> { messaging.onMessageReceived(message.build()); return null; });
        idle();
    }

    @Test
    public void newTokenReachesTheNextSetup() throws Exception {
        useServer();
        messaging.onNewToken("token-1");
        LinkService.startActionSetup(app);
        runStartedServices();
        String guid = work(() -> db.accountDao().loadAll()).get(0).getRemote();
        assertEquals("token-1", server.source(guid).getString("token"));
    }

    @Test
    public void updateChangesTheStoredDeviceUnlessMalformed() throws Exception {
        ChargeStatusDevice device = new ChargeStatusDevice();
        device.setRemote("d1");
        device.accountId = storeAccount("a1", "Work", true).getId();
        work(() -> db.deviceDao().insertAll(device));

        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo")); // the service's dates are UTC
        deliver("action", "source.update", "guid", "d1",
                "detail", "{\"level\":0.2,\"charging\":true,\"updated\":\"2026-03-04T05:06:07.000Z\"}");
        ChargeStatusDevice stored = work(() -> db.deviceDao().loadByRemoteId("d1"));
        assertEquals(0.2, stored.level, 0.001);
        assertTrue(stored.charging);
        assertEquals(Instant.parse("2026-03-04T05:06:07Z").toEpochMilli(), stored.getUpdated().getTime());

        deliver("action", "source.update", "guid", "d1", "detail", "{\"level\":0.9}");
        deliver("action", "source.update", "guid", "d1", "detail", "{\"level\":");
        assertEquals(0.2, work(() -> db.deviceDao().loadByRemoteId("d1")).level, 0.001);
    }

    @Test
    public void removeDeletesTheAccount() throws Exception {
        storeAccount("a1", "Work", true);
        deliver("action", "source.remove", "guid", "a1");
        assertNull(work(() -> db.accountDao().loadByRemoteId("a1")));
    }

    @Test
    public void reportAddAndActivateStartTheirJobs() throws Exception {
        deliver("action", "source.report");
        assertNull(shadowOf(app).getNextStartedService());
        storeAccount("a1", "Work", true);
        deliver("action", "source.report");
        assertEquals(UpdatePowerStateService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());

        deliver("action", "source.add");
        assertEquals("LinkService.REFRESH", shadowOf(app).getNextStartedService().getAction());

        deliver("action", "source.activate", "guid", "a1", "name", "Family");
        Intent activate = shadowOf(app).getNextStartedService();
        assertEquals("LinkService.ACTIVATE", activate.getAction());
        assertEquals("Family", activate.getStringExtra(Intent.EXTRA_SUBJECT));
        assertFalse(activate.hasExtra(Intent.EXTRA_TEXT));
    }
}
