/*
 * Base for the Robolectric tests. Before each test it resets the lifecycle library's factory;
 * takes the App, its database, preferences and broadcast manager; and records every success, error
 * and info text into notices. After each test it restores the time zone and stops the server if
 * one was started. Database and service work goes through one shared worker thread. The service
 * starts that Robolectric only records are replayed by run and runStartedServices, which then idle
 * the main looper so that posted results arrive.
 */
package com.melterix.android;

import android.app.Service;
import android.arch.lifecycle.ViewModelProvider;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import powersource.PowerSourceServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: the started App and its database, a worker thread for database and
 * network work (as the app's services have), the replacement web service, and running the
 * services that Robolectric only records.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    /**
     * A single static thread serves all tests, so jobs from work and the services that run
     * executes never overlap and never run on the main looper.
     */
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor();

    App app;
    AppDatabase db;
    SharedPreferences prefs;
    LocalBroadcastManager broadcasts;
    /**
     * Null unless a test calls useServer, which is why stopServer checks for it.
     */
    PowerSourceServer server;
    /** The texts of the success, error and info messages that the app broadcast. */
    final List<String> notices = new ArrayList<>();
    /** The machine's zone, restored after tests that move the device to another one. */
    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void startApp() throws Exception {
        // The lifecycle library keeps its factory, with the first test's Application, in static
        // state; Android has one Application per process.
        Field factory = ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("sInstance");
        factory.setAccessible(true);
        // With the static instance cleared, the next ViewModel request builds a fresh factory
        // around this test's App.
        factory.set(null, null);
        app = (App) RuntimeEnvironment.getApplication();
        db = app.getDb();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        broadcasts = LocalBroadcastManager.getInstance(app);
        IntentFilter filter = new IntentFilter(App.ACTION_NOTIFY_SUCCESS);
        filter.addAction(App.ACTION_NOTIFY_ERROR);
        filter.addAction(App.ACTION_NOTIFY_INFO);
        // Only the three message actions are recorded; App.ACTION_NOTIFY broadcasts are not added
        // to notices.
        broadcasts.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                notices.add(intent.getStringExtra(Intent.EXTRA_TEXT));
            }
        }, filter);
    }

    @After
    public void stopServer() {
        TimeZone.setDefault(zone);
        if (server != null) {
            server.stop();
        }
    }

    /** Starts the replacement web service and points the app at it. */
    void useServer() throws Exception {
        server = new PowerSourceServer(0);
        prefs.edit().putString(app.getString(R.string.pref_service_url), server.url()).commit();
    }

    <T> T work(Callable<T> job) throws Exception {
        // Blocks until the job finishes. A failure in the job comes back wrapped in
        // ExecutionException.
        return WORKER.submit(job).get();
    }

    ChargeStatusAccount storeAccount(String remote, String name, boolean activated) throws Exception {
        ChargeStatusAccount account = new ChargeStatusAccount();
        account.setRemote(remote);
        account.setName(name);
        // The key is derived from the remote id, so each stored account gets a distinct,
        // predictable apikey.
        account.setApikey("key-" + remote);
        account.setActivated(activated ? new Date() : null);
        // insertAll returns the assigned row ids. Writing the first one back lets tests pass the
        // same object to delete and loadById.
        account.setId((int) work(() -> db.accountDao().insertAll(account))[0]);
        return account;
    }

    /** Runs the given service intent as Android would, on a worker thread. */
    void run(Intent intent) throws Exception {
        // Needs an explicit intent, since the class is looked up from its component name;
        // Robolectric then creates the service through its lifecycle.
        Service service = Robolectric.setupService(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class));
        work(() -> {
            // Any service that is not a LinkService is cast to UpdatePowerStateService, so only
            // these two service classes can be run here.
            if (service instanceof LinkService) {
                ((LinkService) service).onHandleIntent(intent);
            } else {
                ((UpdatePowerStateService) service).onHandleIntent(intent);
            }
            return null;
        });
        // Idling afterwards delivers the broadcasts and LiveData posts that the job queued on the
        // main looper.
        idle();
    }

    /** Runs every recorded service start, including those that they start in turn. */
    void runStartedServices() throws Exception {
        // getNextStartedService removes each intent it returns, and services started during run
        // are recorded as well, so the loop ends only after the whole chain of starts has run.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            run(intent);
        }
    }

    /** Sets the sticky battery broadcast, as the system keeps it. */
    void setBattery(int level, int status, int plugged) {
        // Sent sticky, so a later registration for ACTION_BATTERY_CHANGED receives it. The scale
        // of 100 makes level a percentage, for example 50 for a half-full battery.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_STATUS, status).putExtra(BatteryManager.EXTRA_PLUGGED, plugged));
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets Room's LiveData and AsyncTasks deliver until the condition holds. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 200 rounds of 20 ms each, about four seconds plus idle time, before the test
        // fails.
        for (int round = 0; round < 200; round++) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // The sleep gives Room's background threads time to post their results before the next
            // idle.
            Thread.sleep(20);
        }
        fail("condition not reached");
    }
}
