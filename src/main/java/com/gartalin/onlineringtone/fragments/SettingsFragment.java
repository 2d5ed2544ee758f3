/*
 * Builds its whole view in code as one full-width switch that shows and stores whether push
 * notifications are on. The value is read and written through BaseActivity's preference helpers.
 */
package com.gartalin.onlineringtone.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.gartalin.onlineringtone.BaseActivity;
import com.gartalin.onlineringtone.R;

/**
 * The push-notification switch, kept in the "push" preference.
 */
public class SettingsFragment extends Fragment {

    public static SettingsFragment newInstance() {
        return new SettingsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final BaseActivity activity = (BaseActivity) getActivity();
        SwitchCompat push = new SwitchCompat(activity);
        push.setText(R.string.push_notification);
        push.setPadding(32, 32, 32, 32);
        push.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The checked state is set before the listener is attached, so restoring it here does not
        // write the preference back.
        push.setChecked(activity.getDataFromPreference());
        push.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                // Every toggle is written at once; there is no separate save step.
                activity.putDataInPreference(isChecked);
            }
        });
        return push;
    }
}
