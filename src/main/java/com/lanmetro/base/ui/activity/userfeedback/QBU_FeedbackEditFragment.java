/*
 * Collects a feedback or support request and hands it to an email app. init fills the type
 * spinner, builds the detail text once and shows it, and wires Send to sendFeedback. sendFeedback
 * checks the description, builds the subject and body from the form and the stored detail text,
 * and starts a chooser of mail apps. Which component starts the chooser decides where its result
 * arrives, and only a result reaching this fragment pops it off the back stack. Each setter takes
 * effect only if called before the method that reads it runs.
 */
package com.lanmetro.base.ui.activity.userfeedback;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zendavel.qfile.R;
import com.lanmetro.base.ui.activity.fragment.QBU_BaseFragment;
import com.lanmetro.debugtools.DebugLog;

/**
 * Feedback and support form. The user picks the type, writes a subject and a description; Send
 * opens the mail app with them and the app, device and server details (from the hosting
 * QBU_INASDetailInfo activity). Opened from a help page (setIsFromHelpFeedback(true)) the form
 * returns to that page when the mail app comes back; otherwise the hosting activity gets the
 * result.
 */
public class QBU_FeedbackEditFragment extends QBU_BaseFragment {
    /**
     * Request code for the mail chooser; onActivityResult matches on it.
     */
    private static final int REQUEST_SEND_MAIL = 1;

    /**
     * Read only by init to pick the spinner row, so changing it after init has no effect; the
     * default preselects the feedback type.
     */
    private boolean mIsGoToFeedback = true;
    /**
     * Read in sendFeedback to choose whether the fragment or its activity starts the chooser.
     */
    private boolean mIsFromHelpFeedback = false;
    private Spinner mTypeSpinner = null;
    private EditText mSubjectEdit = null;
    private EditText mContentEdit = null;
    /**
     * Built once in init and reused as the tail of every mail body, so the mail carries the same
     * text the form shows.
     */
    private String mDetailInfo = "";

    /**
     * true preselects the feedback type, false the technical support type.
     */
    public void setIsGoToFeedback(boolean goToFeedback) {
        mIsGoToFeedback = goToFeedback;
    }

    public void setIsFromHelpFeedback(boolean fromHelpFeedback) {
        mIsFromHelpFeedback = fromHelpFeedback;
    }

    @Override
    protected int getIdFragmentContentLayout() {
        return R.layout.qbu_ui_feedback_edit;
    }

    @Override
    protected boolean init(ViewGroup rootView) {
        mTypeSpinner = (Spinner) rootView.findViewById(R.id.qbu_ui_feedback_type);
        mSubjectEdit = (EditText) rootView.findViewById(R.id.qbu_ui_feedback_subject);
        mContentEdit = (EditText) rootView.findViewById(R.id.qbu_ui_feedback_content);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item,
                new String[]{getString(R.string.qbu_ui_feedback_type_feedback), getString(R.string.qbu_ui_feedback_type_support)});
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mTypeSpinner.setAdapter(adapter);
        // Index 0 and 1 follow the order of the two strings given to the adapter above.
        mTypeSpinner.setSelection(mIsGoToFeedback ? 0 : 1);

        mDetailInfo = buildDetailInfo();
        ((TextView) rootView.findViewById(R.id.qbu_ui_feedback_info)).setText(mDetailInfo);

        Button sendButton = (Button) rootView.findViewById(R.id.qbu_ui_feedback_send);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendFeedback();
            }
        });
        return true;
    }

    private String buildDetailInfo() {
        String appVersion = "";
        try {
            Activity activity = getActivity();
            // versionName of this app's own package; on NameNotFoundException the version stays
            // empty and the error is only logged.
            appVersion = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            DebugLog.log(e);
        }
        String model = "", firmware = "", station = "", stationVersion = "";
        // A host that doesn't implement QBU_INASDetailInfo leaves all four server values empty in
        // the text.
        if (getActivity() instanceof QBU_INASDetailInfo) {
            QBU_INASDetailInfo info = (QBU_INASDetailInfo) getActivity();
            model = info.getNASModel();
            firmware = info.getFirmwareVersion();
            station = info.getStationName();
            stationVersion = info.getStationVersion();
        }
        // The seven arguments fill the format string in this order: app version, maker and model,
        // Android release, then the four server values.
        return getString(R.string.qbu_ui_feedback_info, appVersion, Build.MANUFACTURER + " " + Build.MODEL, Build.VERSION.RELEASE,
                model, firmware, station, stationVersion);
    }

    private void sendFeedback() {
        String content = mContentEdit.getText().toString().trim();
        // The description is trimmed first, so one made only of spaces also counts as empty: the
        // toast shows and no mail app is opened.
        if (content.isEmpty()) {
            Toast.makeText(getActivity(), R.string.qbu_ui_feedback_content_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        // Bracketed selected type then trimmed subject, e.g. "Feedback" and " Crash " give
        // "[Feedback] Crash"; an empty subject leaves "[Feedback] ".
        String subject = "[" + mTypeSpinner.getSelectedItem() + "] " + mSubjectEdit.getText().toString().trim();
        // SENDTO with a mailto URI limits the chooser to apps that handle mailto links.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        // The description, a blank line, then the detail text shown in the form.
        intent.putExtra(Intent.EXTRA_TEXT, content + "\n\n" + mDetailInfo);
        Intent chooser = Intent.createChooser(intent, getString(R.string.qbu_ui_feedback_send));
        // Started from the fragment, the result comes back to this fragment's onActivityResult;
        // started from the activity, it goes to the activity's onActivityResult instead.
        if (mIsFromHelpFeedback) {
            startActivityForResult(chooser, REQUEST_SEND_MAIL);
        } else {
            getActivity().startActivityForResult(chooser, REQUEST_SEND_MAIL);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code closes the form, whether the mail was sent or cancelled; the null check
        // covers a fragment no longer attached.
        if (requestCode == REQUEST_SEND_MAIL && getFragmentManager() != null) {
            getFragmentManager().popBackStack();
        }
    }
}
