/*
 * Application object that sets up process-wide state once at start-up and offers static helpers
 * for in-app broadcasts. onCreate builds the single Room database that getDb hands out and updates
 * the security provider on devices older than Lollipop. It also requests a Firebase instance token
 * asynchronously, makes sure a random device id exists in default shared preferences, and
 * registers the FontAwesome icon module. The notify helpers wrap a message in an Intent carrying
 * one of the ACTION_ strings and send it through a LocalBroadcastManager, so only receivers inside
 * this process see it.
 */
package com.melterix.android;

import android.app.Application;
import android.arch.persistence.room.Room;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.security.ProviderInstaller;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.joanzapata.iconify.Iconify;
import com.joanzapata.iconify.fonts.FontAwesomeModule;

import java.util.UUID;

public class App extends Application {
    /**
     * Null until the Firebase token request succeeds or setPushToken is called, so callers of
     * getPushToken must cope with null shortly after launch.
     */
    private String pushToken;
    public static final String TAG = "ChargeStatus";
    public static final int MSG_FINISH_ACTIVITY = 1;
    public static final int MSG_DESELECT_TAB = 2;
    public static final int MSG_SUCCESS = 3;
    public static final int MSG_TIMEOUT = 4;
    public static final int MSG_DOWNLOADING = 5;
    public static final int MSG_REFRESH = 6;
    public static final int MSG_LINKED = 7;
    public static final int MSG_UPDATE_CONTENT = 8;

    static final int REQUEST_REPORT = 1;
    static final int REQUEST_UPDATED_REPORT = 2;

    private AppDatabase db;

    /**
     * Action strings that receivers register for; senders and receivers must use these same
     * constants for a broadcast to match.
     */
    static String ACTION_NOTIFY_ERROR = "com.melterix.android.App.NOTIFY_ERROR";
    static String ACTION_NOTIFY_SUCCESS = "com.melterix.android.App.NOTIFY_SUCCESS";
    static String ACTION_NOTIFY_INFO = "com.melterix.android.App.NOTIFY_INFO";
    static String EXTRA_PERSIST_NOTIFICATION = "com.melterix.android.App.EXTRA_INFO_DURATION";
    static String ACTION_NOTIFY_COMMAND = "com.melterix.android.App.NOTIFY_COMMAND";
    static String ACTION_UPDATE_ACCOUNT_LIST = "com.melterix.android.App.UPDATE_ACCOUNT_LIST";
    static String ACTION_NOTIFY = "com.melterix.android.App.NOTIFY";

    @Override
    public void onCreate() {
        super.onCreate();
        pushToken = null;

        // build() does not open the file yet; the first DAO call opens or creates the
        // "chargestatus" database, and this one instance is shared through getDb.
        db = Room.databaseBuilder(getApplicationContext(), AppDatabase.class, "chargestatus")
                // recreate the database instead of migrating when the schema changes
                .fallbackToDestructiveMigration()
                .build();

        // On these older versions ProviderInstaller updates the security provider through Google
        // Play services. The async call keeps start-up from blocking, and any exception is only
        // logged so the app still launches.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            try {
                ProviderInstaller.installIfNeededAsync(this, new ProviderInstaller.ProviderInstallListener() {
                    @Override
                    public void onProviderInstalled() {
                    }

                    @Override
                    public void onProviderInstallFailed(int i, Intent intent) {
                    }
                });
            } catch (Exception err) {
                err.printStackTrace();
            }
        }

        // The token arrives in a later callback, and only success is handled, so a failed request
        // leaves pushToken null.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
                    @Override
                    public void onSuccess(InstanceIdResult instanceIdResult) {
                        pushToken = instanceIdResult.getToken();
                    }
                });

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // The id is written only when missing, so it is generated on first launch and then stays
        // the same. commit() writes it synchronously before start-up continues.
        if (!prefs.contains(getString(R.string.pref_device_id))) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(getString(R.string.pref_device_id), UUID.randomUUID().toString());
            editor.commit();
        }

        Iconify.with(new FontAwesomeModule());
    }

    public void setPushToken(String pushToken) {
        this.pushToken = pushToken;
    }

    public String getPushToken() {
        return this.pushToken;
    }

    public AppDatabase getDb() {
        return this.db;
    }

    /**
     * The two-argument form defaults to a notification that is not kept on screen.
     */
    static void notifySuccess(LocalBroadcastManager broadcaster, String text) {
        notifySuccess(broadcaster, text, false);
    }

    static void notifySuccess(LocalBroadcastManager broadcaster, String text, boolean showForever) {
        Intent intent = new Intent();
        intent.setAction(ACTION_NOTIFY_SUCCESS);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // The extra is added only when true, so receivers must read it with a false default.
        if(showForever) {
            intent.putExtra(App.EXTRA_PERSIST_NOTIFICATION, true);
        }
        broadcaster.sendBroadcast(intent);
    }

    /**
     * Errors have no persistent variant; only the text is sent.
     */
    static void notifyError(LocalBroadcastManager broadcaster, String text) {
        Intent intent = new Intent();
        intent.setAction(ACTION_NOTIFY_ERROR);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        broadcaster.sendBroadcast(intent);
    }

    static void notifyInfo(LocalBroadcastManager broadcaster, String text) {
        notifyInfo(broadcaster, text, false);
    }

    static void notifyInfo(LocalBroadcastManager broadcaster, String text, boolean showForever) {
        Intent intent = new Intent();
        intent.setAction(ACTION_NOTIFY_INFO);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        if(showForever) {
            intent.putExtra(App.EXTRA_PERSIST_NOTIFICATION, true);
        }
        broadcaster.sendBroadcast(intent);
    }

    /**
     * The integer id is stored under the Intent.EXTRA_INTENT key, so receivers must read it with
     * getIntExtra, not as a nested Intent.
     */
    static void notifyCommand(LocalBroadcastManager broadcaster, int id) {
        Intent intent = new Intent();
        intent.setAction(ACTION_NOTIFY_COMMAND);
        intent.putExtra(Intent.EXTRA_INTENT, id);
        broadcaster.sendBroadcast(intent);
    }

    /**
     * Only a subject string is sent, under EXTRA_SUBJECT; listeners for ACTION_NOTIFY decide from
     * it what to act on.
     */
    static void notify(LocalBroadcastManager broadcaster, String subject) {
        Intent intent = new Intent();
        intent.setAction(ACTION_NOTIFY);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        broadcaster.sendBroadcast(intent);
    }

}
