package com.melterix.android;

import android.content.Intent;
import android.net.Uri;
import android.os.BatteryManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ExecutionException;
import java.util.List;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The jobs that reach the web service, against its replacement from stubs/.
 */
public class LinkServiceTest extends AppTestCase {

    /** Jobs 4, 5, 8 and 2: the README's start command runs this test. */
    @Test
    public void linkActivateAndListFromLauncher() throws Exception {
        useServer();
        setBattery(45, BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_PLUGGED_USB);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Home home = Robolectric.buildActivity(Home.class, launch).setup().get();
        waitFor(() -> home.findViewById(R.id.no_connection).getVisibility() == View.VISIBLE);
        runStartedServices(); // the first list load's refresh: no accounts yet

        home.findViewById(R.id.fab).performClick();
        runStartedServices();
        ChargeStatusAccount account = work(() -> db.accountDao().loadAll()).get(0);
        assertNull(account.getActivated());
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        String link = browser.getDataString();
        assertEquals(link, prefs.getString("link-" + account.getRemote(), null));

        // The browser opens the link, and the service sends it back through the app link.
        HttpURLConnection page = (HttpURLConnection) new URL(link).openConnection();
        page.setInstanceFollowRedirects(false);
        assertEquals(302, page.getResponseCode());
        Uri appLink = Uri.parse(page.getHeaderField("Location"));
        Home linked = Robolectric.buildActivity(Home.class, new Intent(Intent.ACTION_VIEW, appLink))
                .setup().get();
        runStartedServices(); // ACTIVATE, then the REPORT and REFRESH that it queues

        account = work(() -> db.accountDao().loadById(1));
        assertNotNull(account.getActivated());
        assertEquals("Local account", account.getName());
        RecyclerView list = linked.findViewById(R.id.list);
        waitFor(() -> list.getChildCount() == 1
                && ((TextView) list.getChildAt(0).findViewById(R.id.account_name)).getText()
                .toString().contains("Local account"));
        TextView name = list.getChildAt(0).findViewById(R.id.device_name);
        assertEquals(app.getString(R.string.default_device_name), name.getText().toString());
        JSONObject source = server.source(account.getRemote());
        assertEquals(0.45, source.getDouble("level"), 0.001);
        assertTrue(source.getBoolean("charging"));
    }

    /** An account that SETUP registered with the service, marked activated here. */
    private ChargeStatusAccount linkedAccount() throws Exception {
        LinkService.startActionSetup(app);
        runStartedServices();
        shadowOf(app).getNextStartedActivity();
        ChargeStatusAccount account = work(() -> db.accountDao().loadAll()).get(0);
        account.setActivated(new Date());
        work(() -> { db.accountDao().save(account); return null; });
        return account;
    }

    @Test
    public void reportChangesTheListedLevel() throws Exception {
        useServer();
        ChargeStatusAccount account = linkedAccount();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo")); // the service's dates are UTC
        LinkService.startActionReport(app, 0.8f, false);
        LinkService.startActionRefreshDevices(app);
        runStartedServices();
        ChargeStatusDevice device = work(() -> db.deviceDao().loadByRemoteId(account.getRemote()));
        assertEquals(0.8, device.level, 0.001);
        assertEquals(account.getId(), device.accountId);
        assertTrue(Math.abs(System.currentTimeMillis() - device.getUpdated().getTime()) < 60000);
        assertTrue(Math.abs(System.currentTimeMillis() - device.getCreated().getTime()) < 60000);
    }

    @Test
    public void updateSendsNameAndThresholds() throws Exception {
        useServer();
        ChargeStatusAccount account = linkedAccount();
        prefs.edit().putString(app.getString(R.string.pref_device_name), "Kitchen tablet")
                .putInt(app.getString(R.string.pref_low_alert), 30).commit();
        LinkService.startActionUpdate(app);
        runStartedServices();
        JSONObject source = server.source(account.getRemote());
        assertEquals("Kitchen tablet", source.getString("label"));
        JSONObject thresholds = source.getJSONObject("details").getJSONObject("thresholds");
        assertEquals(30, thresholds.getInt("low"));
        assertEquals(10, thresholds.getInt("critical"));
    }

