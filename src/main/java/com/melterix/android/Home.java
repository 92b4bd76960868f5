/*
 * Main screen that lists the user's devices from a view model's live device list. It also serves
 * as the adapter's LookupHelper for account names and platform labels. On creation it wires up the
 * list, the drawer and the link button, and passes a view intent that carries a guid to
 * LinkService. It then starts a background load of account names into a shared table and schedules
 * the repeating power-state service. The first device-list update triggers one remote refresh, and
 * later updates only redraw. An account-list notification reloads the names, and the rows are
 * redrawn once they arrive.
 */
package com.melterix.android;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class Home extends BaseDisplayActivity
        implements NavigationView.OnNavigationItemSelectedListener, LookupHelper {

    private DeviceAdapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    private RecyclerView list;
    private ChargeStatusDeviceViewModel viewModel;
    /**
     * Set once refreshDevices runs, so the live-data observer asks for a remote refresh only on
     * its first delivery for this activity instance.
     */
    private boolean refreshed;
    private TextView no_connection;
    private FloatingActionButton fab;
    /**
     * Account id to name. The table is filled on a background thread and read by getAccountName on
     * the main thread; Hashtable's synchronized methods keep single calls consistent between them.
     */
    private Hashtable<Integer, String> accountNames;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        refreshed = false;
        accountNames = new Hashtable<>(5);

        no_connection = findViewById(R.id.no_connection);
        fab = findViewById(R.id.fab);

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                initiateAccountLink();
            }
        });

        list = findViewById(R.id.list);
        mAdapter = new DeviceAdapter(new ArrayList<ChargeStatusDevice>(), this);

        // use a linear layout manager
        mLayoutManager = new LinearLayoutManager(this);
        list.setLayoutManager(mLayoutManager);
        list.setAdapter(mAdapter);

        viewModel = ViewModelProviders.of(this).get(ChargeStatusDeviceViewModel.class);
        // Observing with this activity as lifecycle owner means updates arrive only while the
        // screen is active and stop when it is destroyed.
        viewModel.getDeviceList().observe(this, new Observer<List<ChargeStatusDevice>>() {
            @Override
            public void onChanged(@Nullable List<ChargeStatusDevice> listOfDevices) {
                // update the view
                mAdapter.setDevices(listOfDevices);
                // An empty list shows the no-connection message and the link button together; any
                // device hides both.
                if (listOfDevices.isEmpty()) {
                    // show no devices message
                    no_connection.setVisibility(View.VISIBLE);
                    fab.setVisibility(View.VISIBLE);
                } else {
                    no_connection.setVisibility(View.GONE);
                    fab.setVisibility(View.GONE);
                }
                if (!refreshed) {
                    refreshDevices();
                }
            }
        });

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // handle link if we have one
        Intent intent = getIntent();

        // Handles a deep link opened in this activity.
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            Uri uri = intent.getData();
            if (uri != null) {
                String guid = uri.getQueryParameter("guid");
                if (guid != null) {
                    // Only a link with a guid query parameter is forwarded. The name and error
                    // parameters are passed as read and may be null.
                    LinkService.startActionActivate(this, guid, uri.getQueryParameter("name"),
                            uri.getQueryParameter("error"));
                }
            }
        }

        // load cache of account names
        new LoadAccountNamesTask().execute(accountNames);

        // setup the recurring alarm for updating power state
        setupAlarm();
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.nav_settings) {
            // show settings activity
            startActivity(new Intent(this, Settings.class));
        } else if (id == R.id.nav_accounts) {
            startActivity(new Intent(this, Accounts.class));
        } else if (id == R.id.nav_online) {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW);
            browserIntent.setData(Uri.parse(getString(R.string.online_url)));
            startActivity(browserIntent);
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Starts the LinkService setup flow.
     */
    void initiateAccountLink() {
        LinkService.startActionSetup(this);
    }

    @Override
    protected void processNotification(Intent intent) {
        String action = intent.getAction();

        // Reloads names after the account list changes; the rows are redrawn once they are loaded.
        if (App.ACTION_UPDATE_ACCOUNT_LIST.equals(action)) {
            // refresh list of accounts so we can show account names
            new LoadAccountNamesTask().execute(accountNames);
        }
    }

    private void refreshDevices() {
        // The flag is set before the service starts, so a list update that arrives during the
        // refresh does not start another one.
        refreshed = true;
        LinkService.startActionRefreshDevices(this);
    }

    /**
     * LookupHelper callback interface
     * @param accountId
     * @return The account name or unknown account if not found.
     */
    @Override
    public String getAccountName(Integer accountId) {
        String accountName;
        // While a reload is running the table is briefly cleared, so lookups in that window fall
        // back to the unknown-account label.
        if (accountNames.containsKey(accountId)) {
            accountName = accountNames.get(accountId);
        } else {
            accountName = getString(R.string.label_unknown_account);
        }
        return accountName;
    }


    /**
     * LookupHelper callback interface
     * @param device
     * @return The device host expressed as a string (with icon placeholders and all)
     */
    @Override
    public String getDeviceHost(ChargeStatusDevice device) {
        // A missing key makes getString throw JSONException, and a null details object throws
        // NullPointerException. Both are swallowed, and the method returns Unknown.
        try {
            String platform = device.details.getString("platform");
            // The strings carry icon placeholders that the adapter's icon view renders. For
            // example, platform chrome with host win gives the Chrome / Windows label, and any
            // other host gives plain Chrome.
            if ("chrome".equals(platform)) {
                String host = device.details.getString("host");
                if ("mac".equals(host)) {
                    return "{fa-chrome} {fa-apple} Chrome / OSX";
                } else if ("win".equals(host)) {
                    return "{fa-chrome} {fa-windows} Chrome / Windows";
                } else if ("linux".equals(host)) {
                    return "{fa-chrome} {fa-linux} Chrome / Linux";
                } else if ("cros".equals(host)) {
                    return "{fa-chrome} ChromeBook";
                } else {
                    return "{fa-chrome} Chrome";
                }
            } else if ("android".equals(platform)) {
                return "{fa-android} Android";
            } else if ("ios".equals(platform)) {
                return "{fa-apple} iOS";
            } else if (device.details.has("platformname")) {
                return device.details.getString("platformname");
            }
        } catch (Exception ignore) {

        }
        return "Unknown";
    }

    /**
     * Schedules UpdatePowerStateService to run repeatedly through a service PendingIntent with a
     * fixed request code.
     */
    void setupAlarm() {
        Intent intent = new Intent(this, UpdatePowerStateService.class);
        PendingIntent pi = PendingIntent.getService(this, App.REQUEST_REPORT, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager alarm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // Cancelling the matching PendingIntent first replaces any schedule left by an earlier
        // onCreate, so repeats do not stack.
        alarm.cancel(pi);
        // The first run is about 5 seconds (5 * 1000 ms) from now, then roughly every fifteen
        // minutes. RTC_WAKEUP lets it wake the device, and the inexact timing lets the system
        // batch it.
        alarm.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (5 * 1000),
                AlarmManager.INTERVAL_FIFTEEN_MINUTES, pi);
    }

    /**
     * Loads the account names from the database and saves them into the
     * provided hashtable.
     */
    class LoadAccountNamesTask extends AsyncTask<Hashtable<Integer, String>, Void, Void> {
        @Override
        protected Void doInBackground(Hashtable<Integer, String>... hashtables) {
            // The table passed in is the activity's own accountNames. It is filled in place, so
            // the helper's lookups see the new names without swapping references.
            Hashtable<Integer, String> names = hashtables[0];
            List<ChargeStatusAccount> accounts = ((App)getApplication()).getDb().accountDao().loadAll();
            // Clearing first drops names of deleted accounts, which would otherwise stay in the
            // table.
            names.clear();
            for (ChargeStatusAccount account : accounts) {
                names.put(account.getId(), account.getName());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the main thread after loading, so the rows are rebound and show the loaded
            // names.
            mAdapter.notifyDataSetChanged();
        }
    }
}
