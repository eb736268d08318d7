/*
 * Shows the last screen of an auto-upload setup and, once confirmed, turns the staged choices into
 * the live auto-upload settings. init reads staged keys ending in _temp from the app's private
 * SharedPreferences, fills the summary rows and switches, and routes every row click to
 * listItemClickEvent. The subfolder and file-conflict picker dialogs write their choice back into
 * the staged keys. The Done row opens a summary dialog whose OK runs onDoneProcess, which stops
 * the sync service, copies the staged values into permanent keys chosen by mSetupType, rebuilds
 * the album or folder list, restarts the service and finishes the activity. onDestroy resets the
 * staged keys whichever way the screen is left.
 */
package com.zendavel.qfilehd.activity.autouploadasetting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.SwitchCompat;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zendavel.qfile.R;
import com.zendavel.qfilehd.common.CommonResource;
import com.zendavel.qfilehd.common.ServerRuntimeDataManager;
import com.zendavel.qfilehd.common.util.AutoUploadMonitorFolderSelectHelper;
import com.zendavel.qfilehd.common.util.ServerAutoUploadAlbumSelectHelper;
import com.zendavel.qfilehd.qsync.QsyncService;
import com.lanmetro.base.ui.activity.fragment.QBU_BaseFragment;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_ServerController;
import com.lanmetro.common.library.database.data.QCL_DeviceAlbumItem;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.debugtools.DebugLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class AutoUploadConfirmFragment extends QBU_BaseFragment {
    /**
     * Values for mStartFrom; only the confirm button of the date dialog moves it to
     * MODE_START_FROM_SOMEDAY.
     */
    private static final int MODE_START_FROM_NOW = 0;
    private static final int MODE_START_FROM_SOMEDAY = 1;

    /**
     * Setup flavour read from auto_upload_process_type. Flavours 0 and 1 write two separate
     * families of photo keys in onDoneProcess. Flavour 2 uses the file wording for the policy
     * options, hides the original-name and subfolder rows, rebuilds a monitor-folder list and
     * changes the action bar title.
     */
    private int mSetupType = 0;
    private Activity mActivity = null;
    /**
     * Server found through the staged id in init, or null when there is no id or the lookup fails;
     * onDoneProcess changes it and saves it through the server controller.
     */
    private QCL_Server SelServer = null;
    private View mRootView = null;
    /**
     * Opened in init; edit is its editor, and every write in this class goes through edit with an
     * immediate commit.
     */
    private SharedPreferences preferences;
    private SharedPreferences.Editor edit = null;

    /**
     * Index chosen in whichever single-choice dialog is open; the subfolder and conflict dialogs
     * share it, and each resets it to its own stored value when it opens.
     */
    private int userSelectItem = 0;
    /**
     * Flags held as 0 or 1 to mirror the int preferences they come from; onDoneProcess writes back
     * isWifiOnly and hideStatusBar from these fields, while it reads skip-download, charge-only
     * and original-name straight from their switches.
     */
    private int isWifiOnly = 0;
    private int hideStatusBar = 0;
    private int useOrgName = 0;
    private int skipDownloadFolderFile = 1;
    private int chargeOnly = 0;
    private SwitchCompat wifiOnlyBtn = null;
    private SwitchCompat hideStatusbarBtn = null;
    private SwitchCompat useOrgNameBtn = null;
    private SwitchCompat skipDownloadFolderBtn = null;
    private SwitchCompat foregroundServiceBtn = null;
    private SwitchCompat chargeOnlyBtn = null;
    /**
     * Set in init when CommonResource reports rename support for the selected server; it picks the
     * conflict option list used by both the label and the dialog, and the default conflict index.
     */
    private boolean supportRename = false;
    /**
     * Date behind the new-file option. updateCalendar loads it from the staged string, the date
     * dialog opens on it and sets it on confirm, and setUploadPolicySettingByString replaces it
     * with now when it gets no date.
     */
    private Calendar mCalendar = new GregorianCalendar();
    private int mStartFrom = MODE_START_FROM_NOW;
    private AlertDialog startFromSettingsDialog = null;
    /**
     * Date text in yyyy/MM/dd shown under the new-file option; onDoneProcess stores it only when
     * that option is checked and clears it otherwise.
     */
    private String mSpecificDate = "";

    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * creates the fragment. A click on the new-file radio button posts an empty message here, and
     * the date dialog is built when that message is handled rather than inside the click.
     */
    private Handler onClickStartFromSettingsHandler = new Handler() {
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        try {
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(getActivity().LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent because the view is handed to the dialog through setView.
            View childView = inflater.inflate(R.layout.hd_autoupload_starttime_settings, null);

            final DatePicker startFromDatePicker = (DatePicker)childView.findViewById(R.id.StartFromDatePicker);
            // Opens the picker on mCalendar's date; the empty change listener means picker values
            // are read only when confirm is pressed.
            updateDatePicker(startFromDatePicker);

            Button cancelButton = (Button) childView.findViewById(com.zendavel.media.R.id.button_Cancel);
            if (cancelButton != null) {
                cancelButton.setOnClickListener(new Button.OnClickListener() {

                    public void onClick(View arg0) {
                        if (startFromSettingsDialog != null) {
                            startFromSettingsDialog.dismiss();
                        }
                    }

                });
            }
            // The dialog is created and shown only inside this check, so a layout without the
            // confirm button shows no dialog at all.
            Button confirmButton = (Button) childView.findViewById(R.id.button_confirm);
            if (confirmButton != null) {
                confirmButton.setOnClickListener(new Button.OnClickListener() {

                    public void onClick(View arg0) {
                        mStartFrom = MODE_START_FROM_SOMEDAY;
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
                        DebugLog.log("0912 startFromDatePicker.getYear():" + startFromDatePicker.getYear());
                        DebugLog.log("0912  startFromDatePicker.getMonth():" + startFromDatePicker.getMonth());
                        DebugLog.log("0912 startFromDatePicker.getDayOfMonth():" + startFromDatePicker.getDayOfMonth());
                        // The Date constructor takes years since 1900 and a zero-based month, so
                        // picker year Y is passed as Y - 1900. The picker month is also zero-based
                        // and passes unchanged. The result is local midnight of the chosen day.
                        Date date = new Date(startFromDatePicker.getYear() - 1900, startFromDatePicker.getMonth(), startFromDatePicker.getDayOfMonth());
                        mCalendar.setTime(date);
                        // Formatting back to yyyy/MM/dd keeps the layout updateCalendar parses;
                        // policy 0 checks the new-file radio button and shows this date under it.
                        String fanaldate = sdf.format(date);
                        setUploadPolicySettingByString(0, fanaldate);
                        if (startFromSettingsDialog != null) {
                            startFromSettingsDialog.dismiss();
                        }
                    }
                });

                AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                dialog.setTitle(com.zendavel.media.R.string.str_upload_files_added_from);
                startFromSettingsDialog = dialog.create();
                startFromSettingsDialog.setView(childView);
                startFromSettingsDialog.show();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
};

/**
 * Maps a switch id to its toggle method; each of those methods flips the switch from its current
 * checked state.
 */
private CompoundButton.OnCheckedChangeListener switchClickEvent = new CompoundButton.OnCheckedChangeListener() {
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        try {
            switch (buttonView.getId()) {
                case R.id.hide_status_Btn:
                    hideStatusBarSetting();
                    break;
                case R.id.use_oriname_auto_upload_Btn:
                    changeUseOrgNameSetting();
                    break;
                case R.id.wifi_only_Btn:
                    changeWifiOnlySetting();
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
};

/**
 * Fills the screen from preferences inside one try. An exception part-way leaves the later rows
 * unset and unwired. It returns false on every path.
 */
protected boolean init(ViewGroup Root) {
    mRootView = Root;
    mActivity = getActivity();
    try {
        // Preferences come from the hosting activity. Without an activity nothing is read, but the
        // notes text and click wiring after this block still run because they only need mRootView.
        preferences = (mActivity != null) ? mActivity.getSharedPreferences("fujitsunasexplorer_preferences", mActivity.MODE_PRIVATE) : null;
        if (mRootView != null) {
            if (preferences != null) {
                mSetupType = preferences.getInt("auto_upload_process_type", 0);
                // The original-name default is 1, so the switch starts checked when the staged key
                // is missing.
                useOrgName = preferences.getInt("auto_upload_original_name_default_value_temp", 1);
                edit = preferences.edit();
                QBW_ServerController serController = ServerRuntimeDataManager.getServerController();
                if (serController != null) {
                    // The staged server id decides SelServer; an empty or missing id leaves it
                    // null and the destination row keeps its layout text.
                    String nasId = preferences.getString("auto_upload_select_nasid_temp", "");
                    if (nasId != null && !nasId.isEmpty()) {
                        SelServer = serController.getServer(nasId);
                        if (SelServer != null) {
                            TextView destinationNas = (TextView) mRootView.findViewById(R.id.destination_nas_select);
                            if (destinationNas != null) {
                                destinationNas.setText(SelServer.getName());
                            }
                        }
                    }
                }
                // Rename support has to be known before the conflict label is chosen further down,
                // because it decides both the option list and the default index.
                if (SelServer != null) {
                    if (CommonResource.supportRename(SelServer)) {
                        supportRename = true;
                    }
                }
                String selFolder = preferences.getString("auto_upload_select_folder_temp", "");
                String displayName = preferences.getString("auto_upload_select_display_folder_temp", "");
                // The destination row is filled only when a folder was staged;
                // getDisplayPhotoAutoUploadPath prefers the staged display name over the path.
                if (selFolder != null && !selFolder.isEmpty()) {
                    String displyFolder = getDisplayPhotoAutoUploadPath(selFolder, displayName);
                    TextView targetFoler = (TextView) mRootView.findViewById(R.id.destination_folder_select);
                    if (targetFoler != null) {
                        targetFoler.setText(displyFolder);
                    }
                }
                TextView sourceInfoText = (TextView) mRootView.findViewById(R.id.source_info_text);
                // For flavours other than 2 the source row shows one of three fixed labels for the
                // staged source value. For flavour 2 it lists the selected album names in brackets
                // joined by slashes, so albums A and B give "[A]/[B]", and a null or empty list
                // gives an empty row.
                if (mSetupType != 2) {
                    int sourceSelectSetting = preferences.getInt("auto_upload_select_source_temp", 1);
                    if (sourceInfoText != null) {
                        sourceInfoText.setText(getSelectAlbumString(sourceSelectSetting));
                    }
                } else {
                    String displayUploadAlbumName = "";
                    ArrayList<QCL_DeviceAlbumItem> uploadAlbumList = CommonResource.getSelectUploadAlbumList();
                    if (uploadAlbumList != null) {
                        for (int i = 0; i < uploadAlbumList.size(); i++) {
                            displayUploadAlbumName += "[" + uploadAlbumList.get(i).getAlbumName() + "]";
                            if (i != uploadAlbumList.size() - 1) {
                                displayUploadAlbumName += "/";
                            }
                        }
                    }
                    if (sourceInfoText != null) {
                        sourceInfoText.setText(displayUploadAlbumName);
                    }
                }
                // The staged policy defaults to 2, the resume option. The staged date is parsed
                // into mCalendar first; setUploadPolicySettingByString then resets mCalendar to
                // now if that string is empty.
                int uploadPolicy = preferences.getInt("auto_upload_rule_temp", 2);
                String datStr = preferences.getString("auto_upload_rule_bydate_temp", "");
                updateCalendar(datStr);
                setUploadPolicySettingByString(uploadPolicy, datStr);
                // Every click on the new-file radio button opens the date dialog, even when that
                // option is already checked.
                RadioButton uploadNewFileButton = (RadioButton) mRootView.findViewById(R.id.uploadNewFileButton);
                if (uploadNewFileButton != null) {
                    uploadNewFileButton.setOnClickListener(new RadioButton.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            onClickStartFromSettingsHandler.sendEmptyMessage(0);
                        }

                    });
                }
                // The subfolder default index passes through setSubfolderSettingByString, which
                // also writes it to auto_upload_subfolder_temp when it is within the option list.
                int subfolderSetting = preferences.getInt("auto_upload_subfolder_default_value_temp", 0);
                setSubfolderSettingByString((TextView) mRootView.findViewById(R.id.destination_subfolder_select), subfolderSetting);
                // The default-value key holds the conflict choice one-based, with -1 meaning none
                // was stored. -1 picks index 1 when rename is supported and 0 otherwise; any other
                // value is shifted down, so a stored 2 becomes list index 1.
                int conflictSetting = preferences.getInt("auto_upload_conflict_default_value_temp", -1);
                if (conflictSetting == -1) {
                    conflictSetting = (supportRename) ? 1 : 0;
                } else {
                    conflictSetting -= 1;
                }
                setFileConfictByString((TextView) mRootView.findViewById(R.id.file_conflict_select), conflictSetting);
                wifiOnlyBtn = (SwitchCompat) mRootView.findViewById(R.id.wifi_only_Btn);
                hideStatusbarBtn = (SwitchCompat) mRootView.findViewById(R.id.hide_status_Btn);
                skipDownloadFolderBtn = (SwitchCompat) mRootView.findViewById(R.id.skip_download_folder_Btn);
                chargeOnlyBtn = (SwitchCompat) mRootView.findViewById(R.id.auto_upload_charge_only_Btn);
                foregroundServiceBtn = (SwitchCompat) mRootView.findViewById(R.id.foreground_service_Btn);
                // The app name is formatted into the skip-download label, which is only set when
                // that view exists.
                if (mRootView.findViewById(R.id.skip_download_folder) != null) {
                    ((TextView) mRootView.findViewById(R.id.skip_download_folder)).setText(String.format(getString(com.zendavel.media.R.string.str_skip_download_folder), getString(R.string.appName)));
                }
                // When the key is missing, the wifi-only default comes from CommonResource for
                // this activity.
                isWifiOnly = preferences.getInt("wifi_only_atuo_upload", CommonResource.getWifiOnlyDefaultValue(mActivity));
                if (wifiOnlyBtn != null) {
                    wifiOnlyBtn.setChecked(isWifiOnly == 1);
                }

                hideStatusBar = preferences.getInt("hide_autoupload_statusbar", 0);
                if (hideStatusbarBtn != null) {
                    hideStatusbarBtn.setChecked(hideStatusBar == 1);
                }
                // The background switch shows the state CommonResource reports, not a field of
                // this class; onResume and the dialog cancel buttons refresh it the same way.
                boolean isBackgroundEnable = CommonResource.isAutoUploadBackgroundSettingEnable(AutoUploadConfirmFragment.this.getActivity());
                if (foregroundServiceBtn != null) {
                    foregroundServiceBtn.setChecked(isBackgroundEnable);
                }
                useOrgNameBtn = (SwitchCompat) mRootView.findViewById(R.id.use_oriname_auto_upload_Btn);
                skipDownloadFolderFile = preferences.getInt("skip_downloadfolder", 0);
                if (skipDownloadFolderBtn != null) {
                    skipDownloadFolderBtn.setChecked(skipDownloadFolderFile == 1);
                }

                chargeOnly = preferences.getInt("battery_charge_atuo_upload", 0);
                if (chargeOnlyBtn != null) {
                    chargeOnlyBtn.setChecked(chargeOnly == 1);
                }

                // Flavour 2 hides the original-name and subfolder rows along with their dividers
                // and leaves the original-name switch untouched; other flavours check it from
                // useOrgName.
                if (mSetupType == 2) {
                    if (mRootView.findViewById(R.id.use_oriname_auto_upload_divider) != null)
                        mRootView.findViewById(R.id.use_oriname_auto_upload_divider).setVisibility(View.GONE);
                    if (mRootView.findViewById(R.id.use_oriname_auto_upload) != null)
                        mRootView.findViewById(R.id.use_oriname_auto_upload).setVisibility(View.GONE);
                    if (mRootView.findViewById(R.id.destination_subfolder_info_divider) != null)
                        mRootView.findViewById(R.id.destination_subfolder_info_divider).setVisibility(View.GONE);
                    if (mRootView.findViewById(R.id.destination_subfolder_info) != null)
                        mRootView.findViewById(R.id.destination_subfolder_info).setVisibility(View.GONE);
                } else {
                    useOrgNameBtn.setChecked(useOrgName == 1);
                }
            }

            if (mRootView.findViewById(R.id.Policy_rules_notes) != null)
                ((TextView) mRootView.findViewById(R.id.Policy_rules_notes)).setText(String.format(getString(com.zendavel.media.R.string.str_compares_the_contents_of_the_source_and_dest), getString(com.zendavel.media.R.string.str_compare_destination_and_resume_upload)));

            // Each listed row sends its clicks to listItemClickEvent; ids missing from the layout
            // are skipped.
            int[] listItemId = {R.id.destination_subfolder_info, R.id.upload_all_file_now, R.id.file_conflict_rule, R.id.cancelButton, R.id.doneButton, R.id.use_oriname_auto_upload, R.id.wifi_only_auto_upload, R.id.hide_status_bar, R.id.skip_download_folder_file, R.id.foreground_service_setting,R.id.auto_upload_charge_only_area, };
            for (int i = 0; i < listItemId.length; i++) {
                View clickItemView = mRootView.findViewById(listItemId[i]);
                if (clickItemView != null) {
                    clickItemView.setOnClickListener(this.listItemClickEvent);
                }
            }
        }
    } catch (Exception e) {
        e.printStackTrace();
    }
    return false;
}

@Override
protected void deinit() {

}

@Override
protected void doConfigurationChanged(Configuration configuration) {

}

/**
 * Resets the picker to mCalendar's year, month and day; the month passes straight through because
 * Calendar and DatePicker both count months from zero.
 */
private void updateDatePicker(DatePicker datePicker) {
    if (datePicker != null) {
        datePicker.init(mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DAY_OF_MONTH), new DatePicker.OnDateChangedListener() {
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            }

        });
    }
}

// Parses a "yyyy/MM/dd" string into mCalendar
private void updateCalendar(String str) {
    try {
        if (str != null && !str.isEmpty()) {
            // Fixed offsets expect the zero-padded yyyy/MM/dd layout: characters 0-3 are the year,
            // 5-6 the month and 8 onward the day. A shorter or non-numeric string throws before
            // any field is set, so the exception is caught and mCalendar stays unchanged.
            String yearStr = str.substring(0, 4);
            String monthStr = str.substring(5, 7);
            String dateStr = str.substring(8);
            int year = Integer.valueOf(yearStr);
            int month = Integer.valueOf(monthStr);
            int date = Integer.valueOf(dateStr);
            mCalendar.set(Calendar.YEAR, year);
            // Calendar months are zero-based, so a month field of 05 is stored as 4.
            mCalendar.set(Calendar.MONTH, (month - 1));
            mCalendar.set(Calendar.DAY_OF_MONTH, date);
        }
    } catch (Exception e) {
        e.printStackTrace();
    }
}

/**
 * Labels the three policy radio buttons and checks one. Setting 0 checks the new-file option, 1
 * the all-files option, and any other value the resume option. A null or empty date is replaced by
 * today in yyyy/MM/dd, and mCalendar is reset to now.
 */
private void setUploadPolicySettingByString(int setting, String datStr) {
    try {
        if (datStr == null || datStr.isEmpty()) {
            mCalendar = new GregorianCalendar();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
            String date = sdf.format(mCalendar.getTime());
            datStr = date;
        }
        mSpecificDate = datStr;
        String[] optionArray;
        // Flavour 2 takes the file wording and the others the photo wording. Index 0 labels the
        // new-file option and index 1 the all-files option, so each array needs at least two
        // entries.
        if (mSetupType == 2) {
            optionArray = getResources().getStringArray(R.array.uploadpolicyfile_lists);
        } else {
            optionArray = getResources().getStringArray(R.array.uploadpolicyphoto_lists);
        }
        RadioButton uploadNewFileButton = (RadioButton) mRootView.findViewById(R.id.uploadNewFileButton);
        if (uploadNewFileButton != null) {
            // The label has two lines: the option title above and the chosen date in gray below.
            uploadNewFileButton.setText(Html.fromHtml("<font color='" + Color.BLACK + "'>" + optionArray[0] + "</font><br /><font color='" + Color.GRAY + "'>" + mSpecificDate + "</font>"));
        }
        RadioButton uploadResumeButton = (RadioButton) mRootView.findViewById(R.id.uploadResumeButton);
        if (uploadResumeButton != null) {
            uploadResumeButton.setText(Html.fromHtml("<font color='" + Color.BLACK + "'><br />" + getResources().getString(com.zendavel.media.R.string.str_compare_destination_and_resume_upload) + "</font><br /><font color='" + Color.GRAY + "'>" + String.format(getString(com.zendavel.media.R.string.str_compares_the_contents_of_the_source_and_dest), getString(com.zendavel.media.R.string.str_compare_destination_and_resume_upload)) + "</font>"));
        }
        RadioButton uploadAllFileButton = (RadioButton) mRootView.findViewById(R.id.uploadAllFileButton);
        if (uploadAllFileButton != null) {
            uploadAllFileButton.setText(Html.fromHtml("<font color='" + Color.BLACK + "'>" + optionArray[1] + "</font>"));
        }
        RadioButton selectRB = null;
        if (setting == 0) {
            selectRB = (RadioButton) mRootView.findViewById(R.id.uploadNewFileButton);
        } else if (setting == 1) {
            selectRB = (RadioButton) mRootView.findViewById(R.id.uploadAllFileButton);
        } else {
            selectRB = (RadioButton) mRootView.findViewById(R.id.uploadResumeButton);
        }
        if (selectRB != null) {
            selectRB.setChecked(true);
        }
    } catch (Resources.NotFoundException e) {
        e.printStackTrace();
    }
}

/**
 * Writes the subfolder index to the staged key and shows its label. An index outside the subfolder
 * list is ignored, with nothing written or shown. subfolderByEvent reads the staged key back as
 * its starting choice, and onDoneProcess copies it to the permanent key.
 */
private void setSubfolderSettingByString(TextView targetTV, int setting) {
    String[] optionArray = getResources().getStringArray(R.array.subfolder_lists);
    if (setting >= 0 && setting < optionArray.length) {
        if (edit != null) {
            edit.putInt("auto_upload_subfolder_temp", setting);
            edit.commit();
        }
        if (targetTV != null) {
            targetTV.setText(optionArray[setting]);
        }
    }
}

/**
 * Stores a zero-based index into whichever conflict list supportRename selects, so the valid range
 * depends on that list; out-of-range indexes are ignored with nothing written.
 */
private void setFileConfictByString(TextView targetTV, int setting) {
    String[] optionArray = getResources().getStringArray(R.array.fileconfict_lists);
    if (supportRename) {
        optionArray = getResources().getStringArray(R.array.fileconfict_rename_lists);
    }
    if (setting >= 0 && setting < optionArray.length) {
        if (edit != null) {
            edit.putInt("auto_upload_conflict_temp", setting);
            edit.commit();
        }

        if (targetTV != null) {
            targetTV.setText(optionArray[setting]);
        }
    }
}

/**
 * Flips the original-name switch from its current state and keeps useOrgName in step;
 * onDoneProcess reads the switch itself rather than this field.
 */
private void changeUseOrgNameSetting() {
    boolean uoriNameBtnChecked = !useOrgNameBtn.isChecked();
    useOrgName = (uoriNameBtnChecked) ? 1 : 0;
    useOrgNameBtn.setChecked(useOrgName == 1);
}

/**
 * Flips the wifi-only switch and records 1 or 0 in isWifiOnly, which onDoneProcess saves and the
 * summary dialog uses to pick its wording, then shows the rule-change notice.
 */
private void changeWifiOnlySetting() {
    boolean wifiBtnChecked = !wifiOnlyBtn.isChecked();
    isWifiOnly = (wifiBtnChecked) ? 1 : 0;
    wifiOnlyBtn.setChecked(isWifiOnly == 1);
    showDialogWifiOnlyRuleChange();
}

/**
 * With setCancelable(false) the notice ignores the back key and outside touches; only its confirm
 * button closes it.
 */
private void showDialogWifiOnlyRuleChange() {
    String strMsg = mActivity.getString(com.zendavel.media.R.string.str_wifi_only_rule_change_message);
    AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
    builder.setMessage(strMsg).setCancelable(false).setPositiveButton(com.zendavel.media.R.string.confirm, new DialogInterface.OnClickListener() {
        public void onClick(final DialogInterface dialog, int id) {
            dialog.cancel();
        }
    });
    AlertDialog alert = builder.create();
    alert.show();
}


/**
 * Flips the status bar switch and keeps hideStatusBar, the value onDoneProcess saves, in step with
 * it.
 */
private void hideStatusBarSetting() {
    boolean requestHideStatusBarValue = !hideStatusbarBtn.isChecked();
    hideStatusBar = (requestHideStatusBarValue) ? 1 : 0;
    hideStatusbarBtn.setChecked(hideStatusBar == 1);
}

/**
 * Below API level 23 the background setting is a stored flag: turning it on asks first and writes
 * auto_upload_foreground_service only on confirm, and turning it off writes at once. From API 23
 * on, the message and button follow the state CommonResource reports, and the positive button asks
 * CommonResource for the battery white list. Either cancel button resets the switch from
 * CommonResource.
 */
@SuppressLint("NewApi")
private void foregroundServiceSetting() {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
        // The requested value is the opposite of what the switch shows now.
        boolean requestForegroundValue = !foregroundServiceBtn.isChecked();
        final int foregroundService = (requestForegroundValue) ? 1 : 0;
        String strMsg = String.format(getString(com.zendavel.media.R.string.str_notify_user_enable_auto_upload), getString(com.zendavel.media.R.string.str_background_upload));
        if (foregroundService == 1) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(com.zendavel.media.R.string.str_background_upload);
            builder.setMessage(strMsg).setCancelable(false).setPositiveButton(com.zendavel.media.R.string.confirm, new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, int id) {
                    dialog.cancel();
                    if (edit != null) {
                        edit.putInt("auto_upload_foreground_service", foregroundService);
                        edit.commit();
                    }
                    // The switch is set only after the write, so a cancelled dialog leaves it
                    // showing the previous value.
                    foregroundServiceBtn.setChecked(foregroundService == 1);
                }
            }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                    boolean isBackgroundEnable = CommonResource.isAutoUploadBackgroundSettingEnable(AutoUploadConfirmFragment.this.getActivity());
                    if (foregroundServiceBtn != null) {
                        foregroundServiceBtn.setChecked(isBackgroundEnable);
                    }
                }
            }).show();
        } else {
            if (edit != null) {
                edit.putInt("auto_upload_foreground_service", foregroundService);
                edit.commit();
            }
            foregroundServiceBtn.setChecked(foregroundService == 1);
        }
    } else {
        boolean isBackgroundEnable = CommonResource.isAutoUploadBackgroundSettingEnable(AutoUploadConfirmFragment.this.getActivity());
        // The wording offers to add the app to the white list when the background setting is
        // reported on, and to remove it otherwise; the app name is formatted into the message.
        String strMsg = (isBackgroundEnable) ? String.format(getString(com.zendavel.media.R.string.str_background_upload_add_white_list), getString(R.string.appName)) : String.format(getString(com.zendavel.media.R.string.str_background_upload_remove_white_list), getString(R.string.appName));
        String dialogBtnText = (isBackgroundEnable) ? getString(com.zendavel.media.R.string.str_add_white_list) : getString(com.zendavel.media.R.string.str_remove_white_list);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(com.zendavel.media.R.string.str_background_upload);
        builder.setMessage(strMsg).setCancelable(false).setPositiveButton(dialogBtnText, new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, int id) {
                dialog.cancel();
                try {
                    CommonResource.requestToBatteryWhiteList(getActivity());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                boolean isBackgroundEnable = CommonResource.isAutoUploadBackgroundSettingEnable(AutoUploadConfirmFragment.this.getActivity());
                if (foregroundServiceBtn != null) {
                    foregroundServiceBtn.setChecked(isBackgroundEnable);
                }
            }
        }).show();

    }
}