    @Test
    public void flushRemovesTheAccountHereAndThere() throws Exception {
        useServer();
        ChargeStatusAccount account = linkedAccount();
        LinkService.startActionRefreshDevices(app);
        runStartedServices();
        LinkService.startActionFlushAccount(app, account);
        runStartedServices();
        assertNull(work(() -> db.accountDao().loadById(account.getId())));
        assertTrue(work(() -> db.deviceDao().loadByAccount(account.getId())).isEmpty());
        assertNull(server.source(account.getRemote()));
        assertTrue(notices.contains(app.getString(R.string.message_flush_success)));
    }

    @Test
    public void openOnlineTellsAndOpensThePage() throws Exception {
        LinkService.startActionOpenOnline(app);
        runStartedServices();
        assertEquals(app.getString(R.string.message_link_opening_online), notices.get(0));
        assertEquals(app.getString(R.string.online_url), shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void setupErrorIsShownAndStoresNothing() throws Exception {
        useServer();
        prefs.edit().putString(app.getString(R.string.pref_service_url), server.url() + "/missing").commit();
        LinkService.startActionSetup(app);
        runStartedServices();
        assertEquals(String.format(app.getString(R.string.message_link_error), "Not Found"), notices.get(0));
        assertTrue(work(() -> db.accountDao().loadAll()).isEmpty());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void wrongKeyListsNothingAndReportsNothing() throws Exception {
        useServer();
        ChargeStatusAccount account = linkedAccount();
        account.setApikey("wrong");
        work(() -> { db.accountDao().save(account); return null; });
        LinkService.startActionReport(app, 0.3f, true);
        LinkService.startActionRefreshDevices(app);
        runStartedServices();
        assertTrue(work(() -> db.deviceDao().loadByAccount(account.getId())).isEmpty());
        assertEquals(0, server.source(account.getRemote()).getDouble("level"), 0);
    }

    @Test
    public void listLackingAFieldKeepsTheSourcesBeforeIt() throws Exception {
        ChargeStatusAccount account = storeAccount("a1", "Home", true);
        JSONObject complete = new JSONObject("{guid:'d1',label:'Laptop',level:0.5,charging:false,"
                + "details:{platform:'ios'},created:'2026-01-02T03:04:05.000Z',updated:'2026-01-02T03:04:05.000Z'}");
        JSONObject noLevel = new JSONObject(complete.toString()).put("guid", "d2");
        noLevel.remove("level");
        JSONObject list = new JSONObject().put("sources", new JSONArray().put(complete).put(noLevel));
        LinkService service = Robolectric.setupService(LinkService.class);
        try {
            work(() -> { service.processAccountDevices(account, list, db.deviceDao(),
                    new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")); return null; });
            fail();
        } catch (ExecutionException e) {
            assertTrue(e.getCause() instanceof JSONException);
        }
        List<ChargeStatusDevice> devices = work(() -> db.deviceDao().loadByAccount(account.getId()));
        assertEquals(1, devices.size());
        assertEquals("ios", devices.get(0).details.getString("platform"));
    }

    @Test
    public void activationErrorIsShownAndLeavesTheAccount() throws Exception {
        ChargeStatusAccount account = storeAccount("a1", "Pending", false);
        LinkService.startActionActivate(app, "a1", null, "denied");
        runStartedServices();
        assertEquals(String.format(app.getString(R.string.message_account_activation_failed), "denied"),
                notices.get(0));
        assertNull(work(() -> db.accountDao().loadById(account.getId())).getActivated());
        assertNull(shadowOf(app).getNextStartedService());
    }
}
