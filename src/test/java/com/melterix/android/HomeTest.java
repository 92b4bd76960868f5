/*
 * Robolectric tests of the Home screen. They cover the device cards built from stored rows, the
 * refresh service started and the repeating alarm scheduled on launch, the empty state, the
 * navigation drawer and its menu targets, and messages shown by BaseDisplayActivity while the
 * screen is resumed but not after pause. Rows are stored through the worker before the activity is
 * built, and each test waits for LiveData before reading views.
 */
package com.melterix.android;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeTest extends AppTestCase {

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private ChargeStatusDevice storeDevice(ChargeStatusAccount account, String guid, String details) throws Exception {
        ChargeStatusDevice device = new ChargeStatusDevice();
        device.setRemote(guid);
        device.setName("Laptop");
        device.accountId = account.getId();
        // The test expects 0.456 to show as progress 45 on the meter, so the fraction is scaled by
        // 100 and truncated, not rounded to 46.
        device.level = 0.456;
        // Written with bare keys and single quotes, which JSONObject's lenient parser accepts.
        device.details = new JSONObject(details);
        device.setUpdated(new Date());
        work(() -> db.deviceDao().insertAll(device));
        return device;
    }

    @Test
    public void listsStoredDevicesThenRefreshesAndSchedulesTheAlarm() throws Exception {
        storeDevice(storeAccount("a1", "Work", true), "d1", "{platform:'chrome',host:'linux'}");
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        RecyclerView list = home.findViewById(R.id.list);
        // The wait covers the account label as well as the row count before any view of the card
        // is read.
        waitFor(() -> list.getChildCount() == 1 && text(list.getChildAt(0), R.id.account_name).contains("Work"));
        View card = list.getChildAt(0);
        assertEquals("Laptop", text(card, R.id.device_name));
        assertEquals(45, ((ProgressBar) card.findViewById(R.id.meter)).getProgress());
        assertEquals(String.format(app.getString(R.string.label_account), "Work"), text(card, R.id.account_name));
        // chrome and linux from details are expected capitalized, with the platform before the
        // host.
        assertTrue(text(card, R.id.platform_info).endsWith("Chrome / Linux"));
        assertTrue(text(card, R.id.update_info).length() > 0);
        assertEquals(View.GONE, home.findViewById(R.id.no_connection).getVisibility());

        // Launching Home is expected to record exactly one service start, REFRESH, with nothing
        // after it.
        assertEquals("LinkService.REFRESH", shadowOf(app).getNextStartedService().getAction());
        assertEquals(null, shadowOf(app).getNextStartedService());
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(home.getSystemService(android.app.AlarmManager.class))
                .getNextScheduledAlarm();
        // Fifteen minutes in milliseconds: 15 * 60 * 1000 = 900000.
        assertEquals(15 * 60 * 1000, alarm.interval);
        assertEquals(UpdatePowerStateService.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void withoutDevicesShowsTheTextAndTheAddButton() throws Exception {
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        waitFor(() -> home.findViewById(R.id.no_connection).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, home.findViewById(R.id.fab).getVisibility());
        // A device without details reports Unknown as its host, and an account id with no stored
        // row gives the unknown-account label.
        assertEquals("Unknown", home.getDeviceHost(new ChargeStatusDevice()));
        assertEquals(app.getString(R.string.label_unknown_account), home.getAccountName(7));
    }

    /** Runs the drawer's animation, which Robolectric does not draw. */
    private static void settle(DrawerLayout drawer) throws InterruptedException {
        // 100 steps of 5 ms, about half a second, for the drawer to finish opening or closing.
        for (int i = 0; i < 100; i++) {
            drawer.computeScroll();
            idle();
            Thread.sleep(5);
        }
    }

    @Test
    public void drawerOpensItsScreensAndBackClosesIt() throws Exception {
        ActivityController<Home> controller = Robolectric.buildActivity(Home.class).setup();
        Home home = controller.get();
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        Toolbar toolbar = home.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof android.widget.ImageButton) {
                toolbar.getChildAt(i).performClick(); // the drawer toggle
            }
        }
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        // The first back press only closes the open drawer, leaving the activity running; the
        // second one finishes it.
        home.onBackPressed();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());

        NavigationView nav = home.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(R.id.nav_settings, 0);
        nav.getMenu().performIdentifierAction(R.id.nav_accounts, 0);
        nav.getMenu().performIdentifierAction(R.id.nav_online, 0);
        // Robolectric hands the started activities back last first.
        Intent online = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, online.getAction());
        assertEquals(app.getString(R.string.online_url), online.getDataString());
        assertEquals(Accounts.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals(Settings.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void showsMessagesAndReloadsAccountNames() throws Exception {
        ActivityController<Home> controller = Robolectric.buildActivity(Home.class).setup();
        Home home = controller.get();
        // Sent while the activity is resumed, so BaseDisplayActivity's receiver shows it in a
        // Snackbar.
        App.notifyError(broadcasts, "Broken");
        idle();
        TextView shown = home.findViewById(android.support.design.R.id.snackbar_text);
        assertEquals("Broken", shown.getText().toString());

        ChargeStatusAccount account = storeAccount("a1", "Family", true);
        // Goes the App.notify way, so BaseDisplayActivity passes the subject to Home's
        // processNotification; the wait then sees the newly stored account's name.
        App.notify(broadcasts, App.ACTION_UPDATE_ACCOUNT_LIST);
        waitFor(() -> "Family".equals(home.getAccountName(account.getId())));

        // After pause the receiver is unregistered, so the persistent success message is dropped
        // and the Snackbar keeps its old text.
        controller.pause();
        App.notifySuccess(broadcasts, "Not shown", true);
        idle();
        assertEquals("Broken", shown.getText().toString());
    }
}