/**
 * Builds the summary text: a note first for flavour 2, then one of two lines chosen by isWifiOnly,
 * then a reminder when background upload is reported off. OK runs onDoneProcess; cancel closes the
 * dialog and leaves everything staged.
 */
private void showDialogAutoUploadSetupSuccess() {
    String strMsg = "";
    if (mSetupType == 2) {
        strMsg += "\t" + mActivity.getString(com.zendavel.media.R.string.qcl_str_monitor_auto_upload_note) + "\n\n";
    }
    if (isWifiOnly == 1) {
        strMsg += "\t" + mActivity.getString(com.zendavel.media.R.string.str_auto_upload_will_be_active_when_wifi_connect);
    } else {
        strMsg += "\t" + mActivity.getString(com.zendavel.media.R.string.str_auto_upload_is_active_please_note);
    }
    if (!CommonResource.isAutoUploadBackgroundSettingEnable(mActivity)) {
        strMsg += "\n\n\t" + String.format(getString(com.zendavel.media.R.string.str_confirm_autoupload_is_enable), getString(com.zendavel.media.R.string.str_background_upload));
    }
    AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
    builder.setMessage(strMsg).setPositiveButton(com.zendavel.media.R.string.confirm, new DialogInterface.OnClickListener() {
        public void onClick(final DialogInterface dialog, int id) {
            dialog.cancel();
            onDoneProcess();
        }
    });
    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int id) {
            dialog.cancel();
        }
    });
    AlertDialog alert = builder.create();
    alert.show();
}

