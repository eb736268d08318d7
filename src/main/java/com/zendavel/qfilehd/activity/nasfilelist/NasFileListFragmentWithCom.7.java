package com.zendavel.qfilehd.activity.nasfilelist;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.ArrayAdapter;
import android.widget.Toast;
import com.zendavel.media.R;
import com.zendavel.qfilehd.TOGODrive.initializepage.InitializePageActivity;
import com.zendavel.qfilehd.TOGODrive.utils.Device;
import com.zendavel.qfilehd.TOGODrive.utils.Utilities;
import com.zendavel.qfilehd.activity.multimediadevicelist.MultiMediaDeviceActivity;
import com.zendavel.qfilehd.common.CommonResource;
import com.zendavel.qfilehd.common.DynamicPermissionManager;
import com.zendavel.qfilehd.common.component.FileItem;
import com.zendavel.qfilehd.common.uicomponent.MultiSelectAdapter;
import com.zendavel.qfilehd.controller.FileUploadController;
import com.zendavel.qfilehd.controller.ListController;
import com.zendavel.qfilehd.uploadfile.component.CameraConfigurationManager;
import com.lanmetro.base.ui.widget.permission.QBU_DynamicPermissionCallback;
import com.lanmetro.base.wrapper.loginmanager.QBW_SessionManager;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.sdcard.QCL_Uri;
import com.lanmetro.debugtools.DebugLog;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Fragment for the NAS file list that adds the upload, AirPlay and DLNA option menus and, for
 * QGenie servers, a first-run setup and firmware check.
 */
