/*
 * init fills the info text and binds two check boxes through bindChoice, each to its own
 * preferences file and key. The crash report box uses this class's file and defaults to on. The
 * cloud box uses QCL_PrivacyUtil's file and key and defaults to off. Each box shows the stored
 * value and writes every change back at once. An unsupported choice hides its box and leaves its
 * stored value as it was.
 */
package com.lanmetro.base.ui.activity.startupwizard.privacy;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.zendavel.qfile.R;
import com.lanmetro.base.ui.activity.fragment.QBU_BaseFragment;
import com.lanmetro.common.library.startupwizard.QCL_PrivacyUtil;

/**
 * Privacy page of the startup wizard: the privacy text (getInfoString(), or the default text when
 * null) and, where the subclass supports them, the crash report choice, kept in the shared
 * preferences PREFERENCE_NAME, and the cloud service choice, the consent that
 * QCL_PrivacyUtil.isAnalyticsAgreed answers (off until given).
 */
public class QBU_PrivacyFragment extends QBU_BaseFragment {
    public static final String PREFERENCE_NAME = "QBU_PRIVACY";
    public static final String KEY_CRASH_REPORT = "crash_report";

    protected String getInfoString() {
        return null;
    }

    public boolean supportCrashReport() {
        return true;
    }

    public boolean supportMyQNAPcloud() {
        return true;
    }

    @Override
    protected int getIdFragmentContentLayout() {
        return R.layout.qbu_ui_privacy_fragment;
    }

    @Override
    protected boolean init(ViewGroup rootView) {
        final SharedPreferences preferences = getActivity().getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        String info = getInfoString();
        ((TextView) rootView.findViewById(R.id.qbu_ui_privacy_info)).setText(info != null ? info : getString(R.string.qbu_ui_privacy_info));
        // The default of true applies only while crash_report has never been stored.
        bindChoice((CheckBox) rootView.findViewById(R.id.qbu_ui_privacy_crash), supportCrashReport(), preferences, KEY_CRASH_REPORT, true);
        bindChoice((CheckBox) rootView.findViewById(R.id.qbu_ui_privacy_cloud), supportMyQNAPcloud(),
                getActivity().getSharedPreferences(QCL_PrivacyUtil.PREFERENCE_NAME, Context.MODE_PRIVATE), QCL_PrivacyUtil.KEY_ANALYTICS_AGREED, false);
        return true;
    }

    private void bindChoice(CheckBox checkBox, boolean supported, final SharedPreferences preferences, final String key,
                            boolean defaultValue) {
        if (!supported) {
            checkBox.setVisibility(View.GONE);
            return;
        }
        // The stored value is set before the listener is attached, so loading it writes nothing
        // back.
        checkBox.setChecked(preferences.getBoolean(key, defaultValue));
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each toggle overwrites the key. apply() saves asynchronously.
                preferences.edit().putBoolean(key, isChecked).apply();
            }
        });
    }

    @Override
    public String getActionBarTitleString() {
        // getString needs the fragment attached. QBU_BaseFragment calls this only from onResume
        // and onHiddenChanged.
        return getString(R.string.qbu_ui_privacy_title);
    }
}