/**
 * Maps the staged source value to a label. Values 2 and 3 have their own strings; any other value,
 * including the default 1 read in init, gives the whole-library label.
 */
private String getSelectAlbumString(int type) {
    String selectAlbumStr = "";
    switch (type) {
        case 2:
            selectAlbumStr = getResources().getString(com.zendavel.media.R.string.only_camera_roll);
            break;
        case 3:
            selectAlbumStr = getResources().getString(com.zendavel.media.R.string.custom_folder);
            break;
        default:
            selectAlbumStr = getResources().getString(com.zendavel.media.R.string.all_content_in_the_photo_library);
            break;
    }
    return selectAlbumStr;
}

/**
 * Commits the staged setup. The sync service is stopped first, and the same intent starts it again
 * only after the settings and lists are rewritten. Each put is committed on its own, so a failure
 * part-way leaves the earlier keys saved. Nothing happens when edit is null.
 */
private void onDoneProcess() {
    try {
        final QBW_ServerController mServControl = ServerRuntimeDataManager.getServerController();
        if (edit != null) {
            final Intent intent = new Intent(mActivity, QsyncService.class);
            mActivity.stopService(intent);
            edit.putInt("hide_autoupload_statusbar", hideStatusBar).commit();
            edit.putInt("wifi_only_atuo_upload", isWifiOnly).commit();
            RadioButton uploadAllFileButton = (RadioButton) mRootView.findViewById(R.id.uploadAllFileButton);
            RadioButton uploadNewFileButton = (RadioButton) mRootView.findViewById(R.id.uploadNewFileButton);
            // The radio buttons decide the rule. All files gives 1 and clears the date, new files
            // gives 0 and keeps mSpecificDate, and anything else gives 2 and clears the date, so a
            // date is stored only together with rule 0.
            int uploadRule = 2;
            if (uploadAllFileButton != null && uploadAllFileButton.isChecked()) {
                mSpecificDate = "";
                uploadRule = 1;
            } else if (uploadNewFileButton != null && uploadNewFileButton.isChecked()) {
                uploadRule = 0;
            } else {
                mSpecificDate = "";
                uploadRule = 2;
            }

            if (skipDownloadFolderBtn.isChecked()) {
                edit.putInt("skip_downloadfolder", 1).commit();
            } else {
                edit.putInt("skip_downloadfolder", 0).commit();
            }

            if (chargeOnlyBtn.isChecked()) {
                edit.putInt("battery_charge_atuo_upload", 1).commit();
            } else {
                edit.putInt("battery_charge_atuo_upload", 0).commit();
            }

            // Flavour 0 writes photo_ and nas_ keys, flavour 1 the same settings under qgenie_
            // keys, and every other value the monitorfolder_ keys. Each branch deletes resume data
            // with its own id, sets its reset flag to 1, clears its rule-check flag and unpauses
            // before saving the rule and date.
            if (mSetupType == 0) {
                CommonResource.deleteAutoUploadResumeData(getActivity(), 1);
                edit.putInt("reset_photo_auto_upload", 1).commit();
                edit.putInt("photo_auto_upload_rule_check", 0).commit();
                edit.putInt("photo_auto_upload_existing_photos", uploadRule).commit();
                edit.putInt("pause_photo_auto_upload", 0).commit();
                edit.putString("photo_auto_upload_existing_photos_bydate", mSpecificDate).commit();
                // The source value defaults to 0 here, while init uses 1 when it displays the same
                // staged key.
                int sourceSelectSetting = preferences.getInt("auto_upload_select_source_temp", 0);
                edit.putInt("auto_upload_select_folder", sourceSelectSetting).commit();
                if (SelServer != null) {
                    SelServer.setEnableAutoUpload(true);
                }
                String selFolder = preferences.getString("auto_upload_select_folder_temp", "");
                String selFolderName = preferences.getString("auto_upload_select_display_folder_temp", "");
                selFolderName = (selFolderName == null) ? "" : selFolderName;
                selFolder = (selFolder == null) ? "" : selFolder;
                String uploadDisplayFolder = selFolderName;
                // The destination path and display name are stored both on the server object and
                // through updateAutoUploadMonitorPath, whose second argument is 0 in this branch,
                // 1 in the next one and 2 in the monitor-folder branch.
                SelServer.setPhotoAutoUploadAllPath(selFolder, uploadDisplayFolder);
                CommonResource.updateAutoUploadMonitorPath(getActivity(), 0, selFolder, uploadDisplayFolder);
                int subFolderSelectSetting = preferences.getInt("auto_upload_subfolder_temp", 0);
                edit.putInt("nas_autoupload_to_single_folder", subFolderSelectSetting).commit();
                // The staged conflict index is zero-based; adding 1 stores it one-based, so list
                // index 1 is saved as 2.
                int fileConflictSetting = preferences.getInt("auto_upload_conflict_temp", 0);
                fileConflictSetting += 1;
                edit.putInt("upload_conflict_rule_nas", fileConflictSetting).commit();
                if (useOrgNameBtn.isChecked()) {
                    edit.putInt("photo_upload_use_original_filename", 1).commit();
                } else {
                    edit.putInt("photo_upload_use_original_filename", 0).commit();
                }
                // The server is saved through the controller after the enable flag and path are
                // changed on it.
                if (mServControl != null && SelServer != null) {
                    mServControl.updateServer(SelServer.getUniqueID(), SelServer);
                }
                // Rebuilds the album table off the main thread. Every entry under id 11 is
                // removed, then each album marked selected is copied by id, name and bucket id and
                // added back. The service start and activity finish wait until this loop ends.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        ServerAutoUploadAlbumSelectHelper.removeAllAlbum(mActivity, 11);
                        ArrayList<QCL_DeviceAlbumItem> selectAlbumList = CommonResource.getSelectUploadAlbumList();

                        int selectAlbumCount = selectAlbumList.size();
                        for (int i = 0; i < selectAlbumCount; i++) {
                            if (selectAlbumList.get(i).isSelect()) {
                                QCL_DeviceAlbumItem deviceAlbumItem = new QCL_DeviceAlbumItem();
                                deviceAlbumItem.setAlbumId(selectAlbumList.get(i).getAlbumId());
                                deviceAlbumItem.setAlbumName(selectAlbumList.get(i).getAlbumName());
                                deviceAlbumItem.setBucketId(selectAlbumList.get(i).getBucketId());
                                ServerAutoUploadAlbumSelectHelper.addAlbum(selectAlbumList.get(i).getBucketId(), deviceAlbumItem, mActivity, 11);
                            }
                        }
                        mActivity.startService(intent);
                        if (mActivity != null) {
                            mActivity.finish();
                        }
                    }
                }).start();
            } else if (mSetupType == 1) {
                // Same steps as flavour 0, with resume-data id 2, qgenie_ keys, path argument 1
                // and album list id 12.
                CommonResource.deleteAutoUploadResumeData(getActivity(), 2);
                edit.putInt("reset_qgenie_photo_auto_upload", 1).commit();
                edit.putInt("qgenie_photo_auto_upload_rule_check", 0).commit();
                edit.putInt("qgenie_photo_auto_upload_existing_photos", uploadRule).commit();
                edit.putInt("pause_qgenie_photo_auto_upload", 0).commit();
                edit.putString("qgenie_photo_auto_upload_existing_photos_bydate", mSpecificDate).commit();
                int sourceSelectSetting = preferences.getInt("auto_upload_select_source_temp", 0);
                edit.putInt("auto_upload_select_folder_qgenie", sourceSelectSetting).commit();
                if (SelServer != null) {
                    SelServer.setEnableAutoUpload(true);
                }
                String selFolder = preferences.getString("auto_upload_select_folder_temp", "");
                String selFolderName = preferences.getString("auto_upload_select_display_folder_temp", "");
                selFolderName = (selFolderName == null) ? "" : selFolderName;
                selFolder = (selFolder == null) ? "" : selFolder;
                String uploadDisplayFolder = selFolderName;
                SelServer.setPhotoAutoUploadAllPath(selFolder, uploadDisplayFolder);
                CommonResource.updateAutoUploadMonitorPath(getActivity(), 1, selFolder, uploadDisplayFolder);
                int subFolderSelectSetting = preferences.getInt("auto_upload_subfolder_temp", 0);
                edit.putInt("qgenie_autoupload_to_single_folder", subFolderSelectSetting).commit();
                int fileConflictSetting = preferences.getInt("auto_upload_conflict_temp", 0);
                fileConflictSetting += 1;
                edit.putInt("upload_conflict_rule_qgenie", fileConflictSetting).commit();
                if (useOrgNameBtn.isChecked()) {
                    edit.putInt("qgenie_photo_upload_use_original_filename", 1).commit();
                } else {
                    edit.putInt("qgenie_photo_upload_use_original_filename", 0).commit();
                }
                if (mServControl != null && SelServer != null) {
                    mServControl.updateServer(SelServer.getUniqueID(), SelServer);
                }
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        ServerAutoUploadAlbumSelectHelper.removeAllAlbum(mActivity, 12);
                        ArrayList<QCL_DeviceAlbumItem> selectAlbumList = CommonResource.getSelectUploadAlbumList();

                        int selectAlbumCount = selectAlbumList.size();
                        for (int i = 0; i < selectAlbumCount; i++) {
                            if (selectAlbumList.get(i).isSelect()) {
                                QCL_DeviceAlbumItem deviceAlbumItem = new QCL_DeviceAlbumItem();
                                deviceAlbumItem.setAlbumId(selectAlbumList.get(i).getAlbumId());
                                deviceAlbumItem.setAlbumName(selectAlbumList.get(i).getAlbumName());
                                deviceAlbumItem.setBucketId(selectAlbumList.get(i).getBucketId());
                                ServerAutoUploadAlbumSelectHelper.addAlbum(selectAlbumList.get(i).getBucketId(), deviceAlbumItem, mActivity, 12);
                            }
                        }
                        mActivity.startService(intent);
                        if (mActivity != null) {
                            mActivity.finish();
                        }
                    }
                }).start();
            } else {
                CommonResource.deleteAutoUploadResumeData(getActivity(), 3);
                edit.putInt("reset_monitorfolder_auto_upload", 1).commit();
                edit.putInt("monitorfolder_auto_upload_rule_check", 0).commit();
                edit.putInt("monitorfolder_auto_upload_existing_file", uploadRule).commit();
                edit.putInt("pause_monitorfolder_auto_upload", 0).commit();
                edit.putString("monitorfolder_auto_upload_existing_file_bydate", mSpecificDate).commit();
                // The monitor-folder branch marks the server as a monitor-folder server instead of
                // enabling photo auto upload, and it writes no source, subfolder or original-name
                // keys.
                if (SelServer != null) {
                    SelServer.setMonitorFolderServer(true);
                }
                String selFolder = preferences.getString("auto_upload_select_folder_temp", "");
                String selFolderName = preferences.getString("auto_upload_select_display_folder_temp", "");
                selFolderName = (selFolderName == null) ? "" : selFolderName;
                selFolder = (selFolder == null) ? "" : selFolder;
                String uploadDisplayFolder = selFolderName;
                SelServer.setMonitorFolderUploadAllPath(selFolder, uploadDisplayFolder);
                CommonResource.updateAutoUploadMonitorPath(getActivity(), 2, selFolder, uploadDisplayFolder);
                int fileConflictSetting = preferences.getInt("auto_upload_conflict_temp", 0);
                fileConflictSetting += 1;
                edit.putInt("monitorfolder_autoupload_upload_rule", fileConflictSetting).commit();
                if (mServControl != null && SelServer != null) {
                    mServControl.updateServer(SelServer.getUniqueID(), SelServer);

                }

                // The selected folders' names and full paths are copied into a new list on the
                // calling thread. The worker rebuilds the monitor-folder table under id 51 from
                // that copy only. With no selection the service restarts and the activity finishes
                // at once, without touching the table.
                ArrayList<QCL_DeviceAlbumItem> selectAlbumList = CommonResource.getSelectUploadAlbumList();
                if (selectAlbumList != null && selectAlbumList.size() > 0) {
                    final ArrayList<QCL_DeviceAlbumItem> monitorFolderList = new ArrayList<>();
                    for (int i = 0; i < selectAlbumList.size(); i++) {
                        QCL_DeviceAlbumItem folderItem = new QCL_DeviceAlbumItem();
                        folderItem.setAlbumName(selectAlbumList.get(i).getAlbumName());
                        folderItem.setFullPath(selectAlbumList.get(i).getFullPath());
                        monitorFolderList.add(folderItem);
                    }
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            AutoUploadMonitorFolderSelectHelper.removeAllMonitorFolder(mActivity, 51);
                            for (int i = 0; i < monitorFolderList.size(); i++) {
                                QCL_DeviceAlbumItem deviceAlbumItem = new QCL_DeviceAlbumItem();
                                deviceAlbumItem.setAlbumName(monitorFolderList.get(i).getAlbumName());
                                deviceAlbumItem.setFullPath(monitorFolderList.get(i).getFullPath());
                                AutoUploadMonitorFolderSelectHelper.addMonitorFolder(deviceAlbumItem, mActivity, 51);
                            }
                            mActivity.startService(intent);
                            if (mActivity != null) {
                                mActivity.finish();
                            }
                        }
                    }).start();
                } else {
                    mActivity.startService(intent);
                    mActivity.finish();
                }
            }
        }
    } catch (Exception e) {
        e.printStackTrace();
    }
}

