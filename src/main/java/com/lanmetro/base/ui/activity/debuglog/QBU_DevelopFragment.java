/*
 * Shows one switch bound to the debug log flag. The switch starts at DebugLog.getEnable(), and
 * each toggle writes the new state through DebugLog.setEnable() with the application context.
 */
package com.lanmetro.base.ui.activity.debuglog;

import android.support.v7.widget.SwitchCompat;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.zendavel.qfile.R;
import com.lanmetro.base.ui.activity.fragment.QBU_BaseFragment;
import com.lanmetro.debugtools.DebugLog;

/**
 * Developer page: switches the debug log on or off.
 */
public class QBU_DevelopFragment extends QBU_BaseFragment {

    @Override
    protected int getIdFragmentContentLayout() {
        return R.layout.qbu_ui_develop_fragment;
    }

    @Override
    protected boolean init(ViewGroup rootView) {
        SwitchCompat debugSwitch = (SwitchCompat) rootView.findViewById(R.id.qbu_ui_develop_debug_switch);
        // The initial state is set before the listener is attached, so it is not written back to
        // the flag.
        debugSwitch.setChecked(DebugLog.getEnable());
        debugSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                DebugLog.setEnable(getActivity().getApplicationContext(), isChecked);
            }
        });
        return true;
    }

    @Override
    public String getActionBarTitleString() {
        return getString(R.string.qbu_ui_develop_title);
    }
}
