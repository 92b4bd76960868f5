/*
 * Hands the device table's observable list to screens. The LiveData is created once in the
 * constructor, so every observer of one ViewModel shares a single query, newest devices first.
 */
package com.melterix.android;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;

import java.util.List;

/**
 * Holds the device list of App's database across configuration changes.
 */
public class ChargeStatusDeviceViewModel extends AndroidViewModel {
    private final LiveData<List<ChargeStatusDevice>> deviceList;

    public ChargeStatusDeviceViewModel(Application application) {
        super(application);
        deviceList = ((App) application).getDb().deviceDao().getAll();
    }

    public LiveData<List<ChargeStatusDevice>> getDeviceList() {
        return deviceList;
    }
}