/**
 * Puts every staged key back to a fixed value: empty strings for folder, server id and date, 2 for
 * the rule, and -1 for the conflict default. The subfolder key is set to 1 while its default-value
 * key is set to 0. It uses the editor created in init.
 */
private void resetAllTempKey() {
    edit.putString("auto_upload_select_display_folder_temp", "").commit();
    edit.putString("auto_upload_select_folder_temp", "").commit();
    edit.putString("auto_upload_select_nasid_temp", "").commit();
    edit.putInt("auto_upload_select_source_temp", 0).commit();
    edit.putInt("auto_upload_subfolder_temp", 1).commit();
    edit.putInt("auto_upload_conflict_temp", 0).commit();
    edit.putInt("auto_upload_rule_temp", 2).commit();
    edit.putString("auto_upload_rule_bydate_temp", "").commit();

    edit.putInt("auto_upload_subfolder_default_value_temp", 0).commit();
    edit.putInt("auto_upload_original_name_default_value_temp", 1).commit();
    edit.putInt("auto_upload_conflict_default_value_temp", -1).commit();

}

protected int getIdFragmentContentLayout() {
    return R.layout.hd_audoupload_confirm;
}

@SuppressLint("RtlHardcoded")
@Override
protected void doCreateOptionsMenu(Menu menu, MenuInflater inflater) {
}

