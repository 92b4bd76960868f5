package com.melterix.android;

import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import com.google.firebase.FirebaseApp;

/**
 * App, with the one host step that Robolectric 4.18.1 lacks: Android creates the manifest's
 * providers (here Firebase's init provider) after attaching the Application and before its
 * onCreate.
 */
public class TestApp extends App {
    @Override
    public void onCreate() {
        // Firebase keeps its apps in static state, which outlives Robolectric's application.
        FirebaseApp.clearInstancesForTest();
        try {
            for (ProviderInfo info : getPackageManager().getPackageInfo(getPackageName(),
                    PackageManager.GET_PROVIDERS).providers) {
                ((ContentProvider) Class.forName(info.name).newInstance()).attachInfo(this, info);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
