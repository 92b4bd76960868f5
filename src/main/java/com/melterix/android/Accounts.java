/*
 * Screen that lists linked accounts and lets the user add or remove them. onCreate wires the
 * toolbar and a floating button that starts account setup through LinkService. It also sets up a
 * RecyclerView backed by an initially empty AccountAdapter and a left-swipe helper. It then
 * observes the account list from ChargeStatusAccountViewModel, and each emitted list replaces the
 * adapter's data and toggles the empty-state text. A left swipe asks LinkService to flush the
 * swiped account, but the row is not removed here, so the visible list changes only when the
 * observed data does.
 */
package com.melterix.android;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class Accounts extends BaseDisplayActivity implements RecyclerItemTouchHelper.RecyclerItemTouchHelperListener {
    private ChargeStatusAccountViewModel viewModel;

    private AccountAdapter mAdapter;
    private RecyclerView list;
    private RecyclerView.LayoutManager mLayoutManager;
    private TextView no_connection;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accounts);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        no_connection = findViewById(R.id.no_connection);

        FloatingActionButton fab = findViewById(R.id.fab);

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                initiateAccountLink();
            }
        });

        list = findViewById(R.id.list);

        // Starts with an empty list so the RecyclerView already has an adapter before the first
        // emission from the ViewModel arrives.
        mAdapter = new AccountAdapter(new ArrayList<ChargeStatusAccount>());
        mLayoutManager = new LinearLayoutManager(this);

        list.setLayoutManager(mLayoutManager);
        list.setItemAnimator(new DefaultItemAnimator());
        list.setAdapter(mAdapter);
        // adding item touch helper
        // only ItemTouchHelper.LEFT added to detect Right to Left swipe
        RecyclerItemTouchHelper itemTouchHelperCallback = new RecyclerItemTouchHelper(0, ItemTouchHelper.LEFT, this);
        new ItemTouchHelper(itemTouchHelperCallback).attachToRecyclerView(list);

        // ViewModelProviders scopes the ViewModel to this activity so it survives configuration
        // changes, and observe(this, …) delivers updates only while the activity is started and
        // drops the observer when it is destroyed.
        viewModel = ViewModelProviders.of(this).get(ChargeStatusAccountViewModel.class);
        viewModel.getAccountList().observe(this, new Observer<List<ChargeStatusAccount>>() {
            @Override
            public void onChanged(@Nullable List<ChargeStatusAccount> accounts) {
                mAdapter.setAccounts(accounts);
                // The no_connection view doubles as the empty-state message: it is shown for zero
                // accounts and hidden otherwise.
                if( accounts.isEmpty() ) {
                    no_connection.setVisibility(View.VISIBLE);
                } else {
                    no_connection.setVisibility(View.GONE);
                }
            }
        });
    }

    void initiateAccountLink() {
        LinkService.startActionSetup(this);
    }

    @Override
    protected void processNotification(Intent intent) {
        if(App.ACTION_UPDATE_ACCOUNT_LIST.equals(intent.getAction())) {
        }
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction, int position) {
        // The position is taken from the holder rather than the position argument, and
        // AccountAdapter.get returns null when it is out of range, so a swipe on a stale row
        // starts nothing.
        if (viewHolder instanceof AccountAdapter.AccountViewHolder) {
            ChargeStatusAccount account = mAdapter.get(viewHolder.getAdapterPosition());
            if(account != null) {
                LinkService.startActionFlushAccount(this, account);
            }
        }
    }
}