@Override
protected boolean doOptionsItemSelected(MenuItem item) {
    return false;
}

private void changeUploadAllPhotoNow() {
}

/**
 * Return true if you should display optionmenu in this fragment.
 *
 * @return false for default
 */
@Override
protected boolean hasFragmentOptionsMenu() {
    return false;
}

@Override
protected void doPrepareOptionsMenu(Menu menu) {

}

/**
 * Return custom title on the actionbar.
 */
@Override
public String getActionBarTitleString() {
    // Flavour 2 gets the file auto-upload title; every other flavour gets the photo and video
    // title.
    if (mSetupType == 2) {
        return getString(com.zendavel.media.R.string.str_file_auto_upload_setting);
    } else {
        return getString(com.zendavel.media.R.string.photo_and_video_auto_upload);
    }
}

/**
 * Return custom subtitle on the actionbar.
 *
 * @return null for default application subtitle.
 */
@Override
public String getActionBarSubtitleString() {
    return null;
}

/**
 * Callback function for process BackPressed event. Use this function to process specific event on your fragment.
 *
 * @return true if the fragment has resolved the event, false otherwise.
 */
@Override
public boolean processBackPressed() {
    return false;
}

/**
 * Every resume re-reads the background state from CommonResource, so the switch reflects any
 * change made while the fragment was paused.
 */
