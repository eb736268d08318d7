package com.zendavel.qfilehd.activity.globalsettings;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.SwitchCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zendavel.qfile.R;
import com.zendavel.qfilehd.activity.Interface.IServer;
import com.zendavel.qfilehd.activity.autouploadasetting.AutoUploadSettingsActivity;
import com.zendavel.qfilehd.activity.nasfilelist.NasFileListActivity;
import com.zendavel.qfilehd.activity.serverlogin.QidLoginActivity;
import com.zendavel.qfilehd.common.CommonResource;
import com.zendavel.qfilehd.common.SystemConfig;
import com.zendavel.qfilehd.common.util.CacheParse;
import com.zendavel.qfilehd.common.util.FailedReason;
import com.zendavel.qfilehd.common.util.ItemProcessListenerInterface;
import com.lanmetro.base.ui.activity.debuglog.QBU_DevelopFragment;
import com.lanmetro.base.ui.activity.fragment.QBU_BaseFragment;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogManagerV2;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.debugtools.DebugLog;

public class GlobalSettingsFragment extends QBU_BaseFragment
{
    /**
     * Shared by every instance, so it reflects the most recent onStart or onStop across all of
     * them; a second instance stopping clears it even while another is still started.
     */
    private static            boolean         mIsRunning          = false;
    private boolean            mInitFinish        = false;
    /**
     * Set to 0 when the pending-transfer warning was raised by an upload choice and to 1 for a
     * download choice, just before showDialogTransferRuleChange runs.
     */
    private int                mOverwritePolicyUpdateMode = 0;
    private Activity           mActivity          = null;
    private QCL_Server         mServer            = null;
    private View               mRootView          = null;
    private Dialog             mProcessDialog     = null;
    private Intent             mIntent                = null;

    SwitchCompat mCheckBoxPinTheLeftPanel = null;
    SharedPreferences preferences;

    private View.OnClickListener logByEvent = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            FragmentActivity activity = getActivity();

