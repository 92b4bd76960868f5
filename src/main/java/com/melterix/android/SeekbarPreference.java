/*
 * A preference made of a seek bar and a cancel button, laid out from slider_pref. Binding shows
 * the stored int under the key, falling back to currentValue. Releasing the slider on a new value
 * asks the change listener, persists the value and reveals the cancel button. The button restores
 * initialValue, the baseline that setCurrentValue captures, so setCurrentValue should run before
 * binding.
 */
package com.melterix.android;

import android.content.Context;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceViewHolder;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.Toast;

public class SeekbarPreference extends Preference  implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {
    private SeekBar value;
    private Button cancelChanges;
    /**
     * currentValue is the last value persisted here; initialValue is the value cancel returns to.
     */
    private int currentValue, initialValue;

    public SeekbarPreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SeekbarPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setLayoutResource(R.layout.slider_pref);
    }

    /**
     * Sets both values, so any earlier change can no longer be undone past this baseline.
     */
    public void setCurrentValue(int current) {
        currentValue = current;
        initialValue = current;
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder view) {
        super.onBindViewHolder(view);
        value = (SeekBar) view.findViewById(R.id.value);
        // A stored value takes priority; currentValue only supplies the default when the key is
        // absent.
        value.setProgress(getPreferenceManager().getSharedPreferences().getInt(getKey(), currentValue));
        value.setOnSeekBarChangeListener(this);
        // Both views are tagged with the key so the handlers below act only on views bound to this
        // preference.
        value.setTag(getKey());
        cancelChanges = (Button) view.findViewById(R.id.cancel_changes);
        cancelChanges.setOnClickListener(this);
        cancelChanges.setTag(getKey());
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only drags by the user show the percentage toast; the setProgress call in onClick passes
        // fromUser false and shows none.
        if (fromUser)
            Toast.makeText(seekBar.getContext(), String.valueOf(progress) + "%", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Persists only when the value differs from currentValue and the change listener accepts
        // it. The cancel button then becomes visible.
        if (getKey().equals(seekBar.getTag()) && seekBar.getProgress() != currentValue)
            if (callChangeListener(seekBar.getProgress())) {
                currentValue = seekBar.getProgress();
                persistInt(currentValue);
                cancelChanges.setVisibility(View.VISIBLE);
            }
    }

    @Override
    public void onClick(View view) {
        // Lets the change listener veto the revert, exactly as it can veto a new value.
        if (getKey().equals(view.getTag()))
            if (callChangeListener(initialValue)) {
                currentValue = initialValue;
                value.setProgress(currentValue);
                persistInt(currentValue);
                // Hides the clicked view, which is the cancel button itself, until the next
                // accepted change.
                view.setVisibility(View.GONE);
            }
    }
}
