/*
 * Starts UpdatePowerStateService on every broadcast it receives, ignoring the intent's action and
 * extras.
 */
package com.melterix.android;

import android.content.Context;
import android.content.Intent;

public class ScheduledUpdateReceiver extends PowerStateReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        context.startService(new Intent(context, UpdatePowerStateService.class));
    }
}
