/*
 * Feeds a RecyclerView with one card per ChargeStatusAccount, showing its name and, when its
 * activation time is still null, an activation button. Each holder gets its click listener once.
 * The row's remote value travels in the button's tag, which is set during binding, and a click
 * passes that value to LinkService.startActionConfirm. The adapter keeps the caller's list
 * reference rather than copying it, so setAccounts is the way to swap data and refresh every row.
 */
package com.melterix.android;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.util.List;

public class AccountAdapter extends RecyclerView.Adapter<AccountAdapter.AccountViewHolder> {
    public static class AccountViewHolder extends RecyclerView.ViewHolder {
        public CardView cv;
        public TextView mTitle;
        public Button activationButton;

        public AccountViewHolder(View itemView) {
            super(itemView);
            cv = itemView.findViewById(R.id.cardview);
            mTitle = itemView
                    .findViewById(R.id.account_name);
            activationButton = itemView
                    .findViewById(R.id.activate_account);
            // The listener is attached once per holder and reused when rows are recycled, so it
            // reads the account's remote value from the tag written in onBindViewHolder instead of
            // capturing a particular row.
            activationButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LinkService.startActionConfirm(v.getContext(), String.valueOf(v.getTag()));
                }
            });
        }
    }
    private List<ChargeStatusAccount> accountList;

    public AccountAdapter(List<ChargeStatusAccount> list) {
        accountList = list;
    }

    @Override
    public AccountViewHolder onCreateViewHolder(ViewGroup parent,
                                                   int viewType) {
        return new AccountViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.account_view, parent, false));
    }

    @Override
    public void onBindViewHolder(AccountViewHolder holder, int position) {
        ChargeStatusAccount item = accountList.get(position);
        holder.mTitle.setText(item.getName());
        // A null activation time means the account still needs confirming. Visibility is set in
        // both branches, so a recycled holder never keeps a visible button from a row it showed
        // before.
        if( item.getActivated() == null ) {
            holder.activationButton.setVisibility(View.VISIBLE);
            holder.activationButton.setTag(item.getRemote());
        } else {
            holder.activationButton.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return accountList.size();
    }

    public void setAccounts(List<ChargeStatusAccount> accounts) {
        // Replaces the reference instead of merging, then redraws every row, because no per-item
        // change information is available.
        accountList = accounts;
        notifyDataSetChanged();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * Bounds-checked lookup that returns null for any position outside the list, such as -1
     * (RecyclerView.NO_POSITION) from a holder that is no longer bound, so callers must check for
     * null.
     */
    public ChargeStatusAccount get(int adapterPosition) {
        if( adapterPosition >= 0 && adapterPosition < accountList.size()) {
            return accountList.get(adapterPosition);
        }
        return null;
    }
}
