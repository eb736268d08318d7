package com.zendavel.qfilehd.activity.globalsettings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.zendavel.qfile.R;
import com.zendavel.qfilehd.common.ServerRuntimeDataManager;
import com.zendavel.qfilehd.qsync.QsyncService;
import com.lanmetro.base.ui.activity.fragment.QBU_BaseFragment;
import com.lanmetro.base.ui.widget.dialog.QBU_UtilViewHolder;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogManagerV2;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogMgr;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_ServerController;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.debugtools.DebugLog;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Fragment for global settings that guides the user through auto-upload setup. Each dialog's
 * answer is stored in SharedPreferences before the next step opens.
 */
public class GlobalSettingsFragment extends QBU_BaseFragment{
	private Activity mActivity = null;
	SharedPreferences preferences;
	/**
	 * Server chosen for auto upload while setup is in progress. Null means no setup is pending,
	 * and every cancel path sets it back to null.
	 */
	QCL_Server serverSetupAutoUoload = null;

    /**
     * The listener ignores its View argument, so the code can call it directly with null.
     */
    private View.OnClickListener setupPhotoAutoUploadEvent = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showSelectAlbum(0);
        }
    };

    /**
	 * Check if already set up auto upload to other NAS
	 */
	private void checkAlreadySetupAutoUpload(){
		// This method does nothing unless a server is pending. If a Qsync server is already
		// configured, the user must agree to remove it before the duplicate check runs. Cancelling
		// clears the pending server, which ends the flow.
		if(serverSetupAutoUoload!=null){
            QBW_ServerController serverController = ServerRuntimeDataManager.getServerController();
            QCL_Server qsyncServer = serverController.getQsyncServer();
			if(qsyncServer!=null) {
                QBU_DialogManagerV2.showMessageDialog(
                        mActivity,
                        getString(com.zendavel.media.R.string.remove),
                        getString(R.string.qfile_has_been_set_for_automatic_uploading),
                        false,
                        "",
                        null,
                        com.zendavel.media.R.string.confirm,
                        R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogInterface, int arg1) {
                                dialogInterface.dismiss();
                                // The old auto-upload setting is reset before the duplicate check,
                                // so the new server replaces the existing one instead of sitting
                                // beside it.
                                resetQNAPAutoUploadSetting();
                                //Check already has this NAS
                                checkAlreadyHasThisNas();
                            }
                        },
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogInterface, int arg1) {
                                dialogInterface.dismiss();
                                serverSetupAutoUoload = null;
                            }
                        }
                );

			}else{
                //Check already has this NAS
                checkAlreadyHasThisNas();
			}
		}
	}

    /**
     * Check already has this NAS
     */
    private void checkAlreadyHasThisNas(){
        // The saved-server list is read and compared on a worker thread. Any exception is only
        // printed, and the setup flow stops without further prompts.
        new  Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The check is repeated inside the thread because a cancel handler may have
                    // cleared the pending server before the thread ran.
                    if(serverSetupAutoUoload!=null) {
                        QBW_ServerController savedController = new QBW_ServerController(mActivity
                                .getApplicationContext());
                        ArrayList<QCL_Server> tmpList = savedController.getServerList();
                        boolean isAlreadyHasThisNas = false;
                        for (QCL_Server server : tmpList) {
                            // A saved entry counts as the same NAS only when the host matches
                            // ignoring case and the username and SSL value match exactly. The port
                            // settings must then agree as well (see below).
                            if (server.getHost().compareToIgnoreCase(serverSetupAutoUoload.getHost()) == 0
                                    && server.getUsername().compareTo(serverSetupAutoUoload.getUsername()) == 0
                                    && server.getSSL().compareTo(serverSetupAutoUoload.getSSL()) == 0) {
                                // Both entries using auto port is enough. If both use manual
                                // ports, the internal and external ports must both be equal. An
                                // entry with auto port never matches one with manual ports.
                                if (server.isUseAutoPort() && serverSetupAutoUoload.isUseAutoPort()) {
                                    isAlreadyHasThisNas = true;
                                    // The pending server takes the saved entry's unique ID, so the
                                    // later album setup refers to the stored connection instead of
                                    // creating a new one.
                                    serverSetupAutoUoload.setUniqueID(server.getUniqueID());
                                    break;
                                }else if(!server.isUseAutoPort()
                                        && !serverSetupAutoUoload.isUseAutoPort()
                                        && server.getUserInputInternalPort().equals(serverSetupAutoUoload.getUserInputInternalPort())
                                        && server.getUserInputExternalPort().equals(serverSetupAutoUoload.getUserInputExternalPort())){
                                    isAlreadyHasThisNas = true;
                                    serverSetupAutoUoload.setUniqueID(server.getUniqueID());
                                    break;
                                }
                            }
                        }


                        if (isAlreadyHasThisNas) {
                            setupPhotoAutoUploadEvent.onClick(null);
                        } else {
                            QBU_DialogManagerV2.showMessageDialog(
                                    mActivity,
                                    getString(com.zendavel.media.R.string.save_to_nas_list),
                                    getString(com.zendavel.media.R.string.do_you_want_to_save_this_connection),
                                    false,
                                    "",
                                    null,
                                    com.zendavel.media.R.string.confirm,
                                    R.string.cancel,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialogInterface, int arg1) {
                                            dialogInterface.dismiss();
                                            QBW_ServerController savedController = new QBW_ServerController(mActivity
                                                    .getApplicationContext());
                                            serverSetupAutoUoload.updateModifiedTime();
                                            // After saving, the ID is read back as the latest ID
                                            // from the runtime controller. It is adopted only when
                                            // it is non-null and non-empty; otherwise the pending
                                            // server keeps its current ID.
                                            savedController.newServer(serverSetupAutoUoload);
                                            QBW_ServerController serverController = ServerRuntimeDataManager.getServerController();
                                            String resultServerUniqueID = serverController.getLatestServerUniqueID();
                                            if (resultServerUniqueID != null && !resultServerUniqueID.equals("")) {
                                                serverSetupAutoUoload.setUniqueID(resultServerUniqueID);
                                            }
                                            //Set SharedPreferences
                                            preferences.edit().putInt("second_launch", 1).commit();
                                            setupPhotoAutoUploadEvent.onClick(null);
                                        }
                                    },
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialogInterface, int arg1) {
                                            dialogInterface.dismiss();
                                            serverSetupAutoUoload = null;
                                        }
                                    }
                            );
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
	 * Show dialog to ask if callback single folder as upload rule
	 */
	private void showDialogMonitorFolderToSingleFolder() {
		final ArrayList<HashMap<String, String>> choiceList = new ArrayList<HashMap<String, String>>();
		HashMap<String, String> item = new HashMap<String, String>();
		item.put("item_master_info",getString(com.zendavel.media.R.string.yes));
		choiceList.add(item);
		item = new HashMap<String, String>();
		item.put("item_master_info",getString(com.zendavel.media.R.string.no_create_subfolder_auto));
		choiceList.add(item);

		QBU_DialogManagerV2.showMultiItemDialog(
				mActivity, 
				getString(com.zendavel.media.R.string.do_you_want_to_upload_all_of_the_photos_to_a_single_folder), 
				choiceList, 
				null,
				false,
				false,
				null, 
				null,
				false,
                new View.OnClickListener(){
                    @Override
                    public void onClick(View view){
						// If the clicked view carries no view holder, the choice falls back to
						// index 0, the first ("yes") item.
						int selectIndex = 0;
						QBU_UtilViewHolder viewHolder = (QBU_UtilViewHolder) view.getTag();
						if (viewHolder != null) {
							selectIndex = viewHolder.position;
						}

						// The dialog manager singleton may be absent, in which case no dialog is
						// closed before the choice is stored.
						if (QBU_DialogMgr.getInstance() != null) {
							QBU_DialogMgr.getInstance().closeDialog();
						}
						SharedPreferences.Editor editor = preferences.edit();
						// The answer is decided by comparing the item text with the localized
						// "yes" string, not by its index. Stored value: 1 means a single folder, 0
						// means automatic subfolders.
						if(choiceList.get(selectIndex).containsValue(getString(com.zendavel.media.R.string.yes))){
							editor.putInt("monitorfolder_autoupload_to_single_folder",1).commit();
						}else{
							editor.putInt("monitorfolder_autoupload_to_single_folder",0).commit();
						}
						showDialogMonitorFolderRule();
                    }
                }
		);
	}
    
    /**
	 * Show dialog to ask if callback monitor folder rule
	 */
	private void showDialogMonitorFolderRule() {
		// Existing monitor-folder state is cleared and QsyncService is stopped before the rule is
		// chosen. The service is started again only from the confirm dialog that follows.
		resetMonitorFolderData();
		Intent intentHaveFile = new Intent(mActivity, QsyncService.class);
		mActivity.stopService(intentHaveFile);

		
		final ArrayList<HashMap<String, String>> choiceList = new ArrayList<HashMap<String, String>>();
		try{
			// When called on the UI thread, run() executes immediately inside this try. From any
			// other thread it is posted, and its exceptions are not caught here.
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					final SharedPreferences.Editor editor = preferences.edit();
					AlertDialog.Builder builder = new AlertDialog.Builder(mActivity); 
					String title = getString(com.zendavel.media.R.string.upload_method);
					// Drops the last character of the localized title.
					title = title.substring(0,title.length()-1);
					
					builder.setTitle(title).setCancelable(false);
					builder.setPositiveButton(getString(com.zendavel.media.R.string.rule_overwirte), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();	
							// Upload rule values: 0 means overwrite existing files, 1 means skip
							// them.
							editor.putInt("monitorfolder_autoupload_upload_rule",0).commit();
							showDialogMonitorFolderAutoUploadConfirm();
						}
					}); 
			        builder.setNegativeButton(getString(com.zendavel.media.R.string.rule_skip), new DialogInterface.OnClickListener() {
			            @Override
			            public void onClick(DialogInterface dialog, int which) {
			            	dialog.dismiss();	
			            	editor.putInt("monitorfolder_autoupload_upload_rule",1).commit();
			            	showDialogMonitorFolderAutoUploadConfirm();
			            }
			        }); 
			        AlertDialog alertDialog = builder.create();
			        alertDialog.setCanceledOnTouchOutside(false);
			        alertDialog.show();
				}
			});
		} catch (Exception e) {
			DebugLog.log(e);
		}
	}

    /**
     * Show dialog to ask if callback single folder as upload rule,this is for QNAP or QGenie
     */
    private void showDialogAutoUploadToSingleFolder(boolean isNAS) {
        // The parameter is copied to a final local so the anonymous listener below can capture it.
        final boolean tempNas = isNAS;
        final ArrayList<HashMap<String, String>> choiceList = new ArrayList<HashMap<String, String>>();
        HashMap<String, String> item = new HashMap<String, String>();
        item.put("item_master_info", getString(com.zendavel.media.R.string.yes));
        choiceList.add(item);
        item = new HashMap<String, String>();
        item.put("item_master_info", getString(com.zendavel.media.R.string.no_create_subfolder_auto));
        choiceList.add(item);

        QBU_DialogManagerV2.showMultiItemDialog(
                mActivity,
                getString(com.zendavel.media.R.string.do_you_want_to_upload_all_of_the_photos_to_a_single_folder),
                choiceList,
                null,
                false,
                false,
                null,
                null,
                false,
                new View.OnClickListener(){
                    @Override
                    public void onClick(View view){
                        int selectIndex = 0;
                        QBU_UtilViewHolder viewHolder = (QBU_UtilViewHolder) view.getTag();
                        if (viewHolder != null) {
                            selectIndex = viewHolder.position;
                        }

                        if (QBU_DialogMgr.getInstance() != null) {
                            QBU_DialogMgr.getInstance().closeDialog();
                        }
                        SharedPreferences.Editor editor = preferences.edit();
                        // true stores the NAS key and continues to the NAS confirm dialog. false
                        // stores the QGenie key and continues to the QGenie confirm dialog.
                        if (tempNas) {
                            if (choiceList.get(selectIndex).containsValue(getString(com.zendavel.media.R.string.yes))) {
                                editor.putInt("nas_autoupload_to_single_folder", 1).commit();
                            } else {
                                editor.putInt("nas_autoupload_to_single_folder", 0).commit();
                            }
                            showDialogNASAutoUploadConfirm();
                        }else{
                            if (choiceList.get(selectIndex).containsValue(getString(com.zendavel.media.R.string.yes))) {
                                editor.putInt("qgenie_autoupload_to_single_folder", 1).commit();
                            } else {
                                editor.putInt("qgenie_autoupload_to_single_folder", 0).commit();
                            }
                            showDialogQgenieAutoUploadConfirm();
                        }
                    }
                }
        );
    }

    /**
     * Show dialog to ask if callback photo upload for QGenie
     */
    private void showDialogQgenieAutoUploadConfirm(){
        final SharedPreferences.Editor editor = preferences.edit();
        final Intent intentNotHaveFile = new Intent(mActivity,
                QsyncService.class);
        // The service stays stopped while the dialog is open. Either answer stores the
        // existing-photos flag first and then starts the service again.
        mActivity.stopService(intentNotHaveFile);
        View checkBoxView = View.inflate(mActivity, R.layout.checkbox_framelayout, null);
        CheckBox checkBox = (CheckBox) checkBoxView.findViewById(com.zendavel.media.R.id.checkbox);
        checkBox.setText(com.zendavel.media.R.string.str_use_original_filename);
        // The checkbox shows the stored value, with 0 or a missing key meaning unchecked. Each
        // toggle is committed at once, whatever the user answers in the dialog.
        if (preferences.getInt("qgenie_photo_upload_use_original_filename", 0) == 1)
            checkBox.setChecked(true);
        else
            checkBox.setChecked(false);

        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                SharedPreferences.Editor editor = preferences.edit();
                if (isChecked)
                    editor.putInt("qgenie_photo_upload_use_original_filename", 1).commit();
                else
                    editor.putInt("qgenie_photo_upload_use_original_filename", 0).commit();
            }
        });

        new AlertDialog.Builder(mActivity)
                .setCancelable(false)
                .setTitle(getString(com.zendavel.media.R.string.str_upload_now_prompt))
                .setMessage(
                        mActivity
                                .getResources()
                                .getString(
                                        com.zendavel.media.R.string.str_upload_existing_photo_prompt_message))
                .setView(checkBoxView)
                .setPositiveButton(
                        mActivity.getString(com.zendavel.media.R.string.str_yes),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                // 1 means photos already on the device are uploaded as well; 0
                                // (the negative button) means they are not.
                                editor.putInt(
                                        "qgenie_photo_auto_upload_existing_photos",
                                        1).commit();
                                mActivity.startService(intentNotHaveFile);
                                updatePhotoAutoUploadLayout();
                                showDialogAutoUploadSetupSuccess();
                            }
                        })
                .setNegativeButton(
                        mActivity.getResources().getString(com.zendavel.media.R.string.str_no),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                preferences
                                        .edit()
                                        .putInt(
                                                "qgenie_photo_auto_upload_existing_photos",
                                                0).commit();
                                mActivity.startService(intentNotHaveFile);
                                updatePhotoAutoUploadLayout();
                                showDialogAutoUploadSetupSuccess();
                            }
                        }).create().show();
    }

    /**
     * Show dialog to ask if callback photo upload for QNAP
     */
    private void showDialogNASAutoUploadConfirm(){
        final SharedPreferences.Editor editor = preferences.edit();
        final Intent intentNotHaveFile = new Intent(mActivity,
                QsyncService.class);
        // The service stays stopped while the dialog is open. Either answer stores the
        // existing-photos flag first and then starts the service again.
        mActivity.stopService(intentNotHaveFile);
        View checkBoxView = View.inflate(mActivity, R.layout.checkbox_framelayout, null);
        CheckBox checkBox = (CheckBox) checkBoxView.findViewById(com.zendavel.media.R.id.checkbox);
        checkBox.setText(com.zendavel.media.R.string.str_use_original_filename);
        // Same as the QGenie variant, but it uses the keys without the "qgenie_" prefix.
        if (preferences.getInt("photo_upload_use_original_filename", 0) == 1)
            checkBox.setChecked(true);
        else
            checkBox.setChecked(false);

        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                SharedPreferences.Editor editor = preferences.edit();
                if (isChecked)
                    editor.putInt("photo_upload_use_original_filename", 1).commit();
                else
                    editor.putInt("photo_upload_use_original_filename", 0).commit();
            }
        });

        new AlertDialog.Builder(mActivity)
                .setCancelable(false)
                .setTitle(getString(com.zendavel.media.R.string.str_upload_now_prompt))
                .setMessage(
                        mActivity
                                .getResources()
                                .getString(
                                        com.zendavel.media.R.string.str_upload_existing_photo_prompt_message))
                .setView(checkBoxView)
                .setPositiveButton(
                        mActivity.getString(com.zendavel.media.R.string.str_yes),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                // 1 means photos already on the device are uploaded as well; 0
                                // (the negative button) means they are not.
                                editor.putInt(
                                        "photo_auto_upload_existing_photos",
                                        1).commit();
                                mActivity.startService(intentNotHaveFile);
                                updatePhotoAutoUploadLayout();
                                showDialogAutoUploadSetupSuccess();
                            }
                        })
                .setNegativeButton(
                        mActivity.getResources().getString(com.zendavel.media.R.string.str_no),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                preferences
                                        .edit()
                                        .putInt(
                                                "photo_auto_upload_existing_photos",
                                                0).commit();
                                mActivity.startService(intentNotHaveFile);
                                updatePhotoAutoUploadLayout();
                                showDialogAutoUploadSetupSuccess();
                            }
                        }).create().show();
    }

    private void resetMonitorFolderData(){
		// The compare list is removed before the monitor folders are removed.
		QsyncService.removeBeforeCompareFileList();
		QsyncService.removeAllMonitorFolder();

    }
    
    
    private void unregisterAllAutoUploadObserver(){
    	QBW_ServerController serverController = ServerRuntimeDataManager.getServerController();
    	
    	String serverUniqueId = serverController.getQsyncServerId();
    	String qGenieServerUniqueId = serverController.getQGenieAutoUploadServerId();
    	
    	// Observers are unregistered only when neither a Qsync server ID nor a QGenie auto-upload
    	// server ID is set, meaning both are empty strings.
    	if(serverUniqueId.equals("") && qGenieServerUniqueId.equals("")){
    		QsyncService.unregisterAllAutoUploadObserver();
    	}
    }
    
    /**
     * This method does not stop the service itself; showDialogMonitorFolderRule has already
     * stopped it. Either answer stores the existing-file flag, 1 or 0, and then starts the
     * service.
     */
    private void showDialogMonitorFolderAutoUploadConfirm() {
		final SharedPreferences.Editor editor = preferences.edit();
		final Intent intentHaveFile = new Intent(mActivity,QsyncService.class);
		
		try{
			new AlertDialog.Builder(mActivity)
			.setCancelable(false)
			.setTitle(getString(com.zendavel.media.R.string.str_upload_now_prompt))
			.setMessage(
					mActivity
					.getResources()
					.getString(
							com.zendavel.media.R.string.qcl_str_upload_existing_file_prompt_message))
							.setPositiveButton(
									mActivity.getString(com.zendavel.media.R.string.str_yes),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface arg0, int arg1) {
											editor.putInt(
													"monitorfolder_auto_upload_existing_file",
													1).commit();
											mActivity.startService(intentHaveFile);
											updatePhotoAutoUploadLayout();
											showDialogMonitorFolderAutoUploadSetupSuccess();
										}
									})
									.setNegativeButton(
											mActivity.getResources().getString(com.zendavel.media.R.string.str_no),
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface arg0, int arg1) {
													preferences
													.edit()
													.putInt(
															"monitorfolder_auto_upload_existing_file",
															0).commit();
													mActivity.startService(intentHaveFile);
													updatePhotoAutoUploadLayout();
													showDialogMonitorFolderAutoUploadSetupSuccess();
												}
											}).create().show();	
		}catch(Resources.NotFoundException e){
			e.printStackTrace();
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		DebugLog.log("onPause");
	}
}
