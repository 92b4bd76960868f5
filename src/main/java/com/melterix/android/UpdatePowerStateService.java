package com.melterix.android;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.preference.PreferenceManager;

/**
 * Pulls the battery state and hands it to {@link LinkService} when the level has changed.
 * If the battery level cannot be determined, the service schedules itself to run again
 * 3 seconds later.
 */
public class UpdatePowerStateService extends IntentService {
    private SharedPreferences prefs = null;

    public UpdatePowerStateService() {
        super("UpdatePowerStateService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // A null receiver returns the sticky battery broadcast without registering anything.
        Intent batteryIntent = new ContextWrapper(getApplicationContext()).registerReceiver(null, intentFilter);
        int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);

        // Battery level unavailable
        if (level == -1) {
            // Pull this intent in 3 seconds.
            PendingIntent pi = PendingIntent.getService(this, App.REQUEST_UPDATED_REPORT,
                    new Intent(this, UpdatePowerStateService.class), PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
            am.cancel(pi);
            am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 3000, pi);
            return;
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // The contains check is needed because the getInt default of 0 would otherwise equal a
        // real level of 0 and suppress the first report.
        if (prefs.contains(getString(R.string.pref_last_level))) {
            int lastLevel = prefs.getInt(getString(R.string.pref_last_level), 0);
            if (level == lastLevel)
                return; // Level has not changed. Ignore.
        }

        // Anyhow the level has not been persisted previously or it has changed.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(getString(R.string.pref_last_level), level);
        editor.putLong(getString(R.string.pref_last_update), System.currentTimeMillis());
        // commit writes synchronously; onHandleIntent runs on the IntentService worker thread.
        editor.commit();

        int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        int status = batteryIntent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
        int plugged = batteryIntent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
        // This is a fraction, not a percentage: level 45 at scale 100 gives 0.45.
        float batteryLevel = level / (float) scale;
        // Charging always counts; full counts only while plugged is non-zero.
        boolean isCharging = (status == BatteryManager.BATTERY_STATUS_CHARGING ||
                (status == BatteryManager.BATTERY_STATUS_FULL && plugged!=0));

        LinkService.startActionReport(this, batteryLevel, isCharging);
    }
}
