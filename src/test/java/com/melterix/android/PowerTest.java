package com.melterix.android;

import android.app.AlarmManager;
import android.content.Intent;
import android.os.BatteryManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PowerTest extends AppTestCase {
    private static final String REPORT = "LinkService.REPORT";

    private Intent nextReport() {
        Intent report = shadowOf(app).getNextStartedService();
        assertEquals(REPORT, report.getAction());
        return report;
    }

    private void runUpdateService() throws Exception {
        run(new Intent(app, UpdatePowerStateService.class));
    }

    @Test
    public void levelChangeReportsOnce() throws Exception {
        setBattery(50, BatteryManager.BATTERY_STATUS_DISCHARGING, 0);
        runUpdateService();
        Intent report = nextReport();
        assertEquals(0.5f, report.getFloatExtra(Intent.EXTRA_INDEX, 0), 0.001);
        assertFalse(report.getBooleanExtra(Intent.EXTRA_KEY_EVENT, true));

        runUpdateService();
        assertNull(shadowOf(app).getNextStartedService());

        setBattery(49, BatteryManager.BATTERY_STATUS_FULL, BatteryManager.BATTERY_PLUGGED_AC);
        runUpdateService();
        assertTrue(nextReport().getBooleanExtra(Intent.EXTRA_KEY_EVENT, false));
    }

    @Test
    public void unknownLevelRetriesInThreeSeconds() throws Exception {
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED));
        long now = System.currentTimeMillis();
        runUpdateService();
        assertNull(shadowOf(app).getNextStartedService());
        ShadowAlarmManager.ScheduledAlarm retry = shadowOf(app.getSystemService(AlarmManager.class))
                .getNextScheduledAlarm();
        assertEquals(3000, retry.triggerAtTime - now, 1000);
        assertEquals(UpdatePowerStateService.class.getName(),
                shadowOf(retry.operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void powerBroadcastsReportChargingAtOnce() throws Exception {
        setBattery(80, BatteryManager.BATTERY_STATUS_FULL, BatteryManager.BATTERY_PLUGGED_AC);
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        idle();
        Intent report = nextReport();
        assertTrue(report.getBooleanExtra(Intent.EXTRA_KEY_EVENT, false));
        assertEquals(0.8f, report.getFloatExtra(Intent.EXTRA_INDEX, 0), 0.001);

        // Full but unplugged is not charging.
        setBattery(80, BatteryManager.BATTERY_STATUS_FULL, 0);
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        idle();
        assertFalse(nextReport().getBooleanExtra(Intent.EXTRA_KEY_EVENT, true));
    }

    @Test
    public void scheduledUpdateStartsTheUpdateService() {
        app.sendBroadcast(new Intent(app, ScheduledUpdateReceiver.class));
        idle();
        assertEquals(UpdatePowerStateService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
