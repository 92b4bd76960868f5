/*
 * Reports the battery state to LinkService whenever this receiver fires, reading the last sticky
 * battery broadcast rather than the intent it received. If that broadcast has no level yet, it
 * schedules UpdatePowerStateService through AlarmManager instead. The device counts as charging
 * when its status is charging, or when it is full while still plugged in.
 */
package com.melterix.android;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.util.Log;

public class PowerStateReceiver extends BroadcastReceiver {
    public PowerStateReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent pwChangeIntent) {
        Log.d(App.TAG, "Power State Receiver invoked!");

        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // Passing a null receiver only fetches the current sticky ACTION_BATTERY_CHANGED intent,
        // so nothing stays registered.
        Intent batteryStatus = new ContextWrapper(context.getApplicationContext())
                .registerReceiver(null, ifilter);

        // A level of -1 marks a missing reading, which is distinct from any real level from 0
        // upward.
        int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        if (level == -1) {
            // Level not available yet; retry through the update service shortly
            Intent powerService = new Intent(context, UpdatePowerStateService.class);
            // The request code together with this intent identifies the pending retry. cancel then
            // set keeps at most one retry, 3 s out, however often the level is missing.
            PendingIntent pPowerService = PendingIntent.getService(context, App.REQUEST_UPDATED_REPORT, powerService,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
            am.cancel(pPowerService);
            am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 3000, pPowerService);
        } else {
            // Scale defaults to 100 when absent. For example, level 80 with scale 100 gives 0.8.
            int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
            float batteryLevel = (float) level / scale;

            int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
            int chargePlug = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
            // && binds before ||, so a full battery counts as charging only while some plug type
            // is reported, which is any non-zero value.
            boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING ||
                    chargePlug != 0 && status == BatteryManager.BATTERY_STATUS_FULL;

            LinkService.startActionReport(context, batteryLevel, isCharging);
        }
    }
}
