/*
 * Hands the account table's observable list to screens. The LiveData is created once in the
 * constructor, so every observer of one ViewModel shares a single query, which reruns whenever the
 * table changes.
 */
package com.melterix.android;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;

import java.util.List;

/**
 * Holds the account list of App's database across configuration changes.
 */
public class ChargeStatusAccountViewModel extends AndroidViewModel {
    private final LiveData<List<ChargeStatusAccount>> accountList;

    public ChargeStatusAccountViewModel(Application application) {
        super(application);
        accountList = ((App) application).getDb().accountDao().getAll();
    }

    public LiveData<List<ChargeStatusAccount>> getAccountList() {
        return accountList;
    }
}