            // The developer log screen opens only inside NasFileListActivity or
            // GlobalSettingsActivity; under any other host the click does nothing.
            if( activity instanceof NasFileListActivity) {
                ((NasFileListActivity) activity).addFragmentToMainContainer(new QBU_DevelopFragment(), true);
            } else if( activity instanceof GlobalSettingsActivity) {
                ((GlobalSettingsActivity) activity).addFragmentToMainContainer(new QBU_DevelopFragment(), true);
            }
        }
    };

    private View.OnClickListener clearEvent = new View.OnClickListener(){
        @Override
        public void onClick(View v){
            CacheParse.deleteCache(mActivity);
            // The cache size is measured again after deletion so the shown size reflects the
            // emptied cache.
            startGetCacheSizeThread();
        }
    };

    private View.OnClickListener backEvent = new View.OnClickListener(){
        @Override
        public void onClick(View v){
            mActivity.finish();
        }
    };

    // Warns only when the changed overwrite policy would affect transfers that are still pending
    private RadioGroup.OnCheckedChangeListener checkEvent = new RadioGroup.OnCheckedChangeListener()
    {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {

            boolean isShowDialog = false;

            // Radio checks made before mInitFinish is set never prompt, so restoring the saved
            // policy into the group does not raise the warning.
            if(mInitFinish)
            {
                if(checkedId == R.id.uploadOverwrite || checkedId == R.id.uploadSkip)
                {
                    // The counts arrive as strings: null counts as no pending transfers, and any
                    // other value must parse as an integer or Integer.valueOf throws
                    // NumberFormatException.
                    if( (CommonResource.getUploadIncompleteCount() != null && Integer.valueOf(CommonResource.getUploadIncompleteCount()) > 0) ||
                            (CommonResource.getAutoPhotoUploadIncompleteCount() != null && Integer.valueOf(CommonResource.getAutoPhotoUploadIncompleteCount()) > 0)) {

                        isShowDialog = true;
                        mOverwritePolicyUpdateMode = 0;
                    }
                }else if(checkedId == R.id.downloadOverwrite || checkedId == R.id.downloadSkip)
                {
                    if(CommonResource.getDownloadIncompleteCount()!=null && Integer.valueOf(CommonResource.getDownloadIncompleteCount())>0)
                    {
                        isShowDialog = true;
                        mOverwritePolicyUpdateMode = 1;
                    }
                }
            }

            if( isShowDialog ){
                showDialogTransferRuleChange();
            }
        }
    };

    private View.OnTouchListener touchEvent = new View.OnTouchListener()
    {

        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            // findViewById matches the view's own id first, so this yields v itself; the cast
            // requires the listener to be attached only to Button views.
            Button button = (Button) v.findViewById(v.getId());
            switch (event.getAction())
            {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                    button.setTextColor(getResources().getColor(R.color.btnPublicTextColor_Press));
                    break;
                default:
                    // The button whose label contains the welcome page text goes back to black
                    // instead of the shared default button text color.
                    if( button.getText().toString().contains(getResources().getString(com.zendavel.media.R.string.btn_welcomepage)))
                    {
                        button.setTextColor(Color.BLACK);
                    }else
                    {
                        button.setTextColor(getResources().getColor(R.color.btnPublicTextColor));
                    }
                    break;
            }

            // Returning false leaves the event unconsumed, so the button's normal press and click
            // handling still run after the recolouring.
            return false;
        }
    };

    private ItemProcessListenerInterface processListener = new ItemProcessListenerInterface()
    {
        @Override
        public void onProcessingStarted()
        {
            // The callbacks can arrive off the main thread, so every dialog change is posted to
            // the UI thread.
            mActivity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        // One progress dialog is created lazily and reused; the start and end
                        // callbacks only show or dismiss it.
                        if (mProcessDialog == null)
                            mProcessDialog = QBU_DialogManagerV2.showTransparentDialog(mActivity, false, true, "");


                        if (mProcessDialog != null && mProcessDialog.isShowing() == false)
                            mProcessDialog.show();
                    }
                    catch (Exception ex)
                    {
                        // Exceptions from creating or showing the dialog are logged and dropped,
                        // so a failure here never reaches the processing code.
                        DebugLog.log(ex);
                    }
                }
            });
        }

        @Override
        public void onProcessingFailed(FailedReason reason)
        {
            mActivity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    if (mProcessDialog != null)
                        mProcessDialog.dismiss();
                }
            });
        }

        @Override
        public void onProcessingComplete()
        {
            mActivity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    if (mProcessDialog != null)
                        mProcessDialog.dismiss();
                }
            });
        }

        @Override
        public void onProcessingCancelled()
        {
            mActivity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    if (mProcessDialog != null)
                        mProcessDialog.dismiss();
                }
            });
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        try {
            Bundle  argumentBundle = getArguments();

            // The host passes an Intent under the "Intent" key; mIntent stays null when no
            // arguments were supplied.
            mIntent = (argumentBundle == null)? null : (Intent)argumentBundle.getParcelable("Intent");
        } catch (Exception e) {
            DebugLog.log(e);
        }
    }

    @Override
    protected boolean init(ViewGroup rootView)
    {
        mRootView = rootView;
        mActivity = getActivity();
        // The host activity must implement IServer, or this cast throws ClassCastException.
        mServer = ((IServer) mActivity).getServer();

        setHasOptionsMenu(true);

        return true;
    }

    @Override
    public String getActionBarTitleString() {
        return getString(com.zendavel.media.R.string.settings);
    }

    @Override
    public void onStop()
    {
        super.onStop();
        mIsRunning = false;
    }

    @Override
    public void onStart()
    {
        super.onStart();
        mIsRunning = true;
        // Runs on every start, so the screen is initialised again after returning from
        // AutoUploadSettingsActivity or the login screen.
        startInit();
    }

    private View.OnClickListener nasAutoUploadSetting = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if( preferences != null )
            {
                SharedPreferences.Editor editor = preferences.edit();
                if( editor != null )
                {
                    // commit writes synchronously, so the server type (0 here, 1 from the other
                    // entry) is stored before AutoUploadSettingsActivity starts.
                    editor.putInt("auto_upload_server_type", 0);
                    editor.commit();
                }
            }
            Intent intent = new Intent(mActivity,AutoUploadSettingsActivity.class);
            startActivity(intent);
        }
    };

    private View.OnClickListener qgenieAutoUploadSetting = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {

            if( preferences != null )
            {
                SharedPreferences.Editor editor = preferences.edit();
                if( editor != null )
                {
                    editor.putInt("auto_upload_server_type", 1);
                    editor.commit();
                }
            }
            Intent intent = new Intent(mActivity,AutoUploadSettingsActivity.class);
            startActivity(intent);
        }
    };

    private View.OnClickListener manageQIDEvent = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            Intent intent = new Intent();
            intent.setClass(mActivity, QidLoginActivity.class);
            // Started through the activity, so request code 16 returns to the activity's
            // onActivityResult and not to this fragment's.
            mActivity.startActivityForResult(intent, 16);
        }
    };

    private View.OnClickListener folderSizeEvent = new View.OnClickListener(){
        @Override
        public void onClick(View v) {

            // Unlike the auto-upload entries, this path and the other choice dialogs use
            // preferences without a null check, so it must be set before any of them can be
            // clicked.
            final int prevSelected = preferences.getInt(
                    "folder_size", CommonResource.getDownloadFolderSizeDefaultValue());
            AlertDialog.Builder builder;
            builder = new AlertDialog.Builder(mActivity);
            builder.setTitle(com.zendavel.media.R.string.folder_size);
            builder.setSingleChoiceItems(R.array.limit_droplist,
                    prevSelected, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Tapping the item that is already selected leaves the dialog open and
                            // changes nothing; only a different index is acted on.
                            if (prevSelected != whichButton) {
                                checkDownloadFolderSelectedSize(whichButton);
                                dialog.dismiss();
                            }
                        }
                    });
            builder.setNegativeButton(R.string.cancel, null);
            AlertDialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        }
    };

    private View.OnClickListener fileSortByEvent = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            final int prevSelected = preferences.getInt("file_list_sorting_type", 0);
            AlertDialog.Builder builder;
            builder = new AlertDialog.Builder(mActivity);
            builder.setTitle(R.string.file_sort_by);
            builder.setSingleChoiceItems(R.array.sorting_type_name_lists, prevSelected,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            if (prevSelected != whichButton) {
                                // The label is updated from the chosen index before the preference
                                // is written, so the index must be valid for both the string array
                                // and setFileSortByString.
                                setFileSortByString(((TextView)mRootView.findViewById(R.id.file_sort_by_text)), whichButton);
                                preferences.edit().putInt("file_list_sorting_type", whichButton).commit();
                                dialog.dismiss();
                            }
                        }
                    });
            builder.setNegativeButton(R.string.cancel, null);
            AlertDialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        }
    };

    private View.OnClickListener sortOrderEvent  = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            final int prevSelected = preferences.getInt("file_list_sorting_direction", 0);
            AlertDialog.Builder builder;
            builder = new AlertDialog.Builder(mActivity);
            builder.setTitle(R.string.sort_order);
            builder.setSingleChoiceItems(R.array.sorting_direction_name_lists, prevSelected,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            if (prevSelected != whichButton) {
                                setSortOrderString(((TextView) mRootView.findViewById(R.id.sort_order_text)), whichButton);
                                preferences.edit().putInt("file_list_sorting_direction", whichButton).commit();

                                dialog.dismiss();
                            }
                        }
                    });
            builder.setNegativeButton(R.string.cancel, null);
            AlertDialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        }
    };

    private View.OnClickListener uploadPolicyAfterEditEvent = new View.OnClickListener()
    {

        @Override
        public void onClick(View arg0)
        {
            // When nothing is stored yet, index 2 of upload_after_edit_lists is shown as selected.
            final int prevSelected = preferences.getInt("upload_after_edit", 2);
            AlertDialog.Builder builder;
            builder = new AlertDialog.Builder(mActivity);
            builder.setTitle(com.zendavel.media.R.string.always_upload_the_modified_file_to_nas);
            builder.setSingleChoiceItems(R.array.upload_after_edit_lists, prevSelected,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            if (prevSelected != whichButton) {
                                setUploadAfterEditString(((TextView) mRootView.findViewById(R.id.upload_after_edit_text)), whichButton);
                                preferences.edit().putInt("upload_after_edit", whichButton).commit();

                                dialog.dismiss();
                            }
                        }
                    });
            builder.setNegativeButton(R.string.cancel, null);
            AlertDialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        }
    };

    private View.OnClickListener videoQualityEvent = new View.OnClickListener()
    {
        @Override
        public void onClick(View arg0)
        {
            // Like the upload-after-edit choice, an unset value shows index 2 as selected.
            final int prevSelected = preferences.getInt(
                    "video_quality_rule", 2);
            AlertDialog.Builder builder;
            builder = new AlertDialog.Builder(mActivity);
            builder.setTitle(com.zendavel.media.R.string.str_rule_video_quality);
            builder.setSingleChoiceItems(R.array.video_quality_name_lists, prevSelected,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            if (prevSelected != whichButton) {
                                setVideoQualityString(((TextView) mRootView.findViewById(R.id.video_quality_text)), whichButton);
                                preferences.edit().putInt("video_quality_rule",whichButton).commit();
                                dialog.dismiss();
                            }
                        }
                    });
            builder.setNegativeButton(R.string.cancel, null);
            AlertDialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        }
    };

    private View.OnClickListener pinTheLeftPanelEvent = new View.OnClickListener()
    {
        @Override
        public void onClick(View v) {
            // The flag lives in SystemConfig and is mirrored to the preference, so both hold the
            // same value after every tap.
            if (SystemConfig.PIN_THE_LEFT_PANEL == true) {
                SystemConfig.PIN_THE_LEFT_PANEL = false;
                preferences.edit().putBoolean("pin_the_left_panel", false).commit();
            } else {
                SystemConfig.PIN_THE_LEFT_PANEL = true;
                preferences.edit().putBoolean("pin_the_left_panel", true).commit();
            }
            // The switch is set from the static flag instead of its own toggled state, which keeps
            // it in step even if the two had drifted apart.
            mCheckBoxPinTheLeftPanel.setChecked(SystemConfig.PIN_THE_LEFT_PANEL);

            // Only NasFileListActivity has a slide menu to refresh; under any other host the
            // change takes effect later.
            if( mActivity instanceof NasFileListActivity) {
                ((NasFileListActivity)mActivity).updateSlideMenuStatus();
            }
        }
    };

    public static boolean isRunning(){
        return mIsRunning;
    }

}
