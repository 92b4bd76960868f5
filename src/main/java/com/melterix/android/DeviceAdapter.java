/*
 * Feeds a RecyclerView with one card per charge-status device. Each bind fills the card from the
 * device record: a plug or battery icon, a 0–100 meter, an account label and a platform text got
 * through the LookupHelper, and a relative time since the last update. The list is held by
 * reference and swapped whole by setDevices, which redraws every row. get gives position lookups
 * that return null instead of throwing.
 */
package com.melterix.android;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.joanzapata.iconify.widget.IconTextView;

import java.util.Date;
import java.util.List;

public class DeviceAdapter extends RecyclerView.Adapter<DeviceAdapter.DeviceViewHolder> {

    /**
     * Looks up the card's child views once per inflated row, so binding a recycled row does not
     * repeat findViewById calls.
     */
    public static class DeviceViewHolder extends RecyclerView.ViewHolder {
        public CardView cv;
        public TextView mTitle;
        public IconTextView mState;
        public TextView mAccount;
        public ProgressBar mMeter;
        public TextView mPlatformInfo;
        public TextView mUpdateInfo;
        public String accountFormat;

        public DeviceViewHolder(View view) {
            super(view);

            cv = view.findViewById(R.id.cardview);
            mTitle = view.findViewById(R.id.device_name);
            mState = view.findViewById(R.id.device_state);
            mAccount = view.findViewById(R.id.account_name);
            mMeter = view.findViewById(R.id.meter);
            mPlatformInfo = view.findViewById(R.id.platform_info);
            mUpdateInfo = view.findViewById(R.id.update_info);
            // The account label format is read once per holder. onBindViewHolder fills it with the
            // looked-up account name through String.format.
            accountFormat = cv.getContext().getString(R.string.label_account);
        }
    }

    private List<ChargeStatusDevice> deviceList;
    private LookupHelper helper;

    public DeviceAdapter(List<ChargeStatusDevice> deviceList, LookupHelper helper) {
        this.deviceList = deviceList;
        this.helper = helper;
    }

    @Override
    public DeviceViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new DeviceViewHolder(LayoutInflater
                .from(viewGroup.getContext())
                .inflate(R.layout.device_view, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(DeviceViewHolder holder, int position) {
        ChargeStatusDevice device = deviceList.get(position);

        holder.mTitle.setText(device.getName());

        String state;
        // Charging wins over level. The thresholds are strict, so a level of exactly 0.90 shows
        // three-quarters and exactly 0.10 shows empty. A level of 0.75 also picks three-quarters.
        if (device.charging) {
            state = "{fa-plug}";
        } else if (device.level > 0.90) {
            state = "{fa-battery-full}";
        } else if (device.level > 0.70) {
            state = "{fa-battery-three-quarters}";
        } else if (device.level > 0.40) {
            state = "{fa-battery-half}";
        } else if (device.level > 0.10) {
            state = "{fa-battery-quarter}";
        } else {
            state = "{fa-battery-empty}";
        }

        holder.mState.setText(state);
        holder.mMeter.setMax(100);
        // Level is treated as a fraction and truncated to a whole percent against the max of 100,
        // so 0.756 becomes 75.
        holder.mMeter.setProgress((int) (100.0 * device.level));
        holder.mAccount.setText(String.format(holder.accountFormat, helper.getAccountName(device.accountId)));
        holder.mPlatformInfo.setText(helper.getDeviceHost(device));

        // Falls back from the update time to the creation time, and to now if neither is set.
        Date updated = device.getUpdated() != null ? device.getUpdated() : device.getCreated();
        long time = updated != null ? updated.getTime() : System.currentTimeMillis();
        if (time > System.currentTimeMillis()) {
            // time cannot be in the future
            time = System.currentTimeMillis();
        }
        // Resolution is to the minute. Anything older than a week is shown as a date and time
        // instead of a relative phrase.
        CharSequence relativeTime = DateUtils.getRelativeDateTimeString(holder.cv.getContext(), time,
                DateUtils.MINUTE_IN_MILLIS, DateUtils.WEEK_IN_MILLIS, 0);
        holder.mUpdateInfo.setText(relativeTime);
    }

    @Override
    public int getItemCount() {
        return deviceList.size();
    }

    /**
     * notifyDataSetChanged redraws all rows rather than animating single changes.
     */
    public void setDevices(List<ChargeStatusDevice> listOfDevices) {
        deviceList = listOfDevices;
        notifyDataSetChanged();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * Bounds-checked, so a position such as -1 or size() gives null.
     */
    public ChargeStatusDevice get(int position) {
        if (0 <= position && position < deviceList.size()) {
            return deviceList.get(position);
        }
        return null;
    }
}