@Override
public void onResume() {
    super.onResume();

    boolean isBackgroundEnable = CommonResource.isAutoUploadBackgroundSettingEnable(AutoUploadConfirmFragment.this.getActivity());
    if (foregroundServiceBtn != null) {
        foregroundServiceBtn.setChecked(isBackgroundEnable);
    }
}

/**
 * The staged keys are reset on every destroy, whether the screen ended through Done, Cancel or
 * otherwise.
 */
@Override
public void onDestroy() {
    super.onDestroy();
    resetAllTempKey();
}

/**
 * Routes row clicks. The subfolder and conflict rows open their pickers, toggle rows flip their
 * switch, Cancel finishes the activity without writing any permanent key, and Done opens the
 * summary dialog that leads to onDoneProcess.
 */
private View.OnClickListener listItemClickEvent = new View.OnClickListener() {
    public void onClick(View clickView) {
        try {
            switch (clickView.getId()) {
                case R.id.destination_subfolder_info:
                    subfolderByEvent.onClick(null);
                    break;
                case R.id.file_conflict_rule:
                    fileConflictByEvent.onClick(null);
                    break;
                case R.id.use_oriname_auto_upload:
                    changeUseOrgNameSetting();
                    break;
                case R.id.wifi_only_auto_upload:
                    changeWifiOnlySetting();
                    break;
                case R.id.hide_status_bar:
                    hideStatusBarSetting();
                    break;
                case R.id.skip_download_folder_file:
                    // The skip-download switch is flipped directly; onDoneProcess reads its
                    // checked state when saving.
                    skipDownloadFolderBtn.setChecked(!skipDownloadFolderBtn.isChecked());
                    break;
                case R.id.foreground_service_setting:
                    foregroundServiceSetting();
                    break;
                case R.id.cancelButton:
                    if (mActivity != null) {
                        mActivity.finish();
                    }
                    break;
                case R.id.doneButton:
                    showDialogAutoUploadSetupSuccess();
                    break;
                case R.id.auto_upload_charge_only_area:
                    boolean chargeOnlyBtnChecked = !chargeOnlyBtn.isChecked();
                    chargeOnlyBtn.setChecked(chargeOnlyBtnChecked);
                    showDialogWifiOnlyRuleChange();
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
};

/**
 * Opens on the staged conflict index, using the list supportRename selects. OK writes only when
 * the choice differs from the starting index; cancel or an outside touch discards it.
 */
private View.OnClickListener fileConflictByEvent = new View.OnClickListener() {
    public void onClick(View clickView) {

        int resID = (supportRename) ? R.array.fileconfict_rename_lists : R.array.fileconfict_lists;
        final int prevSelected = preferences.getInt("auto_upload_conflict_temp", 0);
        userSelectItem = prevSelected;
        AlertDialog.Builder dialog = new AlertDialog.Builder(mActivity);
        dialog.setTitle(com.zendavel.media.R.string.upload_confilc);
        dialog.setSingleChoiceItems(resID, prevSelected, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                userSelectItem = which;
            }
        });
        dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (prevSelected != userSelectItem) {
                    setFileConfictByString((TextView) mRootView.findViewById(R.id.file_conflict_select), userSelectItem);
                }
            }
        });
        dialog.setNegativeButton(R.string.cancel, null);
        AlertDialog alertDialog = dialog.create();
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();
    }
};

