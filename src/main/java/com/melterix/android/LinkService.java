/*
 * Runs the device's link with the web service on the IntentService worker thread. Static
 * startAction helpers pack an action name and extras into an Intent, and onHandleIntent passes
 * each queued intent to one handler, one at a time. setupLink registers the device, stores a local
 * account and saves a confirmation link in shared preferences, which confirmLink later uses up.
 * activateLink stamps an account as activated. The update, report and device-list calls loop over
 * activated accounts, each sending that account's own API key as a bearer token. Results reach the
 * UI only as local broadcasts through App's notify helpers.
 */
package com.melterix.android;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 *
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class LinkService extends IntentService {
    /**
     * onHandleIntent matches these action names with equals. Each start helper sets exactly one of
     * them, so a new action needs a constant, a helper and a dispatch branch.
     */
    private static final String ACTION_SETUP = "LinkService.SETUP";
    private static final String ACTION_CONFIRM = "LinkService.CONFIRM";
    private static final String ACTION_UPDATE = "LinkService.UPDATE";
    private static final String ACTION_ACTIVATE = "LinkService.ACTIVATE";
    private static final String ACTION_REPORT = "LinkService.REPORT";
    private static final String ACTION_OPEN_ONLINE = "LinkService.OPEN_ONLINE";
    private static final String ACTION_FLUSH = "LinkService.FLUSH";
    private static final String ACTION_REFRESH_DEVICES = "LinkService.REFRESH";

    /**
     * Used as the User-Agent suffix and rebuilt at the start of every onHandleIntent. If the
     * package lookup throws, it keeps its previous value, which is null before the first success.
     */
    private String versionInfo = null;

    /**
     * IntentService needs a no-argument constructor; the name passed up labels its worker thread.
     */
    public LinkService() {
        super("LinkService");
    }

    /**
     * Called once per queued intent on the single worker thread, so no two handlers below ever run
     * at the same time. A null intent or an unrecognised action is ignored after versionInfo is
     * refreshed.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            // If this own-package lookup fails, both assignments are skipped and the empty catch
            // lets dispatch go ahead.
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionInfo = pInfo.versionName + "/" + pInfo.versionCode;
            // For example: "com.melterix.android/1.2 (3) (Android 9; Pixel; google sailfish;
            // en)". If this format throws, the shorter "versionName/versionCode" form from the
            // line above remains.
            versionInfo = String.format(Locale.US, "%s/%s (Android %s; %s; %s %s; %s)",
                    pInfo.packageName,
                    pInfo.versionName + " (" + pInfo.versionCode + ")",
                    Build.VERSION.RELEASE, Build.MODEL, Build.BRAND, Build.DEVICE,
                    Locale.getDefault().getLanguage());
        } catch (Exception e) {
        }

        if (intent != null) {
            if (ACTION_SETUP.equals(intent.getAction())) {
                setupLink(intent);
            } else if (ACTION_CONFIRM.equals(intent.getAction())) {
                confirmLink(intent);
            } else if (ACTION_ACTIVATE.equals(intent.getAction())) {
                activateLink(intent);
            } else if (ACTION_REPORT.equals(intent.getAction())) {
                reportStatus(intent);
            } else if (ACTION_OPEN_ONLINE.equals(intent.getAction())) {
                openOnline(intent);
            } else if (ACTION_FLUSH.equals(intent.getAction())) {
                flushAccount(intent);
            } else if (ACTION_REFRESH_DEVICES.equals(intent.getAction())) {
                refreshDevices(intent);
            } else if (ACTION_UPDATE.equals(intent.getAction())) {
                updateLink(intent);
            }
        }
    }

    /**
     * The web service's address: the service_url preference, by default the service's own site.
     */
    private String serviceUrl() {
        // Read again on every call, so a changed preference applies to the next request without
        // restarting the service. Callers append paths that begin with a slash, so a stored value
        // that ends in a slash gives a double slash.
        return PreferenceManager.getDefaultSharedPreferences(this)
                .getString(getString(R.string.pref_service_url), "https://www.powerlink.example");
    }

    /**
     * Starts this service to perform action Setup. If
     * the service is already performing a task this action will be queued.
     *
     * @see IntentService
     */
    public static void startActionSetup(Context context) {
        // Carries no extras, because setupLink reads everything it needs from preferences and App.
        // startService queues this intent behind any intent already being handled.
        Intent intent = new Intent(context, LinkService.class);
        intent.setAction(ACTION_SETUP);
        context.startService(intent);
    }

    /**
     * Registers this device and, when the reply carries success, creates the local account, saves
     * its confirmation link under link-<guid>, broadcasts success and opens the link in a browser.
     * A non-2xx reply or any exception is broadcast as a link error. A 2xx reply without success
     * changes nothing and broadcasts nothing.
     */
    void setupLink(Intent intent) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        App app = (App)getApplication();
        LocalBroadcastManager bm = LocalBroadcastManager.getInstance(this);

        try {
            final MediaType JSON = MediaType.parse("application/json");
            OkHttpClient client = new OkHttpClient();
            JSONObject jsonData = new JSONObject();
            // This is the push token that MessagingService.onNewToken hands to App. The id
            // preference falls back to an empty string.
            jsonData.put("token",app.getPushToken());
            jsonData.put("name",
                    sharedPref.getString(getString(R.string.pref_device_name),
                            "My Android Device"));
            JSONArray capabilities = new JSONArray();
            capabilities.put("status").put("display").put("alert");
            jsonData.put("capabilities", capabilities);
            jsonData.put("id",
                    sharedPref.getString(getString(R.string.pref_device_id), ""));
            jsonData.put("platform", "android");
            // This is a second package lookup. If it throws, the outer catch reports it as a link
            // error.
            int versionCode = getPackageManager()
                    .getPackageInfo(getPackageName(), 0)
                    .versionCode;
            jsonData.put("version", versionCode);

            Request.Builder builder = new Request.Builder();

            builder.url(serviceUrl() + "/app/api/v1/powersources/setup");
            // No charset is given with the media type, so OkHttp encodes the JSON text as UTF-8.
            RequestBody body = RequestBody.create(JSON, jsonData.toString());
            builder.post(body);

            builder.addHeader("User-Agent", "Charge Status Android/" + versionInfo);
            Response response = client.newCall(builder.build()).execute();

            // isSuccessful covers 2xx codes only. For any other code, the server's status message,
            // for example Not Found, is formatted into message_link_error.
            if (response.isSuccessful()) {
                String result = response.body().string();
                JSONTokener tokener = new JSONTokener(result);
                // If the body is a JSON array or a bare value, this cast throws
                // ClassCastException, and the outer catch turns it into a link error broadcast.
                JSONObject json = (JSONObject) tokener.nextValue();

                // Only the presence of success is tested, not its value. guid, name and apikey are
                // read before the insert, so if any of them is missing, getString throws and no
                // account is stored.
                if (json.has("success")) {
                    String guid = json.getString("guid");
                    ChargeStatusAccount account = new ChargeStatusAccount();
                    account.setRemote(guid);
                    account.setName(json.getString("name"));
                    account.setApikey(json.getString("apikey"));
                    // The activated date is left unset here; activateLink sets it later.
                    account.setCreated(new Date());


                    AppDatabase db = app.getDb();
                    ChargeStatusAccountDao dao = db.accountDao();
                    dao.insertAll(account);

                    SharedPreferences.Editor editor = sharedPref.edit();
                    // The stored URL is the server's link with a fixed redirectUri query appended.
                    // confirmLink reads it back under the same link-<guid> key.
                    String url = json.getString("link") +
                            "?redirectUri=https://www.powerlink.example/device/link";
                    editor.putString("link-" + account.getRemote(), url);
                    // commit blocks until the preferences are written, which is acceptable because
                    // this code runs on the worker thread.
                    editor.commit();

                    App.notifySuccess(bm, getString(R.string.message_link_success));
                    App.notify(bm, App.ACTION_UPDATE_ACCOUNT_LIST);

                    try {
                        // Waits 2.5 seconds between the success broadcast and opening the browser.
                        // An interrupt just ends the wait early, and every intent queued behind
                        // this one waits too.
                        Thread.sleep(2500);
                    } catch (InterruptedException e) {
                    }

                    Intent confirmIntent = new Intent(Intent.ACTION_VIEW);
                    confirmIntent.setData(Uri.parse(url));
                    // FLAG_ACTIVITY_NEW_TASK is needed because startActivity is called from a
                    // service rather than an activity.
                    confirmIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    this.startActivity(confirmIntent);
                }
            } else {
                App.notifyError(bm,String.format(getString(R.string.message_link_error),response.message()));
                // On the success path, body().string() reads and closes the body itself, so only
                // this branch closes the response explicitly.
                response.close();
            }

        } catch (Exception e) {
            // This catch covers network IOException, JSONException, a failed package lookup and
            // the cast above. The user sees only the broadcast below.
            Log.v(App.TAG, "Exception registering with server: " + e.getMessage(), e);
            App.notifyError(bm,String.format(getString(R.string.message_link_error),e.getMessage()));
        }
    }


    /**
     * Starts this service to perform action Confirm. If
     * the service is already performing a task this action will be queued.
     *
     * @see IntentService
     */
    public static void startActionConfirm(Context context, String guid) {
        Intent intent = new Intent(context, LinkService.class);
        intent.setAction(ACTION_CONFIRM);
        // The account's remote guid travels in EXTRA_INDEX, which is used here as a plain string
        // key.
        intent.putExtra(Intent.EXTRA_INDEX, guid);
        context.startService(intent);
    }

    /**
     * Uses up the link that setupLink saved. If it is present, it is removed and opened in the
     * browser, so a second confirm for the same guid finds nothing. If no link is saved, the
     * confirm fails and the local account with that guid, if any, is deleted.
     */
    void confirmLink(Intent intent) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String guid = intent.getStringExtra(Intent.EXTRA_INDEX);
        // A null guid builds the key link-null, which matches no saved entry and so takes the
        // failure branch.
        String url = sharedPref.getString("link-" + guid, null);
        LocalBroadcastManager bm = LocalBroadcastManager.getInstance(this);

        if (url == null) {
            App.notifyError(bm, getString(R.string.message_confirm_error));
            AppDatabase db = ((App)getApplication()).getDb();
            ChargeStatusAccountDao dao = db.accountDao();
            ChargeStatusAccount account = dao.loadByRemoteId(guid);
            if (account != null) {
                dao.delete(account);
                App.notify(bm, App.ACTION_UPDATE_ACCOUNT_LIST);
            }
        } else {
            SharedPreferences.Editor editor = sharedPref.edit();
            // The entry is removed before the browser opens, so each saved link can be opened only
            // once.
            editor.remove("link-" + guid);
            editor.commit();

            App.notifySuccess(bm, getString(R.string.message_link_confirming));

            try {
                Thread.sleep(2500);
            } catch (InterruptedException e) {
            }

            Intent confirmIntent = new Intent(Intent.ACTION_VIEW);
            confirmIntent.setData(Uri.parse(url));
            confirmIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.startActivity(confirmIntent);
        }
    }


    /**
     * Starts this service to perform action Update. If
     * the service is already performing a task this action will be queued.
     *
     * @see IntentService
     */
    public static void startActionUpdate(Context context) {
        Intent intent = new Intent(context, LinkService.class);
        intent.setAction(ACTION_UPDATE);
        context.startService(intent);
    }

    /**
     * Posts the device name and alert thresholds once for each activated account, each request
     * carrying that account's own bearer key. Responses are closed without being read, so a
     * rejection by the server is silent; only exceptions are broadcast.
     */
    void updateLink(Intent intent) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        App app = (App)getApplication();
        LocalBroadcastManager bm = LocalBroadcastManager.getInstance(this);

        try {
            final MediaType JSON = MediaType.parse("application/json");
            AppDatabase db = app.getDb();
            ChargeStatusAccountDao dao = db.accountDao();
            // A null or empty list means no request is sent and nothing is broadcast.
            List<ChargeStatusAccount> activated = dao.loadActivated();
            if (activated != null && !activated.isEmpty()) {
                OkHttpClient client = new OkHttpClient();
                JSONObject jsonData = new JSONObject();
                jsonData.put("name",
                        sharedPref.getString(getString(R.string.pref_device_name),
                                "My Android Device"));
                JSONObject thresholds = new JSONObject();
                // When the preferences are unset, the thresholds default to 25 and 10.
                thresholds.put("low", sharedPref.getInt(getString(R.string.pref_low_alert), 25));
                thresholds.put("critical", sharedPref.getInt(getString(R.string.pref_critical_alert), 10));
                jsonData.put("thresholds", thresholds);

                // The body does not depend on the account, so it is serialized once and reused for
                // every request.
                String dataString = jsonData.toString();

                // An exception for one account leaves the loop through the outer catch, so the
                // accounts after it in the list are skipped this time.
                for (int index = 0; index < activated.size(); index++) {
                    Request.Builder builder = new Request.Builder();
                    builder.url(serviceUrl() + "/app/api/v1/powersources/" +
                            activated.get(index).getRemote() + "/update");

                    RequestBody body = RequestBody.create(JSON, dataString);
                    builder.post(body);

                    builder.addHeader("Authorization", "Bearer " + activated.get(index).getApikey());
                    builder.addHeader("User-Agent", "Charge Status Android/" + versionInfo);
                    Response response = client.newCall(builder.build()).execute();
                    response.close();
                }
            }
        } catch (Exception e) {
            Log.v(App.TAG, "Exception updating server: " + e.getMessage(), e);
            App.notifyError(bm,String.format(getString(R.string.message_link_error),e.getMessage()));
        }
    }


    /**
     * Activation without an error text. The four-argument form leaves EXTRA_TEXT out when
     * exception is null, so activateLink takes its success branch.
     */
    public static void startActionActivate(Context context, String guid, String name) {
        startActionActivate(context, guid, name, null);
    }

    /**
     * Starts this service to perform action Activate. If
     * the service is already performing a task this action will be queued.
     *
     * @see IntentService
     */
    public static void startActionActivate(Context context, String guid,
                                           String name, String exception) {
        Intent intent = new Intent(context, LinkService.class);
        intent.setAction(ACTION_ACTIVATE);
        intent.putExtra(Intent.EXTRA_INDEX, guid);
        intent.putExtra(Intent.EXTRA_SUBJECT, name);
        if (exception != null) {
            intent.putExtra(Intent.EXTRA_TEXT, exception);
        }
        context.startService(intent);
    }

    /**
     * Applies the server's activation result to the local account found by its remote id. With an
     * error text, it only broadcasts the failure and leaves the account unchanged. Otherwise it
     * renames the account, stamps it activated, saves it, then sends a battery report and queues a
     * device refresh. An unknown remote id is ignored with no broadcast.
     */
    void activateLink(Intent intent) {
        String remoteId = intent.getStringExtra(Intent.EXTRA_INDEX);
        String name = intent.getStringExtra(Intent.EXTRA_SUBJECT);
        String exception = intent.getStringExtra(Intent.EXTRA_TEXT);
        AppDatabase db = ((App)getApplication()).getDb();
        ChargeStatusAccountDao dao = db.accountDao();
        ChargeStatusAccount account = dao.loadByRemoteId(remoteId);
        LocalBroadcastManager bm = LocalBroadcastManager.getInstance(this);

        if (account != null) {
            if (exception != null) {
                App.notifyError(bm, String.format(
                                getString(R.string.message_account_activation_failed),
                                exception));
            } else {
                account.setName(name);
                account.setActivated(new Date());
                dao.save(account);
                App.notifySuccess(bm, String.format(
                        getString(R.string.message_account_activated),
                        name));
                App.notify(bm, App.ACTION_UPDATE_ACCOUNT_LIST);
                // Both calls only queue new intents, which run after this handler returns, so they
                // read the database after the save above.
                sendStatusReport(this);
                startActionRefreshDevices(this);
            }
        }
    }

    /**
     * Registering a null receiver returns the last sticky ACTION_BATTERY_CHANGED intent without
     * registering anything, and the reading is then queued as a report. Only the charging status
     * counts as charging here, and a missing level reads as 0.
     */
    public void sendStatusReport(Context context) {
        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        Intent batteryStatus = context.getApplicationContext().registerReceiver(null, ifilter);

        int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
        // Float division: for example, level 57 with scale 100 gives 0.57.
        float batteryLevel = (float) level / scale;
        boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING;

        LinkService.startActionReport(context, batteryLevel, isCharging);
    }

    public static void startActionReport(Context context, float level, boolean charging) {
        Intent intent = new Intent(context, LinkService.class);
        intent.setAction(ACTION_REPORT);
        // The float level travels in EXTRA_INDEX and the charging flag in EXTRA_KEY_EVENT.
        // reportStatus must read them with the matching float and boolean getters, or it gets its
        // defaults.
        intent.putExtra(Intent.EXTRA_INDEX, level);
        intent.putExtra(Intent.EXTRA_KEY_EVENT, charging);
        context.startService(intent);
    }

    /**
     * Posts the battery fraction and charging flag to each activated account's report endpoint,
     * using the same per-account loop and error handling as updateLink.
     */
    void reportStatus(Intent intent) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        App app = (App)getApplication();
        LocalBroadcastManager bm = LocalBroadcastManager.getInstance(this);

        try {
            final MediaType JSON = MediaType.parse("application/json");
            AppDatabase db = app.getDb();
            ChargeStatusAccountDao dao = db.accountDao();
            List<ChargeStatusAccount> activated = dao.loadActivated();
            if (activated != null && !activated.isEmpty()) {
                OkHttpClient client = new OkHttpClient();
                JSONObject jsonData = new JSONObject();
                // The level is the 0 to 1 fraction, for example 0.57, not a percentage. Missing
                // extras give 0 and false.
                jsonData.put("level",intent.getFloatExtra(Intent.EXTRA_INDEX,0));
                jsonData.put("charging",intent.getBooleanExtra(Intent.EXTRA_KEY_EVENT,false));

                String dataString = jsonData.toString();

                for (int index = 0; index < activated.size(); index++) {
                    Request.Builder builder = new Request.Builder();
                    builder.url(serviceUrl() + "/app/api/v1/powersources/" +
                            activated.get(index).getRemote() + "/report");

                    RequestBody body = RequestBody.create(JSON, dataString);
                    builder.post(body);

                    builder.addHeader("Authorization", "Bearer " + activated.get(index).getApikey());
                    builder.addHeader("User-Agent", "Charge Status Android/" + versionInfo);
                    Response response = client.newCall(builder.build()).execute();
                    response.close();
                }
            }
        } catch (Exception e) {
            Log.v(App.TAG, "Exception updating server: " + e.getMessage(), e);
            App.notifyError(bm,String.format(getString(R.string.message_link_error),e.getMessage()));
        }
    }


    /**
     * Starts this service to perform action Open Online. If
     * the service is already performing a task this action will be queued.
     *
     * @see IntentService
     */
    public static void startActionOpenOnline(Context context) {
        Intent intent = new Intent(context, LinkService.class);
        intent.setAction(ACTION_OPEN_ONLINE);
        context.startService(intent);
    }

    /**
     * Broadcasts the opening message, waits 2.5 seconds, then opens the online_url string resource
     * in a browser. It sends no request of its own.
     */
    void openOnline(Intent intent) {
        LocalBroadcastManager bm = LocalBroadcastManager.getInstance(this);
        App.notifySuccess(bm, getString(R.string.message_link_opening_online));

        try {
            Thread.sleep(2500);
        } catch (InterruptedException e) {
        }

        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
        browserIntent.setData(Uri.parse(getString(R.string.online_url)));
        browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.startActivity(browserIntent);
    }

    public static void startActionFlushAccount(Context context, ChargeStatusAccount account) {
        Intent intent = new Intent(context, LinkService.class);
        intent.setAction(ACTION_FLUSH);
        // Only the local row id goes into the intent, so flushAccount reloads the account from the
        // database. A null account throws here, in the caller.
        intent.putExtra(Intent.EXTRA_INDEX, account.getId());
        context.startService(intent);
    }

    /**
     * Deletes the account and its devices locally, broadcasts success, and only then asks the
     * server to flush. A failed server call is broadcast as a link error after the local data is
     * already gone. An id of 0, which is also the default when the extra is missing, or an id with
     * no row broadcasts the flush error and changes nothing.
     */
    void flushAccount(Intent intent) {
        int accountId = intent.getIntExtra(Intent.EXTRA_INDEX, 0);
        LocalBroadcastManager bm = LocalBroadcastManager.getInstance(this);
        if (accountId == 0) {
            App.notifyError(bm,getString(R.string.message_flush_error));
        } else {
            AppDatabase db = ((App)getApplication()).getDb();
            ChargeStatusAccountDao dao = db.accountDao();
            ChargeStatusAccount account = dao.loadById(accountId);
            if (account == null) {
                App.notifyError(bm,getString(R.string.message_flush_error));
            } else {
                dao.delete(account);
                ChargeStatusDeviceDao deviceDao = db.deviceDao();
                // The devices are looked up after the account row is deleted, which works because
                // the loaded account object still holds its local id.
                List<ChargeStatusDevice> devices = deviceDao.loadByAccount(account.getId());
                if (!devices.isEmpty()) {
                    for (ChargeStatusDevice device : devices) {
                        deviceDao.delete(device);
                    }
                }
                App.notifySuccess(bm,getString(R.string.message_flush_success));
                App.notify(bm,App.ACTION_UPDATE_ACCOUNT_LIST);

                try {
                    final MediaType JSON = MediaType.parse("application/json");
                    OkHttpClient client = new OkHttpClient();
                    Request.Builder builder = new Request.Builder();
                    builder.url(serviceUrl() + "/app/api/v1/powersources/" +
                            account.getRemote() + "/flush");

                    // The POST carries an empty body. Its bearer key comes from the account object
                    // loaded before the delete.
                    RequestBody body = RequestBody.create(JSON, new byte[]{});
                    builder.post(body);

                    builder.addHeader("Authorization", "Bearer " +account.getApikey());
                    builder.addHeader("User-Agent", "Charge Status Android/" + versionInfo);
                    Response response = client.newCall(builder.build()).execute();
                    if (!response.isSuccessful()) {
                        App.notifyError(bm,String.format(getString(R.string.message_link_error),response.message()));
                    }
                    response.close();
                } catch (Exception e) {
                    Log.v(App.TAG, "Exception updating server: " + e.getMessage(), e);
                    App.notifyError(bm,String.format(getString(R.string.message_link_error),e.getMessage()));
                }
            }
        }
    }

    public static void startActionRefreshDevices(Context context) {
        Intent intent = new Intent(context, LinkService.class);
        intent.setAction(ACTION_REFRESH_DEVICES);
        context.startService(intent);
    }

    /**
     * Fetches each activated account's device list with a GET and merges it into the device table
     * through processAccountDevices. For a single account, a failure is only logged by the inner
     * catch, and the loop moves on to the next account. Only failures outside the loop, such as
     * the account lookup, are broadcast. Non-2xx responses are closed and skipped.
     */
    void refreshDevices(Intent intent) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        App app = (App)getApplication();
        LocalBroadcastManager bm = LocalBroadcastManager.getInstance(this);

        try {
            AppDatabase db = app.getDb();
            ChargeStatusAccountDao dao = db.accountDao();
            ChargeStatusDeviceDao deviceDao = db.deviceDao();
            List<ChargeStatusAccount> activated = dao.loadActivated();
            if (activated != null && !activated.isEmpty()) {
                OkHttpClient client = new OkHttpClient();
                for (int index = 0; index < activated.size(); index++) {
                    Request.Builder builder = new Request.Builder();
                    builder.url(serviceUrl() + "/app/api/v1/powersources/" +
                            activated.get(index).getRemote() + "/list");

                    builder.get();
                    builder.addHeader("Authorization", "Bearer " + activated.get(index).getApikey());
                    builder.addHeader("User-Agent", "Charge Status Android/" + versionInfo);
                    final Request request = builder.build();
                    try {
                        // A new formatter is made per request, never shared across threads. The Z
                        // is matched as a literal letter and marks UTC, so the formatter is set to
                        // it.
                        final DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                        df.setTimeZone(TimeZone.getTimeZone("UTC"));
                        Response response = client.newCall(request).execute();
                        if (response.isSuccessful()) {
                            String result = response.body().string();
                            JSONTokener tokener = new JSONTokener(result);
                            JSONObject json = (JSONObject) tokener.nextValue();
                            // The account is passed in so that newly inserted devices are tied to
                            // its local id.
                            processAccountDevices(activated.get(index), json, deviceDao, df);
                        }
                        response.close();
                    } catch (Exception e) {
                        Log.v(App.TAG, "Exception processing listing: " + e.getMessage(), e);
                    }
                }
            }
        } catch (Exception e) {
            Log.v(App.TAG, "Exception updating server: " + e.getMessage(), e);
            App.notifyError(bm,String.format(getString(R.string.message_link_error),e.getMessage()));
        }
    }

    /**
     * Merges each entry of the sources array by its guid. A known device has its label, level,
     * charging flag, details and updated time overwritten, and keeps its created time if one is
     * set. An unknown guid is inserted as a new device under this account. A missing field throws
     * to refreshDevices and ends this account's remaining entries, while a date that fails to
     * parse only skips the date fields. Running the same listing again therefore updates rows and
     * adds none.
     */
    void processAccountDevices(ChargeStatusAccount account, JSONObject json,
                               ChargeStatusDeviceDao deviceDao, DateFormat df) throws Exception {
        // An empty array returns with no changes. A missing sources key throws to the caller.
        JSONArray sources = json.getJSONArray("sources");
        if (sources == null || sources.length() == 0) return;
        for (int index = 0, len = sources.length(); index < len; index++) {
            JSONObject d = sources.getJSONObject(index);
            ChargeStatusDevice device = deviceDao.loadByRemoteId(d.getString("guid"));
            if (device != null) {
                device.setName(d.getString("label"));
                device.level = d.getDouble("level");
                device.charging = d.getBoolean("charging");
                device.details = d.getJSONObject("details");
                try {
                    // updated is parsed before created, so if updated fails to parse, a missing
                    // created time stays empty too. An existing created time is never replaced.
                    device.setUpdated(df.parse(d.getString("updated")));
                    if (device.getCreated() == null) {
                        device.setCreated(df.parse(d.getString("created")));
                    }
                } catch (ParseException pe) {

                }
                deviceDao.save(device);
            } else {
                device = new ChargeStatusDevice();
                device.setRemote(d.getString("guid"));
                device.setName(d.getString("label"));
                device.level = d.getDouble("level");
                device.charging = d.getBoolean("charging");
                // A new device takes the account's local id, which is the id flushAccount later
                // passes to loadByAccount to find and delete it.
                device.accountId = account.getId();
                device.details = d.getJSONObject("details");
                try {
                    // created is parsed first, so a bad created date also leaves updated unset.
                    device.setCreated(df.parse(d.getString("created")));
                    if (d.getString("updated") != null) {
                        device.setUpdated(df.parse(d.getString("updated")));
                    }
                } catch (ParseException pe) {

                }
                deviceDao.insertAll(device);

            }
        }
    }
}
