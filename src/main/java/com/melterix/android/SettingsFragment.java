/*
 * The settings screen, built from the settings XML. onStart makes this fragment the change
 * listener for the device-name preference and both alert sliders. It also sets each slider's
 * baseline from the stored ints, with defaults 25 and 10, and fills in the version title.
 * onPreferenceChange accepts non-empty device names and any slider change, and marks the fragment
 * changed. onDestroy then starts LinkService's update action once if anything changed.
 */
package com.melterix.android;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.view.Menu;
import android.view.MenuInflater;
import android.widget.SeekBar;

public class SettingsFragment extends PreferenceFragmentCompat implements Preference.OnPreferenceChangeListener,
        Preference.OnPreferenceClickListener {

    /**
     * Default shared preferences, fetched in onCreate and read in onStart, so onCreate must run
     * first.
     */
    private SharedPreferences prefs;
    private SeekbarPreference low, critical;
    /**
     * Set by any accepted change and read in onDestroy; only onCreate resets it.
     */
    private boolean changed;
    private SeekBar lowValue, criticalValue;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Load the preferences from an XML resource
        setPreferencesFromResource(R.xml.settings, rootKey);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getBaseContext());
        changed = false;
    }

    @Override
    public void onStart() {
        super.onStart();
        Preference myPref = findPreference(getString(R.string.pref_device_name));
        if (null != myPref) {
            // The title shows the stored name, or the default string when none is stored yet.
            myPref.setTitle(prefs.getString(getString(R.string.pref_device_name),
                    getString(R.string.default_device_name)));
            myPref.setOnPreferenceChangeListener(this);
        }
        // Both alert keys must resolve to SeekbarPreference entries in the XML, because these
        // results are cast and used without null checks.
        low = (SeekbarPreference) findPreference(getString(R.string.pref_low_alert));
        low.setOnPreferenceChangeListener(this);
        // Runs on each onStart, so cancel reverts to the value that was stored when the screen
        // last became visible.
        low.setCurrentValue(prefs.getInt(getString(R.string.pref_low_alert), 25));
        critical = (SeekbarPreference) findPreference(getString(R.string.pref_critical_alert));
        critical.setOnPreferenceChangeListener(this);
        critical.setCurrentValue(prefs.getInt(getString(R.string.pref_critical_alert), 10));
        final Activity activity = getActivity();

        final Preference pref = getPreferenceScreen().findPreference(getString(R.string.pref_version));
        if (pref != null) {
            try {
                PackageInfo info = activity.getPackageManager().getPackageInfo(
                        activity.getPackageName(), 0);
                // Shows the package's versionName, with its versionCode in parentheses.
                pref.setTitle("Version " + info.versionName + " (" + info.versionCode + ")");
            } catch (Exception e) {
                // Ignore
            }
        }
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        if (preference.getKey().equals(getString(R.string.pref_device_name))) {
            if ("".equals(String.valueOf(newValue))) {
                return false; // prevent empty device name
            } else {
                // Show the new device name as the title
                preference.setTitle(String.valueOf(newValue));
                changed = true;
                return true; // value of preference updated
            }
        } else if (low == preference || critical == preference) {
            changed=true;
            return true;
        }
        // Rejects changes from any other preference that uses this listener.
        return false; // do not update the preference
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {

        // Returns false so the click is not consumed.
        return false;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Triggers one update for the whole fragment lifetime, however many changes were accepted.
        if (changed)
            LinkService.startActionUpdate(getActivity());
    }
}
