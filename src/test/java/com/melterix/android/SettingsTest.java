package com.melterix.android;

import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.SeekBar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends AppTestCase {

    @Test
    public void refusesAnEmptyNameAndSendsTheChangesOnLeaving() throws Exception {
        ActivityController<Settings> controller = Robolectric.buildActivity(Settings.class).setup();
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) controller.get()
                .getSupportFragmentManager().getFragments().get(0);
        Preference name = fragment.findPreference(app.getString(R.string.pref_device_name));
        assertEquals(app.getString(R.string.default_device_name), name.getTitle());
        assertTrue(fragment.findPreference(app.getString(R.string.pref_version)).getTitle().toString()
                .startsWith("Version 1.0"));

        assertFalse(name.callChangeListener(""));
        controller.pause().stop().destroy();
        assertNull(shadowOf(app).getNextStartedService());

        controller = Robolectric.buildActivity(Settings.class).setup();
        fragment = (PreferenceFragmentCompat) controller.get().getSupportFragmentManager().getFragments().get(0);
        name = fragment.findPreference(app.getString(R.string.pref_device_name));
        assertTrue(name.callChangeListener("Kitchen tablet"));
        assertEquals("Kitchen tablet", name.getTitle());
        controller.pause().stop().destroy();
        assertEquals("LinkService.UPDATE", shadowOf(app).getNextStartedService().getAction());
    }

    @Test
    public void cancelBringsTheSliderBack() throws Exception {
        String key = app.getString(R.string.pref_low_alert);
        ActivityController<Settings> controller = Robolectric.buildActivity(Settings.class).setup();
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) controller.get()
                .getSupportFragmentManager().getFragments().get(0);
        SeekbarPreference low = (SeekbarPreference) fragment.findPreference(key);
        RecyclerView list = fragment.getListView();
        idle();
        SeekBar slider = list.findViewWithTag(key).findViewById(R.id.value);
        View cancel = ((View) slider.getParent()).findViewById(R.id.cancel_changes);
        assertEquals(25, slider.getProgress());

        slider.setProgress(40);
        low.onStopTrackingTouch(slider); // the user lets go of the slider
        assertEquals(40, prefs.getInt(key, 0));
        assertEquals(View.VISIBLE, cancel.getVisibility());
        slider.setProgress(25); // and back to where it began
        low.onStopTrackingTouch(slider);
        assertEquals(25, prefs.getInt(key, 0));
        slider.setProgress(40);
        low.onStopTrackingTouch(slider);

        cancel.performClick();
        assertEquals(25, slider.getProgress());
        assertEquals(25, prefs.getInt(key, 0));
        assertEquals(View.GONE, cancel.getVisibility());
        controller.pause().stop().destroy();
        assertEquals("LinkService.UPDATE", shadowOf(app).getNextStartedService().getAction());
    }
}
