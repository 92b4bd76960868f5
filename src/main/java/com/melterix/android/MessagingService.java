/*
 * Receives push messages through the Firebase messaging service and turns each data action into
 * local work. Activation and source-added notices are queued to LinkService, and a removal deletes
 * the local account directly. An update patches one stored device in place, and a report request
 * starts UpdatePowerStateService when any account is activated. New tokens are handed to App,
 * where setupLink picks them up for registration. Messages with no data, or with an action not
 * listed, are ignored.
 */
package com.melterix.android;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class MessagingService extends FirebaseMessagingService {

    @Override
    public void onNewToken(String token) {
        Log.d(App.TAG, "Refreshed token: " + token);
        ((App)getApplication()).setPushToken(token);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        if (remoteMessage.getData().size() > 0) {
            Map<String, String> data = remoteMessage.getData();
            // String.valueOf turns a missing key into the text null, so a message without an
            // action matches no branch.
            String action = String.valueOf(data.get("action"));

            if ("source.activate".equals(action)) {
                // A missing guid or name is passed on as the string null.
                String guid = String.valueOf(data.get("guid"));
                String name = String.valueOf(data.get("name"));

                LinkService.startActionActivate(this, guid, name);
            } else if ("source.remove".equals(action)) {
                // A removal deletes only the local account and makes no server call. The list
                // refresh is broadcast only when a row was actually deleted.
                String guid = String.valueOf(data.get("guid"));
                ChargeStatusAccountDao dao = ((App)getApplication()).getDb().accountDao();
                ChargeStatusAccount account = dao.loadByRemoteId(guid);
                if (account != null) {
                    dao.delete(account);
                    LocalBroadcastManager bm = LocalBroadcastManager.getInstance(this);
                    App.notify(bm, App.ACTION_UPDATE_ACCOUNT_LIST);
                }
            } else if ("source.update".equals(action)) {
                // Here guid is read without String.valueOf, so a missing key passes null to
                // loadByRemoteId.
                String guid = data.get("guid");
                ChargeStatusDeviceDao dao = ((App)getApplication()).getDb().deviceDao();
                ChargeStatusDevice device = dao.loadByRemoteId(guid);
                if (device != null) {
                    // detail holds a JSON object encoded as a string inside the message data. If
                    // level, charging or updated is missing, a JSONException is logged and the
                    // device is not saved.
                    String detail = data.get("detail");
                    try {
                        JSONTokener tokener = new JSONTokener(detail);
                        JSONObject json = (JSONObject)tokener.nextValue();
                        device.level = json.getDouble("level");
                        device.charging = json.getBoolean("charging");
                        // The service's dates are UTC, marked by the Z.
                        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                        df.setTimeZone(TimeZone.getTimeZone("UTC"));
                        try {
                            // A date that fails to parse is only logged, and the new level and
                            // charging values are still saved.
                            device.setUpdated(df.parse(json.getString("updated")));
                        } catch (ParseException e) {
                            Log.v(App.TAG,
                                    "Exception parsing ISO8601 Date:" + e.getMessage(),e);
                        }
                        dao.save(device);
                    } catch (JSONException je) {
                        Log.v(App.TAG, "Exception parsing update: " + je.getMessage(), je);
                    }
                }
            } else if ("source.report".equals(action)) {
                AppDatabase db = ((App) getApplication()).getDb();
                // Report requests start the power-state update only when at least one account is
                // activated.
                if (db.accountDao().getActivatedAccountCount() > 0) {
                    Intent powerService = new Intent(this, UpdatePowerStateService.class);
                    startService(powerService);
                }
            } else if ("source.add".equals(action)) {
                // A new source on the server triggers a full device-list refresh instead of an
                // insert built from this message.
                LinkService.startActionRefreshDevices(this);
            }
        }
    }
}