public class NasFileListFragmentWithCom extends BaseFileListFragment implements MultiSelectAdapter.OnFileInfoClickListener, MultiSelectAdapter.OnFileItemClickListener,
                                                                                SwipeRefreshLayout.OnRefreshListener {
    /**
     * Static, so the capture target survives this fragment instance. It is set just before the
     * camera is launched with request code 111 or 112, and each launch overwrites the previous
     * value.
     */
    public static Uri outputFileUri = null;
    /**
     * Stays null until getSession() runs. In this file that happens only from setQgenieInfo on the
     * background thread of checkInitialPage, so the camera cases may pass null.
     */
    private QCL_Session session = null;
    private QBW_CommandResultController mCommandResultController = null;
    /**
     * This is never reset to false before a probe. If the probe throws, the value from an earlier
     * probe stays in effect.
     */
    public boolean mHasCamera = false;
    /**
     * The dialog position is the index of the adapter entry, so the order of the add() calls must
     * match the switch cases below.
     */
    private void showUploadOptionMenu(){
        ArrayAdapter<String> adapter = new ArrayAdapter<>(mActivity, android.R.layout.select_dialog_item);
        adapter.add(getResources().getString(R.string.select_dialog_upload_photo));
        adapter.add(getResources().getString(R.string.select_dialog_upload_camera));
        adapter.add(getResources().getString(R.string.select_dialog_upload_video_camera));
        adapter.add(getResources().getString(R.string.str_from_the_download_folder));
        adapter.add(getResources().getString(R.string.str_from_the_sd_card));

        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int position) {
                QCL_Server fServer = ((NasFileListActivity) mActivity).getServer();
                switch (position) {
                    case 0: {//If Gallery
                        // The gallery upload is offered only when external storage is present;
                        // otherwise only a warning is shown.
                        if(CommonResource.isExternalStorageExist()) {
                            Intent intent = new Intent();
                            intent.setClass(mActivity, UploadPhotoGalleryActivity.class);
                            intent.putExtra("server", fServer);
                            // Request code 113 is shared by the gallery, download-folder and
                            // SD-card uploads, so the result code alone cannot tell them apart.
                            mActivity.startActivityForResult(intent, 113);
                        } else {
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(mActivity);
                            alertDialog.setCancelable(false).setTitle(R.string.warning).setMessage(R.string.noExternalStorageMounted)
                                    .setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }).create().show();
                        }
                        break;
                    }
                    case 1: {//if Camera
                        // The photo and video cases request the same pair of codes. The camera
                        // work runs only in the granted callback, which can arrive after this
                        // dialog has been dismissed.
                        DynamicPermissionManager.getInstance().checkPermission(mActivity, new ArrayList<Integer>() {
                            {
                                // permission request codes
                                add(200);
                                add(130);
                            }
                        }, new QBU_DynamicPermissionCallback() {
                            @Override
                            public void onPermissionsGranted() {
                                try {
                                    // A single camera on either side is enough to allow capture.
                                    mHasCamera = CameraConfigurationManager.checkFrontFacingCameraExist() || CameraConfigurationManager.checkBackFacingCameraExist();
                                } catch (Exception e) {
                                    DebugLog.log(e);
                                    Toast.makeText(mActivity, R.string.connectCameraFail, Toast.LENGTH_SHORT).show();
                                }
                                if (mHasCamera) {
                                    try{
                                        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                        // The output URI must be built before it is put into the
                                        // intent. It is also kept in outputFileUri so the captured
                                        // file can be located after the camera returns.
                                        outputFileUri = QCL_Uri.fromFile(FileUploadController.getCameraUploadFile(session,mActivity),mActivity,cameraIntent);
                                        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
                                        // 111 marks a photo capture and 112 a video capture.
                                        mActivity.startActivityForResult(cameraIntent, 111);
                                    }catch(Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(mActivity);
                                    alertDialog.setCancelable(false).setTitle(R.string.warning).setMessage(R.string.no_camera_device)
                                            .setPositiveButton(mActivity.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            }).create().show();
                                }
                            }

                            @Override
                            public void onPermissionsDenied(ArrayList<Integer> permissions) {
                                Toast.makeText(mActivity, getResources().getString(R.string.str_collection_no_permission), Toast.LENGTH_SHORT).show();
                            }
                        });

                        break;
                    }

                    case 2: {//if Video camera
                        DynamicPermissionManager.getInstance().checkPermission(mActivity, new ArrayList<Integer>() {
                            {
                                // permission request codes
                                add(200);
                                add(130);
                            }
                        }, new QBU_DynamicPermissionCallback() {
                            @Override
                            public void onPermissionsGranted() {
                                try {
                                    mHasCamera = CameraConfigurationManager.checkFrontFacingCameraExist() || CameraConfigurationManager.checkBackFacingCameraExist();
                                } catch (Exception e) {
                                    DebugLog.log(e);
                                    Toast.makeText(mActivity, R.string.connectCameraFail, Toast.LENGTH_SHORT).show();
                                }
                                if (mHasCamera) {
                                    // Unlike the photo case, there is no try block here, so a
                                    // failure while building the URI or launching propagates out
                                    // of the callback.
                                    Intent cameraIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                                    outputFileUri = QCL_Uri.fromFile(FileUploadController.getVideoCameraUploadFile(session,mActivity),mActivity,cameraIntent);
                                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
                                    mActivity.startActivityForResult(cameraIntent, 112);
                                } else {
                                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(mActivity);
                                    alertDialog.setCancelable(false).setTitle(R.string.warning).setMessage(R.string.no_camera_device)
                                            .setPositiveButton(mActivity.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            }).create().show();
                                }
                            }

                            @Override
                            public void onPermissionsDenied(ArrayList<Integer> permissions) {
                                Toast.makeText(mActivity, getResources().getString(R.string.str_collection_no_permission), Toast.LENGTH_SHORT).show();
                            }
                        });

                        break;
                    }
                    case 3: {//From download folder
                        Intent intent = new Intent();
                        intent.setClass(mActivity, UploadFilesActivity.class);
                        intent.putExtra("server", fServer);
                        // MODE 0 selects the download folder and MODE 1 selects the SD card. The
                        // request code is 113 for both.
                        intent.putExtra("MODE", 0);
                        mActivity.startActivityForResult(intent, 113);
                        break;
                    }
                    case 4: {//From SD Card
                        Intent intent = new Intent();
                        intent.setClass(mActivity, UploadFilesActivity.class);
                        intent.putExtra("MODE", 1);
                        intent.putExtra("server", fServer);
                        mActivity.startActivityForResult(intent, 113);
                        break;
                    }
                    default:
                        break;
                }
                // This dismisses the menu for every choice. Even for the permission cases, the
                // actual work happens later in the callbacks.
                dialog.dismiss();
            }
        });
        builder.create().show();
    }
    /**
     * Positions 0 to 2 filter the current list by media type and show a warning instead of
     * launching when nothing matches. Position 3 opens the device screen with an empty list.
     * Position 4 opens the web page in a browser.
     */
    private void showAirplayOptionMenu() {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(mActivity, android.R.layout.select_dialog_item);
        adapter.add(getResources().getString(R.string.str_dialog_photo_file));
        adapter.add(getResources().getString(R.string.str_dialog_audio_file));
        adapter.add(getResources().getString(R.string.str_dialog_video_file));
        adapter.add(getResources().getString(R.string.str_dialog_airplay_control));
        adapter.add(getResources().getString(R.string.str_dialog_airplay_web));

        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle(getString(R.string.str_dialog_title_airplay));
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int position) {
                // This starts empty, so the control entry (case 3) hands an empty list to the
                // device screen.
                ArrayList<FileItem> fileList = new ArrayList<>();
                QCL_Server fServer = ((NasFileListActivity) mActivity).getServer();
                // The intent is built for every choice, although the web entry does not use it.
                Intent intent = new Intent(mActivity, MultiMediaDeviceActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("MultiMediaDeviceType", "Airplay");
                intent.putExtras(bundle);
                intent.putExtra("server", fServer);
                switch (position) {
                    case 0: {
                        fileList = ListController.getMediaFileList(mFileList, CommonResource.PHOTO_TYPE);
                        if (fileList.size() > 0) {
                            // The list is handed over through a static setter before the activity
                            // starts, so it must be set first.
                            MultiMediaDeviceActivity.setFileList(fileList);
                            startActivity(intent);
                        } else {
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(mActivity);
                            alertDialog.setCancelable(false).setTitle(R.string.warning).setMessage(R.string.str_no_file_to_play)
                                    .setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }).create().show();
                        }
                        break;
                    }
                    case 1: {
                        fileList = ListController.getMediaFileList(mFileList, CommonResource.AUDIO_TYPE);
                        if (fileList.size() > 0) {
                            MultiMediaDeviceActivity.setFileList(fileList);

                            startActivity(intent);
                        } else {
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(mActivity);
                            alertDialog.setCancelable(false).setTitle(R.string.warning).setMessage(R.string.str_no_file_to_play)
                                    .setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }).create().show();
                        }
                        break;
                    }
                    case 2: {
                        fileList = ListController.getMediaFileList(mFileList, CommonResource.VIDEO_TYPE);
                        if (fileList.size() > 0) {
                            MultiMediaDeviceActivity.setFileList(fileList);
                            startActivity(intent);
                        } else {
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(mActivity);
                            alertDialog.setCancelable(false).setTitle(R.string.warning).setMessage(R.string.str_no_file_to_play)
                                    .setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }).create().show();
                        }
                        break;
                    }
                    case 3: {
                        MultiMediaDeviceActivity.setFileList(fileList);
                        startActivity(intent);
                        break;
                    }
                    case 4: {
                        // The URL is the getSSL() value followed directly by the host; no port is
                        // inserted. This dereferences session, which is filled only by
                        // setQgenieInfo.
                        String AIRPLAY_WEB_URL = session.getSSL() + session.getServerHost() + "/airplay/web/pc/login.pc.php";
                        Uri linkUri = Uri.parse(AIRPLAY_WEB_URL);
                        Intent webIntent = new Intent(Intent.ACTION_VIEW, linkUri);
                        startActivity(webIntent);
                        break;
                    }
                    default:
                        break;
                }
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * This is the same layout as the AirPlay menu without the web entry. Positions 0 to 2 filter
     * by type, and position 3 opens the device screen with an empty list.
     */
    private void showDLNAOptionMenu() {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(mActivity, android.R.layout.select_dialog_item);
        adapter.add(getResources().getString(R.string.str_dialog_photo_file));
        adapter.add(getResources().getString(R.string.str_dialog_audio_file));
        adapter.add(getResources().getString(R.string.str_dialog_video_file));
        adapter.add(getResources().getString(R.string.str_dialog_dlna_control));

        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle(getString(R.string.str_dialog_title_dlna));
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int position) {
                ArrayList<FileItem> fileList = new ArrayList<>();
                QCL_Server fServer = ((NasFileListActivity) mActivity).getServer();
                Intent intent = new Intent(mActivity, MultiMediaDeviceActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("MultiMediaDeviceType", "DLNA");
                intent.putExtras(bundle);
                intent.putExtra("server", fServer);
                switch (position) {
                    case 0: {
                        fileList = ListController.getMediaFileList(mFileList, CommonResource.PHOTO_TYPE);
                        if (fileList.size() > 0) {
                            MultiMediaDeviceActivity.setFileList(fileList);

                            startActivity(intent);
                        } else {
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(mActivity);
                            alertDialog.setCancelable(false).setTitle(R.string.warning).setMessage(R.string.str_no_file_to_play)
                                    .setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }).create().show();
                        }
                        break;
                    }
                    case 1: {
                        fileList = ListController.getMediaFileList(mFileList, CommonResource.AUDIO_TYPE);
                        if (fileList.size() > 0) {
                            MultiMediaDeviceActivity.setFileList(fileList);

                            startActivity(intent);
                        } else {
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(mActivity);
                            alertDialog.setCancelable(false).setTitle(R.string.warning).setMessage(R.string.str_no_file_to_play)
                                    .setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }).create().show();
                        }
                        break;
                    }
                    case 2: {
                        fileList = ListController.getMediaFileList(mFileList, CommonResource.VIDEO_TYPE);
                        if (fileList.size() > 0) {
                            MultiMediaDeviceActivity.setFileList(fileList);
                            startActivity(intent);
                        } else {
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(mActivity);
                            alertDialog.setCancelable(false).setTitle(R.string.warning).setMessage(R.string.str_no_file_to_play)
                                    .setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }).create().show();
                        }
                        break;
                    }
                    case 3: {
                        MultiMediaDeviceActivity.setFileList(fileList);

                        startActivity(intent);
                        break;
                    }
                    default:
                        break;
                }
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * If the fragment is not attached yet, this falls back to getActivity() and quietly does
     * nothing when there is still no activity. Only a missing server or a QGenie server with a
     * non-guest login goes further.
     */
    private void checkInitialPage() {
        if(null == mActivity) {
            mActivity = getActivity();
        }

        if(null == mActivity) {
            return;
        }
        QCL_Server SelServer = ((NasFileListActivity) mActivity).getServer();
        if((null == SelServer) || (SelServer.isQGenie() && !SelServer.isGuestLogin())){
            // This work runs off the UI thread because it includes a battery query that can wait
            // up to 3000 ms.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Every exception in the thread is caught and only logged, so a failure
                    // silently skips both the setup screen and the firmware check.
                    try {
                        // This also fills session through getSession(), which the camera and
                        // AirPlay web cases read later.
                        setQgenieInfo();
                        NasFileListActivity mParentActiivty = ((NasFileListActivity) mActivity);
                        SharedPreferences prefs = mParentActiivty.getSharedPreferences("qgenie_initial_setting", Context.MODE_PRIVATE);
                        // A missing key defaults to 0, so the WiFi step is offered. A stored
                        // nonzero value sets showWiFiSecurityDialog to true, and true here means
                        // the step is suppressed.
                        int dont_show_again_wifi = prefs.getInt("qgenie_dont_show_again_wifi", 0);
                        boolean showWiFiSecurityDialog = false;
                        if (dont_show_again_wifi != 0) {
                            showWiFiSecurityDialog = true;
                        }
                        // The same inverted meaning applies here: a nonzero value suppresses the
                        // admin password step.
                        int dont_show_again_admin = prefs.getInt("qgenie_dont_show_again_admin", 0);
                        boolean showAdminPasswordDialog = false;
                        if (dont_show_again_admin != 0) {
                            showAdminPasswordDialog = true;
                        }
                        String wl_security_mode = "";
                        HashMap<String, Object> mWLANInfo = Device.getWLANInfo();
                        // If there is no WLAN info or no mode key, the mode stays empty and the
                        // WiFi step is never queued.
                        if (mWLANInfo != null && mWLANInfo.get("wl_security_mode") != null) {
                            wl_security_mode = mWLANInfo.get("wl_security_mode").toString();
                        }
                        ArrayList<String> configList = new ArrayList<String>();
                        // The mode is compared without regard to case, so "Disabled" also counts.
                        if (wl_security_mode.equalsIgnoreCase("disabled") && showWiFiSecurityDialog == false) {
                            configList.add("setupWiFiSecurity");
                        }
                        // A password equal to "admin" in any case queues the admin password step
                        // unless it was suppressed.
                        if (SelServer.getPassword().equalsIgnoreCase("admin") && showAdminPasswordDialog == false) {
                            configList.add("setupAdminPw");
                        }

                        // Steps are passed in order, with WiFi before admin. If any step is
                        // queued, the firmware check is skipped on this pass.
                        if (configList.size() != 0) {
                            Intent it = new Intent(mActivity, InitializePageActivity.class);
                            it.putExtra("server", SelServer);
                            it.putStringArrayListExtra("array", configList);
                            startActivity(it);
                        }else{
                            // Only a reading from 31 to 100 inclusive runs the firmware check. For
                            // example, 30 or 101 skips it.
                            int battery = Device.getBaterryStatusWithTimeout(3000);
                            if(battery>30&&battery<=100) {
                                firmwareCheck();
                            }
                        }
                    } catch (Exception e) {
                        DebugLog.log("Exception: " + e.toString());
                    }
                }
            }).start();

        }
    }

    /**
     * This copies session details into static fields of Utilities and Device, but only for admin
     * sessions. Otherwise those fields keep whatever values they held before.
     */
    private void setQgenieInfo() {
        session = getSession();
        if (session != null && session.isAdmin()){
            Utilities.HostName = session.getServer().getName();
            Device.DriveIP = session.getServerHost();
            Utilities.HostPort = session.getPort();
            Device.DriveWebPort = session.getQWebPort();
            // This always uses the http scheme, whatever the session's SSL setting.
            Device.DriveWebURL = "http://" + session.getServerHost();
            Device.DriveMacAddr = Utilities.getMacFromBssid(session.getServer().getMAC0());
        }
    }
    /**
     * Returns the cached session when there is one. A null result is not cached, so the next call
     * tries to acquire again.
     */
    private QCL_Session getSession() {
        if(session != null) {
            return session;
        }
        if(mCommandResultController == null) {
            mCommandResultController = new QBW_CommandResultController();
        }
        else {
            // This reuses the controller but clears the result of the previous acquire attempt.
            mCommandResultController.reset();
        }
        session = QBW_SessionManager.getSingletonObject().acquireSession(((NasFileListActivity) mActivity).getServer(), mCommandResultController);
        return session;
    }
}
