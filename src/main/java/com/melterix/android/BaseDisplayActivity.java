/*
 * Turns the app's local broadcasts into either a Snackbar message or a call to
 * processNotification. It does this only while the screen is in front. The receiver is registered
 * in onResume and removed in onPause, so anything broadcast while the screen is paused is dropped
 * rather than queued; HomeTest relies on this.
 */
package com.melterix.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.design.widget.Snackbar;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;

/**
 * Shows the messages that App.notifySuccess, notifyError and notifyInfo broadcast while the screen
 * is in front, and hands App.notify subjects on to processNotification.
 */
public abstract class BaseDisplayActivity extends AppCompatActivity {
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (App.ACTION_NOTIFY.equals(intent.getAction())) {
                // App.notify sends the subject as an extra; subclasses compare it as the action.
                processNotification(new Intent(intent.getStringExtra(Intent.EXTRA_SUBJECT)));
            } else {
                // The text comes from EXTRA_TEXT. If the persist extra is present at all, the
                // message stays until it is dismissed; otherwise it shows for the long duration.
                Snackbar.make(findViewById(android.R.id.content), intent.getStringExtra(Intent.EXTRA_TEXT),
                        intent.hasExtra(App.EXTRA_PERSIST_NOTIFICATION) ? Snackbar.LENGTH_INDEFINITE
                                : Snackbar.LENGTH_LONG).show();
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter(App.ACTION_NOTIFY_SUCCESS);
        filter.addAction(App.ACTION_NOTIFY_ERROR);
        filter.addAction(App.ACTION_NOTIFY_INFO);
        filter.addAction(App.ACTION_NOTIFY);
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.onPause();
    }

    /**
     * Receives an Intent whose action is the subject that App.notify sent, so subclasses can
     * compare it against the action names they handle.
     */
    protected abstract void processNotification(Intent intent);
}