/**
 * Opens on the staged subfolder index. OK calls setSubfolderSettingByString only when the choice
 * changed; cancel or an outside touch leaves the staged key as it was.
 */
private View.OnClickListener subfolderByEvent = new View.OnClickListener() {
    public void onClick(View clickView) {

        final int prevSelected = preferences.getInt("auto_upload_subfolder_temp", 0);
        userSelectItem = prevSelected;
        AlertDialog.Builder dialog = new AlertDialog.Builder(mActivity);
        dialog.setTitle(com.zendavel.media.R.string.str_do_you_want_to_upload_to_signal_folder);
        dialog.setSingleChoiceItems(R.array.subfolder_lists, prevSelected, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                userSelectItem = which;
            }
        });
        dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (prevSelected != userSelectItem) {
                    setSubfolderSettingByString((TextView) mRootView.findViewById(R.id.destination_subfolder_select), userSelectItem);
                }
            }
        });
        dialog.setNegativeButton(R.string.cancel, null);
        AlertDialog alertDialog = dialog.create();
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();
    }
};


/**
 * A non-empty displayName wins outright. Otherwise the result is filePath with every occurrence of
 * the first literal below replaced by the second. A null path with a null or empty name gives an
 * empty string.
 */
public String getDisplayPhotoAutoUploadPath(String filePath, String displayName) {
    String displayPath = "";
    if (filePath != null) {
        displayPath = filePath.replace("/home/.Qsync", "/Qsync");
    }
    if (displayName != null) {
        if (!displayName.isEmpty())
            displayPath = displayName;
    }
    return displayPath;
}
}
