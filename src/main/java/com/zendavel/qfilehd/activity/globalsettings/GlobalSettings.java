/*
 * Settings screen that loads stored preferences into its rows, and writes a new value back on each
 * row tap, often also copying it into a static SystemConfig field so the change applies at once.
 * Photo auto-upload runs through a chain: showSelectAlbum picks a source policy,
 * showAutoUploadCustomAlbumDlg marks albums when the source is custom, and
 * ChoosePhotoAutoUploadServer picks the server. On return, onResume saves the chosen albums, asks
 * about a single folder, then asks about existing photos and restarts QsyncService. The two album
 * lists, the two policy ints and the static flags mShowUploadAllPhotoConfirm and mUploadFromNAS
 * carry state between these steps. The screen also covers the download folder path and its size
 * limit with an out-of-space check, the cache size and the video playback choices.
 */
package com.zendavel.qfilehd.activity.globalsettings;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.zendavel.qfile.R;
import com.zendavel.qfilehd.activity.serverlogin.ChoosePhotoAutoUploadServer;
import com.zendavel.qfilehd.activity.transferstatus.QsyncStatusActivity;
import com.zendavel.qfilehd.common.CommonActionBarActivity;
import com.zendavel.qfilehd.common.CommonResource;
import com.zendavel.qfilehd.common.ServerRuntimeDataManager;
import com.zendavel.qfilehd.common.SystemConfig;
import com.zendavel.qfilehd.common.util.AlertDialogProcess;
import com.zendavel.qfilehd.common.util.CacheParse;
import com.zendavel.qfilehd.common.util.FailedReason;
import com.zendavel.qfilehd.common.util.ItemProcessListenerInterface;
import com.zendavel.qfilehd.common.util.ServerAutoUploadAlbumSelectHelper;
import com.zendavel.qfilehd.controller.ServerExtraInfoController;
import com.zendavel.qfilehd.qsync.QsyncService;
import com.zendavel.qfilehd.qsync.QsyncUploadTaskManager;
import com.zendavel.qfilehd.service.DownloadService;
import com.zendavel.qfilehd.service.UploadService;
import com.lanmetro.base.ui.widget.dialog.QBU_MessageDialog;
import com.lanmetro.base.ui.widget.dialog.QBU_UtilViewHolder;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogManagerV2;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogMgr;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_ServerController;
import com.lanmetro.common.library.boxremoteserver.QCL_BoxServerUtil;
import com.lanmetro.common.library.database.data.QCL_DeviceAlbumItem;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.sdcard.QCL_SAFFunc;
import com.lanmetro.common.library.sdcard.QCL_StorageHelper;
import com.lanmetro.common.library.sdcard.QCL_StorageInfo;
import com.lanmetro.common.library.util.QCL_FileSizeConvert;
import com.lanmetro.common.library.util.QCL_NetworkCheck;
import com.lanmetro.debugtools.DebugLog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import org.talraren.filemanager.FileManagerActivity;
import org.talraren.filemanager.SdCardManagerActivity;
import org.talraren.util.UtilString;

/**
 * The Activity shows settings held in two SharedPreferences files and in per-server policies. Most
 * rows flip or choose a value and write it at once with commit(), so there is no separate save
 * step.
 */
public class GlobalSettings extends CommonActionBarActivity {

	/**
	 * Shows the summed size of the cache folders; startGetCacheSizeThread fills it from a worker
	 * thread.
	 */
	TextView cache_size;

	/**
	 * Toggle controls bound in initMainFrameControl and restored from preferences in init; each
	 * has a click listener that reads isChecked() and writes the matching key.
	 */
	CompoundButton checkBoxAutoLogin;
	CompoundButton checkBoxShowHiddenFiles;
	CompoundButton checkBoxDisplayPhotoThumbOnListing;
	CompoundButton checkBoxWebDav;
	CompoundButton checkBoxEnableDebugMessage;
	CompoundButton checkBoxShowTransferStatusNotification;
	CompoundButton checkBoxWifiOnly;
	CompoundButton checkBoxUseOriginalFilename;
	CompoundButton checkBoxUseOriginalFilenameQGenie;
	CompoundButton mCheckBoxPinTheLeftPanel;

	/**
	 * Views for the first auto-upload target (EVENT_QNAP); updatePhotoAutoUploadLayout switches
	 * between the info container and setupnowFrameLayout.
	 */
	View mAutoUploadPhotosFromPhotoGalleryContainer;
	View mAutoUploadPhotosInfoContainer;
	TextView photoautouploadselectalbumTextView;
	TextView photoautouploadserverTextView;
	TextView photoautouploadfolderTextView;
	Button changeButton;
	Button pauseresumeButton;
	Button resetButton;
	CompoundButton checkBoxTextMarquee;
	CompoundButton checkBoxThumbnailUpload;

	/**
	 * Setup prompt for the first target, shown only while no auto-upload server is assigned to it.
	 */
	View setupnowFrameLayout;

	/**
	 * Views for the second auto-upload target (EVENT_QGENIE), laid out like the first target's
	 * views.
	 */
	View mAutoUploadPhotosInfoContainerQGenie;
	TextView photoautouploadserverTextViewQGenie;
	TextView photoautouploadfolderTextViewQGenie;
	Button changeButtonQGenie;
	Button pauseresumeButtonQGenie;
	Button resetButtonQGenie;
	TextView photoautouploadselectalbumTextViewQGenie;
	View setupnowFrameLayoutQGenie;

	/**
	 * Views for the share-from-other-app target (EVENT_OPENIN), which has change and reset buttons
	 * but no pause button or album choice.
	 */
	View mShareFromOtherAppInfoContainer;
	TextView shareFromOtherAppserverTextView;
	TextView shareFromOtherAppfolderTextView;
	Button changeButtonOpenin;
	Button resetButtonOpenin;
	View setupnowFrameLayoutOpenin;
	View mResetAllWarningMessages;
	LinearLayout mLinearLayoutResetAllWarningMessages;
	LinearLayout linearLayoutWebDav;
	File f_local;
	int mLocalFolderSizeIndex = 0;
	/**
	 * In-memory pause state of the first target; updatePhotoAutoUploadLayout reloads it from
	 * pause_photo_auto_upload, so a toggle always starts from the stored value.
	 */
	boolean mPaused = false;
	/**
	 * Pause state of the second target, kept in step with pause_qgenie_photo_auto_upload in the
	 * same way as mPaused.
	 */
	boolean mQGenieAutoUploadPaused = false;

	TextView local_folder_size_text;

	View mShareFromOtherAppContainer;

	/**
	 * Set at the end of initMainFrameControl; checkEvent ignores radio changes until then.
	 */
	private boolean mInitFinish = false;
	/**
	 * Tags stored on the change, reset and pause buttons so that one shared listener can tell the
	 * three targets apart by casting getTag() to Integer.
	 */
	private final static int EVENT_QNAP = 0;
	private final static int EVENT_QGENIE = 1;
	private final static int EVENT_OPENIN = 2;
	/**
	 * Server-side prefix that updatePhotoAutoUploadLayout swaps for mQsyncDisplayPath when it
	 * shows the share-from-other-app destination.
	 */
	public final static String mQsyncFolderPath = "/home/.Qsync";
	public final static String mQsyncDisplayPath = "/Qsync";
	/**
	 * Album source picked in showSelectAlbum (1 all, 2 camera roll, 3 custom, from
	 * folderChoiseList); onResume stores it under auto_upload_select_folder once the server is
	 * chosen.
	 */
	private int mServerAutoUploadSelectAlbumpolicy = 0;
	/**
	 * Same as mServerAutoUploadSelectAlbumpolicy for the second target, stored under
	 * auto_upload_select_folder_qgenie.
	 */
	private int mQgenieAutoUploadSelectAlbumpolicy = 0;
	/**
	 * Selects which service showDialogTransferRuleChange updates: upload (UploadService plus
	 * QsyncService) or download (DownloadService).
	 */
	private final static int UPDATE_OVERWRITE_POLICY_UPLOAD = 0;
	private final static int UPDATE_OVERWRITE_POLICY_DOWNLOAD = 1;
	private int mOverwritePolicyUpdateMode = UPDATE_OVERWRITE_POLICY_UPLOAD;
	/**
	 * Download path seen at the last refresh; it starts empty, so the first onResume only records
	 * the path and never moves tasks.
	 */
	private String mPrevoiusDownloadFolderPath = "";
	private DownloadService mService = null;
	/**
	 * Loading dialog that processListener shows and hides while incomplete downloads are moved to
	 * a new folder.
	 */
	private ProgressDialog mProcessDialog = null;
	/**
	 * Static flags read and reset by onResume: mShowUploadAllPhotoConfirm makes onResume save the
	 * album selection, and mUploadFromNAS picks which target it is for.
	 */
	public static boolean mUploadFromNAS = true;
	public static boolean mShowUploadAllPhotoConfirm = false;
	/**
	 * The main preferences file; mPreferencesForQGenie holds only the two dont-show-again flags
	 * that the reset-warnings row clears.
	 */
	SharedPreferences preferences;
	SharedPreferences mPreferencesForQGenie;
	/**
	 * Holds the running free-space check so that startCheckDownloadFolderAvailableSizeThread can
	 * skip a second check while one is alive.
	 */
	private Thread mCheckFolderSizeThread = null;

	private String mVideoResolutionString = "";
	private String mVideoPlayerString = "";

	/**
	 * Device albums for each target; entries carry isSelect, which onResume reads to rebuild the
	 * stored album table (11 for this list, 12 for the other).
	 */
	private ArrayList<QCL_DeviceAlbumItem> mNASAlbumsList = new ArrayList<QCL_DeviceAlbumItem>();
	private ArrayList<QCL_DeviceAlbumItem> mQgenieAlbumsList = new ArrayList<QCL_DeviceAlbumItem>();
	/**
	 * Checked state parallel to the album list shown in showAutoUploadCustomAlbumDlg;
	 * mCheckAlbumSelectCount counts its true entries so the confirm button can be disabled at
	 * zero.
	 */
	private boolean[] mCheckedItems = null;
	private int mCheckAlbumSelectCount = 0;
	private Button mCheckAlbumPosButton = null;

	/**
	 * Defers to the base class and reports success unconditionally.
	 */
	@Override
	protected boolean initControl() {
		super.initControl();
		return true;
	}

	@Override
	protected int getIdMainContentLayout() {
		return R.layout.hd_activity_global_settings;
	}

	/**
	 * Binds every view, restores stored values, wires listeners and builds the loading dialog; the
	 * base class calls it with the layout from getIdMainContentLayout.
	 */
	@Override
	protected boolean initMainFrameControl(Bundle savedInstanceState) {
		// Both Exception and Error are caught and logged, so a failure part-way leaves later views
		// unbound but the method still reaches mInitFinish and the row wiring below.
		try {
			preferences = getSharedPreferences("fujitsunasexplorer_preferences", Context.MODE_PRIVATE);
			mPreferencesForQGenie = getSharedPreferences("qgenie_initial_setting", Context.MODE_PRIVATE);

			cache_size = (TextView) findViewById(R.id.cache_size);

			checkBoxAutoLogin = (CompoundButton) findViewById(R.id.checkBoxAutoLogin);
			checkBoxShowHiddenFiles = (CompoundButton) findViewById(R.id.checkBoxShowHiddenFiles);
			checkBoxDisplayPhotoThumbOnListing = (CompoundButton) findViewById(R.id.checkBox_DisplayPhotoThumbOnListing);
			checkBoxShowTransferStatusNotification = (CompoundButton) findViewById(R.id.checkBoxShowTransferStatusNotification);
			checkBoxWebDav = (CompoundButton) findViewById(R.id.checkBoxWebDav);
			checkBoxEnableDebugMessage = (CompoundButton) findViewById(R.id.checkBoxEnableDebugMessage);
			// Labels come from stored indexes into string arrays; upload_after_edit defaults to 2,
			// the two sort keys to 0, and an index outside its array leaves the label untouched.
			setFileSortByString((TextView) findViewById(R.id.file_sort_by_text), preferences.getInt("file_list_sorting_type", 0));
			setSortOrderString((TextView) findViewById(R.id.sort_order_text), preferences.getInt("file_list_sorting_direction", 0));
			setUploadAfterEditString((TextView) findViewById(R.id.upload_after_edit_text), preferences.getInt("upload_after_edit", 2));
			mCheckBoxPinTheLeftPanel = (CompoundButton) findViewById(R.id.checkBox_pinTheLeftPanel);
            // The pin toggle reads the static SystemConfig value rather than a preference;
            // pinTheLeftPanelEvent keeps both in step.
            mCheckBoxPinTheLeftPanel.setChecked(SystemConfig.PIN_THE_LEFT_PANEL);

			checkBoxWifiOnly = (CompoundButton) findViewById(R.id.checkBoxWifiOnly);
			checkBoxUseOriginalFilename = (CompoundButton) findViewById(R.id.checkBoxUseOriginalFilename);
			mAutoUploadPhotosFromPhotoGalleryContainer = (View) findViewById(R.id.auto_upload_photos_from_photo_gallery_container);
			mAutoUploadPhotosInfoContainer = (View) findViewById(R.id.auto_upload_photos_info_container);
			photoautouploadserverTextView = (TextView) findViewById(R.id.photoautouploadserverTextView);
			photoautouploadfolderTextView = (TextView) findViewById(R.id.photoautouploadfolderTextView);
			photoautouploadselectalbumTextView = (TextView) findViewById(R.id.photoautouploadselectalbumTextView);

			mAutoUploadPhotosInfoContainerQGenie = (View) findViewById(R.id.auto_upload_photos_info_container_qgenie);
			photoautouploadfolderTextViewQGenie = (TextView) findViewById(R.id.photoautouploadfolderTextView_qgenie);
			photoautouploadserverTextViewQGenie = (TextView) findViewById(R.id.photoautouploadserverTextView_qgenie);
			checkBoxUseOriginalFilenameQGenie = (CompoundButton) findViewById(R.id.checkBoxUseOriginalFilename_qgenie);
			photoautouploadselectalbumTextViewQGenie = (TextView) findViewById(R.id.photoautouploadselectalbumTextView_qgenie);

			changeButton = (Button) findViewById(R.id.changeButton);
			checkBoxTextMarquee = (CompoundButton) findViewById(R.id.checkBox_TextMarquee);
			checkBoxThumbnailUpload = (CompoundButton) findViewById(R.id.checkBox_ThumbnailUpload);

			mShareFromOtherAppContainer = (View) findViewById(R.id.share_from_other_app_container);
			mShareFromOtherAppInfoContainer = (View) findViewById(R.id.share_from_other_app_info_container);
			shareFromOtherAppserverTextView = (TextView) findViewById(R.id.photoautouploadserverTextView_openin);
			shareFromOtherAppfolderTextView = (TextView) findViewById(R.id.photoautouploadfolderTextView_openin);
			changeButtonOpenin = (Button) findViewById(R.id.changeButton_openin);
			// Each button is null-checked, so an id the inflated layout lacks is skipped instead
			// of throwing.
			if (changeButtonOpenin != null) {
				// The tag must be set for every view given a shared listener, because those
				// listeners unbox getTag() to int.
				changeButtonOpenin.setTag(EVENT_OPENIN);
				changeButtonOpenin.setOnClickListener(changePhotoAutoUploadEvent);
			}
			resetButtonOpenin = (Button) findViewById(R.id.resetButton_openin);
			if (resetButtonOpenin != null) {
				resetButtonOpenin.setTag(EVENT_OPENIN);
				resetButtonOpenin.setOnClickListener(resetPhotoAutoUploadEvent);
			}
			setupnowFrameLayoutOpenin = (View) findViewById(R.id.setupnowFrameLayout_openin);

			if (changeButton != null) {
				changeButton.setTag(EVENT_QNAP);
				changeButton.setOnClickListener(changePhotoAutoUploadEvent);
			}
			changeButtonQGenie = (Button) findViewById(R.id.changeButton_qgenie);
			if (changeButtonQGenie != null) {
				changeButtonQGenie.setTag(EVENT_QGENIE);
				changeButtonQGenie.setOnClickListener(changePhotoAutoUploadEvent);
			}

			resetButton = (Button) findViewById(R.id.resetButton);
			if (resetButton != null) {
				resetButton.setTag(EVENT_QNAP);
				resetButton.setOnClickListener(resetPhotoAutoUploadEvent);
			}
			resetButtonQGenie = (Button) findViewById(R.id.resetButton_qgenie);
			if (resetButtonQGenie != null) {
				resetButtonQGenie.setTag(EVENT_QGENIE);
				resetButtonQGenie.setOnClickListener(resetPhotoAutoUploadEvent);
			}
			pauseresumeButton = (Button) findViewById(R.id.pauseresumeButton);
			if (pauseresumeButton != null) {
				pauseresumeButton.setTag(EVENT_QNAP);
				pauseresumeButton.setOnClickListener(pauseresumePhotoAutoUploadEvent);
			}
			pauseresumeButtonQGenie = (Button) findViewById(R.id.pauseresumeButton_qgenie);
			if (pauseresumeButtonQGenie != null) {
				pauseresumeButtonQGenie.setTag(EVENT_QGENIE);
				pauseresumeButtonQGenie.setOnClickListener(pauseresumePhotoAutoUploadEvent);
			}

			setupnowFrameLayout = (View) findViewById(R.id.setupnowFrameLayout);
			setupnowFrameLayoutQGenie = (View) findViewById(R.id.setupnowFrameLayout_qgenie);

			local_folder_size_text = (TextView) findViewById(R.id.Local_folder_size_text);

			Button btnDone = (Button) findViewById(R.id.SettingButton);
			View btnBack = findViewById(R.id.backButton);
			btnBack.setOnClickListener(backEvent);
			// The touch listener only recolors the text and returns false, so the click still
			// reaches doneEvent.
			btnDone.setOnTouchListener(touchEvent);
			btnDone.setOnClickListener(doneEvent);

			// Sets the resolution and player labels from preferences before init() fills the
			// remaining rows.
			initVideoPlaybackResolution();
			initVideoPlaybackPlayer();

			// Loads the albums previously saved for each target (table 11 first, 12 second), the
			// same table numbers onResume uses when it rewrites them.
			mNASAlbumsList = ServerAutoUploadAlbumSelectHelper.getAlbumList(11);
			mQgenieAlbumsList = ServerAutoUploadAlbumSelectHelper.getAlbumList(12);

			// Runs after all views are bound because init() dereferences the checkboxes without
			// null checks.
			init();
			mService = CommonResource.getDownloadService();
			// Back can cancel the dialog but a touch outside cannot; processListener shows it only
			// while it is not already showing.
			mProcessDialog = new ProgressDialog(this);
			mProcessDialog.setMessage(getString(com.zendavel.media.R.string.loading));
			mProcessDialog.setIndeterminate(true);
			mProcessDialog.setCancelable(true);
			mProcessDialog.setCanceledOnTouchOutside(false);

		} catch (Exception ex) {
			ex.printStackTrace();
			DebugLog.log(ex);
		} catch (Error err) {
			DebugLog.log(err);
		}

		mInitFinish = true;
		preferences.edit();
		preferences.getInt("folder_size", CommonResource.getDownloadFolderSizeDefaultValue());

		// Shared click handler for whole rows: a row flips its own checkbox first and then calls
		// that checkbox's listener, which reads isChecked(), so the flip must come first or the
		// old value would be saved.
		OnClickListener listItemClickEvent = new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Two switches run in sequence; an id matches at most one of them and falls to the
				// other's default.
				switch (v.getId()) {
					    case R.id.linearLayout_Webdav:
                        if (checkBoxWebDav != null) {
                            checkBoxWebDav.setChecked(!checkBoxWebDav.isChecked());
                            webDavCheckBoxEvent.onClick(checkBoxWebDav);
                        }
                        break;
                    case R.id.TextMarquee_setting:
                        if (checkBoxTextMarquee != null) {
                            checkBoxTextMarquee.setChecked(!checkBoxTextMarquee.isChecked());
                            // Several listeners ignore their View argument, so passing null here
                            // is harmless.
                            textMarqueeCheckBoxEvent.onClick(null);
                        }
                        break;
                    case R.id.Thumbnail_upload_setting:
                        if (checkBoxThumbnailUpload != null) {
                            checkBoxThumbnailUpload.setChecked(!checkBoxThumbnailUpload.isChecked());
                            thumbnailUploadCheckBoxEvent.onClick(null);
                        }
                        break;
                    case R.id.linearLayout_ShowDebugMessage:
                        if (checkBoxEnableDebugMessage != null) {
                            checkBoxEnableDebugMessage.setChecked(!checkBoxEnableDebugMessage.isChecked());
                            enableDebugMessageCheckBoxEvent.onClick(checkBoxEnableDebugMessage);
                        }
                        break;
                    case R.id.pinLeftPanel:
                    	// Pinning toggles from SystemConfig rather than from the checkbox, so this
                    	// case does not flip mCheckBoxPinTheLeftPanel beforehand.
                    	pinTheLeftPanelEvent.onClick(null);
                        break;
                    default:
                        break;
                }
				switch (v.getId()) {
					case R.id.auto_login:
						if (checkBoxAutoLogin != null) {
							checkBoxAutoLogin.setChecked(!checkBoxAutoLogin.isChecked());
							autoLoginCheckBoxEvent.onClick(checkBoxAutoLogin);
						}
						break;
					case R.id.auto_upload_photos_use_original_filename:
						if (checkBoxUseOriginalFilename != null) {
							// The tag is set before the toggle; useOriginalFilenameCheckBoxEvent
							// itself reads only the checkbox state.
							checkBoxUseOriginalFilename.setTag(EVENT_QNAP);
							checkBoxUseOriginalFilename.setChecked(!checkBoxUseOriginalFilename.isChecked());
							useOriginalFilenameCheckBoxEvent.onClick(checkBoxUseOriginalFilename);
						}
						break;

					case R.id.auto_upload_photos_use_original_filename_qgenie:
						if (checkBoxUseOriginalFilenameQGenie != null) {
							checkBoxUseOriginalFilenameQGenie.setTag(EVENT_QGENIE);
							checkBoxUseOriginalFilenameQGenie.setChecked(!checkBoxUseOriginalFilenameQGenie.isChecked());
							useQGenieOriginalFilenameCheckBoxEvent.onClick(checkBoxUseOriginalFilenameQGenie);
						}
						break;
					case R.id.browsing_photo_size:
						chooseBrowsingPhotoSize();
						break;
					case R.id.display_tansfer_notification_bar:
						if (checkBoxShowTransferStatusNotification != null) {
							checkBoxShowTransferStatusNotification.setChecked(!checkBoxShowTransferStatusNotification.isChecked());
							showTransferStatusNotificationCheckBoxEvent.onClick(checkBoxShowTransferStatusNotification);
						}
						break;
					case R.id.photo_display_with_thumbnail_lists:
						if (checkBoxDisplayPhotoThumbOnListing != null) {
							checkBoxDisplayPhotoThumbOnListing.setChecked(!checkBoxDisplayPhotoThumbOnListing.isChecked());
							displayPhotoThumbOnListingCheckBoxEvent.onClick(checkBoxDisplayPhotoThumbOnListing);
						}
						break;
					case R.id.show_hidden_files:
						if (checkBoxShowHiddenFiles != null) {
							checkBoxShowHiddenFiles.setChecked(!checkBoxShowHiddenFiles.isChecked());
							showHiddenFilesCheckBoxEvent.onClick(checkBoxShowHiddenFiles);
						}
						break;
					case R.id.wifi_only:
						if (checkBoxWifiOnly != null) {
							checkBoxWifiOnly.setChecked(!checkBoxWifiOnly.isChecked());
							wifiOnlyCheckBoxEvent.onClick(checkBoxWifiOnly);
						}
						break;
					case R.id.setupnowbtn:
					    setupPhotoAutoUploadEvent.onClick(null);
						break;
					case R.id.setupnowbtn_qgenie:
					    setupQGeniePhotoAutoUploadEvent.onClick(null);
						break;
					case R.id.setupnowbtn_openin:
						setupShareFromOtherAppEvent.onClick(null);
						break;
					case R.id.sort_order:
						sortOrderEvent.onClick(null);
						break;
					case R.id.upload_after_edit:
						uploadPolicyAfterEditEvent.onClick(null);
						break;
					case R.id.file_sort_by:
						fileSortByEvent.onClick(null);
						break;
					case R.id.playback_resolution:
						videoResolutionByEvent.onClick(null);
						break;
					case R.id.playback_player:
						videoPlayerByEvent.onClick(null);
						break;
					case R.id.video_quality:
						videoQualityEvent.onClick(null);
						break;
					case R.id.folder_path:
						changeFolderPath();
						break;
					case R.id.for_uploads:
						chooseForUploads();
						break;
					case R.id.for_downloads:
						chooseForDownloads();
						break;
					case R.id.folder_size:
						folderSizeEvent.onClick(null);
						break;
					case R.id.clear_cache:
						clearEvent.onClick(null);
						break;
					// Puts back the values init() treats as nothing suppressed (both show flags 1,
					// both dont-show flags 0), so the row hides itself now and stays hidden on the
					// next visit.
					case R.id.linearLayout_ResetAllWarningMessages:
						mLinearLayoutResetAllWarningMessages.setVisibility(View.GONE);
						preferences.edit().putInt("show_realtime_transcode_warning_message", 1).commit();
						preferences.edit().putInt("show_open_video_message", 1).commit();
						mPreferencesForQGenie.edit().putInt("qgenie_dont_show_again_wifi", 0).commit();
						mPreferencesForQGenie.edit().putInt("qgenie_dont_show_again_admin", 0).commit();

						// The confirmation is shown after all four commits have been written.
						QBU_DialogManagerV2.showMessageDialog(GlobalSettings.this, "", getString(com.zendavel.media.R.string.setup_is_complete));
						break;
					default:
						break;
				}
			}
		};

		// Every row id that gets listItemClickEvent; ids not found in the layout are skipped by
		// the null check below.
		int[] listItems = { R.id.folder_size, R.id.folder_path, R.id.clear_cache, R.id.auto_login,R.id.browsing_photo_size,
				            R.id.TextMarquee_setting, R.id.Thumbnail_upload_setting, R.id.show_hidden_files,
				            R.id.photo_display_with_thumbnail_lists, R.id.file_sort_by, R.id.sort_order,R.id.upload_after_edit,
				            R.id.linearLayout_Webdav, R.id.video_quality,R.id.linearLayout_VideoPlaybackResolution,
							R.id.linearLayout_ShowDebugMessage, R.id.for_uploads, R.id.for_downloads, R.id.display_tansfer_notification_bar,
				            R.id.wifi_only,R.id.playback_resolution, R.id.playback_player, R.id.setupnowbtn, R.id.setupnowbtn_qgenie, R.id.setupnowbtn_openin,
							R.id.auto_upload_photos_use_original_filename,R.id.auto_upload_photos_use_original_filename_qgenie,
							R.id.linearLayout_ResetAllWarningMessages,R.id.pinLeftPanel};
		for (int item : listItems) {
			View view = findViewById(item);
			if (view != null) {
				view.setOnClickListener(listItemClickEvent);
			}
		}
		
		// Turns on the Up affordance and sets the title when the base class provides an action
		// bar.
		if (mActionBar != null) {
			mActionBar.setDisplayHomeAsUpEnabled(true);
			mActionBar.setHomeButtonEnabled(true);
			mActionBar.setTitle(com.zendavel.media.R.string.settings);
		}
		return true;
	}

	/**
	 * Handles the storage-access tree pick made under request code 100: a cancel shows a note, and
	 * an OK result is accepted only for a removable volume whose picked folder equals the current
	 * download path.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 100) {
			if (resultCode == Activity.RESULT_CANCELED) {
				Toast.makeText(this, com.zendavel.media.R.string.other_path_note, Toast.LENGTH_LONG).show();
			} else if (resultCode == Activity.RESULT_OK) {
				Uri treeUri = data.getData();
				// Only external-storage document URIs are examined; any other tree URI is ignored
				// without feedback.
				if (QCL_SAFFunc.isExternalStorageDocument(treeUri)) {
					String selectedPath = QCL_SAFFunc.getAbsolutePath(this, treeUri, true);
					boolean isOutOfScope = true;

					// Finds the first volume that contains the picked path: a removable one clears
					// isOutOfScope, a non-removable one ends the method silently, and no match
					// leaves the path out of scope.
					for (QCL_StorageInfo qclStorageInfo : QCL_SAFFunc.getStorageInfo(this)) {
						if (QCL_StorageHelper.isHasSubPath(selectedPath, qclStorageInfo.mAbsolutePath)) {
							if (qclStorageInfo.mIsRemovable.equals("Yes")) {
								isOutOfScope = false;
							} else {
								return;
							}
							break;
						}
					}

					if (isOutOfScope) {
						Toast.makeText(this, com.zendavel.media.R.string.other_path_note, Toast.LENGTH_LONG).show();
						return;
					}

					String preDownloadPath = SystemConfig.getDownloadPath(this);
					// A trailing slash is tolerated on one side only; for example, a stored path
					// of /storage/X/Download/ matches a picked /storage/X/Download through the
					// second test.
					if (!preDownloadPath.equals(selectedPath) && !preDownloadPath.equals(selectedPath + "/")) {
						new AlertDialog.Builder(this).setTitle(getString(com.zendavel.media.R.string.folder_mismatch))
								.setMessage(String.format(getString(com.zendavel.media.R.string.please_select_the_same_folder_as_below), SystemConfig.getDownloadPath(this)))
								.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										Toast.makeText(GlobalSettings.this, com.zendavel.media.R.string.other_path_note, Toast.LENGTH_LONG).show();
									}
								}).show();
					} else {
						// Only a matching pick reaches here, where the permission for the tree URI
						// is handed to QCL_SAFFunc.setDocumentFolderPermission.
						QCL_SAFFunc.setDocumentFolderPermission(this, treeUri);
					}
				}
			}
		}
	}

	/**
	 * After each return to the screen, finishes a pending auto-upload setup if the static flag is
	 * set, then refreshes the download path, the cache size and the auto-upload rows.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		try {
			if (mShowUploadAllPhotoConfirm) {
				SharedPreferences.Editor editor = preferences.edit();
				// mUploadFromNAS false selects the second target; its keys use the qgenie_ prefix
				// and its album table is 12.
				if (!mUploadFromNAS) {
					// Marks the target for reset, unpauses it, clears the existing-photos choice
					// and stores the album policy from showSelectAlbum before any dialog is shown.
					editor.putInt("qgenie_start_use_bucket_id", 1).commit();
					editor.putInt("reset_qgenie_photo_auto_upload", 1).commit();
					editor.putInt("qgenie_photo_auto_upload_existing_photos", 0).commit();
					editor.putInt("pause_qgenie_photo_auto_upload", 0).commit();
					editor.putInt("auto_upload_select_folder_qgenie", mQgenieAutoUploadSelectAlbumpolicy).commit();
					// The album table is rebuilt off the UI thread: every stored album is removed
					// first so that deselected ones drop out, then each entry with isSelect is
					// added under its bucket id.
					new Thread(new Runnable() {
						@Override
						public void run() {
                            ServerAutoUploadAlbumSelectHelper.removeAllAlbum(GlobalSettings.this, 12);
                            for (int count = 0; count < mQgenieAlbumsList.size(); count++) {
                                if (mQgenieAlbumsList.get(count).isSelect()) {
                                    QCL_DeviceAlbumItem item = new QCL_DeviceAlbumItem();
                                    item.setAlbumId(mQgenieAlbumsList.get(count).getAlbumId());
                                    item.setAlbumName(mQgenieAlbumsList.get(count).getAlbumName());
                                    item.setBucketId(mQgenieAlbumsList.get(count).getBucketId());
                                    ServerAutoUploadAlbumSelectHelper.addAlbum(mQgenieAlbumsList.get(count).getBucketId(), item,GlobalSettings.this, 12);
                                }
                            }
                            // The follow-up dialog is posted back to the UI thread, and only after
                            // the table rewrite, so the later prompts see the saved albums.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showDialogAutoUploadToSingleFolder(false);
                                }
                            });
                        }
					}).start();
				} else {
					editor.putInt("nas_start_use_bucket_id", 1).commit();
					editor.putInt("reset_photo_auto_upload", 1).commit();
					editor.putInt("photo_auto_upload_existing_photos", 0).commit();
					editor.putInt("pause_photo_auto_upload", 0).commit();
					editor.putInt("auto_upload_select_folder", mServerAutoUploadSelectAlbumpolicy).commit();

                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            ServerAutoUploadAlbumSelectHelper.removeAllAlbum(GlobalSettings.this, 11);
                            for (int count = 0; count < mNASAlbumsList.size(); count++) {
                                if (mNASAlbumsList.get(count).isSelect()) {
                                    QCL_DeviceAlbumItem item = new QCL_DeviceAlbumItem();
                                    item.setAlbumId(mNASAlbumsList.get(count).getAlbumId());
                                    item.setAlbumName(mNASAlbumsList.get(count).getAlbumName());
                                    item.setBucketId(mNASAlbumsList.get(count).getBucketId());
                                    ServerAutoUploadAlbumSelectHelper.addAlbum(mNASAlbumsList.get(count).getBucketId(), item, GlobalSettings.this, 11);
                                }
                            }
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showDialogAutoUploadToSingleFolder(true);
                                }
                            });
                        }
                    }).start();
				}
				// Both statics are reset so a later resume does not repeat the setup, and the
				// default target goes back to the first one.
				mShowUploadAllPhotoConfirm = false;
				mUploadFromNAS = true;
			}
			// Called on every resume, so a folder chosen in the folder picker is detected here and
			// incomplete downloads are moved to it.
			updateDownloadFolderPathLayout();
			startGetCacheSizeThread();
			updatePhotoAutoUploadLayout();
		} catch ( Exception ex ) {
			DebugLog.log(ex);
		} catch ( Error err ) {
			DebugLog.log(err);
		}
	}

	/**
	 * Asks whether all photos go to one folder, saves 1 for the first choice and 0 for the other
	 * under the target's key, then continues to that target's existing-photos prompt.
	 */
	private void showDialogAutoUploadToSingleFolder(final boolean isNAS) {

        final ArrayList<HashMap<String,String>> arrayChoiceList = new ArrayList<HashMap<String,String>>();
        HashMap<String, String> item = new HashMap<String, String>();
        item.put("item_master_info",getString(com.zendavel.media.R.string.yes));
        arrayChoiceList.add(item);
        item = new HashMap<String, String>();
        item.put("item_master_info",getString(com.zendavel.media.R.string.no_create_subfolder_auto));
        arrayChoiceList.add(item);

        View.OnClickListener confirmItemListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QBU_UtilViewHolder holder = (QBU_UtilViewHolder) v.getTag();
                // With no view holder on the tag, position stays 0 and the answer counts as the
                // first choice (yes).
                int position = 0;
                if (holder != null) {
                    position = holder.position;
                }
				if (QBU_DialogMgr.getInstance() != null) {
					QBU_DialogMgr.getInstance().closeDialog();
				}
				SharedPreferences.Editor editor = preferences.edit();
				if(isNAS){
					// The choice is recognized by comparing the row's label with the yes string,
					// not by its position.
					if (arrayChoiceList.get(position).containsValue(getString(com.zendavel.media.R.string.yes))) {
						editor.putInt("nas_autoupload_to_single_folder", 1).commit();
					} else {
						editor.putInt("nas_autoupload_to_single_folder", 0).commit();
					}
					showDialogNASAutoUploadConfirm();
				}else{
					if (arrayChoiceList.get(position).containsValue(getString(com.zendavel.media.R.string.yes))) {
						editor.putInt("qgenie_autoupload_to_single_folder", 1).commit();
					} else {
						editor.putInt("qgenie_autoupload_to_single_folder", 0).commit();
					}
					showDialogQgenieAutoUploadConfirm();
				}
             }
        };

        QBU_DialogManagerV2.showMultiItemDialog(GlobalSettings.this, getString(com.zendavel.media.R.string.do_you_want_to_upload_all_of_the_photos_to_a_single_folder), arrayChoiceList, null, false, false, null, null, false, confirmItemListener);
	}

    /**
     * Second-target final step: stops QsyncService, offers the original-filename option, and
     * restarts the service from either button once the existing-photos choice is saved.
     */
    private void showDialogQgenieAutoUploadConfirm() {

		final SharedPreferences.Editor editor = preferences.edit();
		final Intent photoAutoUplodServiceIntent = new Intent(GlobalSettings.this, QsyncService.class);
		// The service is stopped before the prompt and started again from both buttons; the dialog
		// cannot be cancelled, so the service restarts whichever button is pressed.
		stopService(photoAutoUplodServiceIntent);

		View view = View.inflate(this, R.layout.checkbox_framelayout, null);
		CheckBox defaultCheckBox = (CheckBox) view.findViewById(com.zendavel.media.R.id.checkbox);
		defaultCheckBox.setText(com.zendavel.media.R.string.str_use_original_filename);
		if (preferences.getInt("qgenie_photo_upload_use_original_filename", 0) == 1) {
			defaultCheckBox.setChecked(true);
		} else {
			defaultCheckBox.setChecked(false);
		}
		// The checkbox writes its preference on every change, independent of which button ends the
		// dialog.
		defaultCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				DebugLog.log("isChecked: " + isChecked);
				SharedPreferences.Editor editor = preferences.edit();
				if (isChecked) {
					editor.putInt("qgenie_photo_upload_use_original_filename", 1).commit();
				} else {
					editor.putInt("qgenie_photo_upload_use_original_filename", 0).commit();
				}
			}
		});

		new AlertDialog.Builder(GlobalSettings.this).setCancelable(false)
				.setTitle(getString(com.zendavel.media.R.string.str_upload_now_prompt))
				.setMessage(getResources().getString(com.zendavel.media.R.string.str_upload_existing_photo_prompt_message))
				.setView(view)
				.setPositiveButton(getString(com.zendavel.media.R.string.str_yes), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int i) {
						// Yes stores 1 for existing photos; showDialogAutoUploadSetupSuccess reads
						// that value to decide whether to open the status screen.
						editor.putInt("qgenie_photo_auto_upload_existing_photos", 1).commit();
						GlobalSettings.this.startService(photoAutoUplodServiceIntent);
						updatePhotoAutoUploadLayout();
						showDialogAutoUploadSetupSuccess();
					}
				})
				.setNegativeButton(getResources().getString(com.zendavel.media.R.string.str_no), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						preferences.edit().putInt("qgenie_photo_auto_upload_existing_photos", 0).commit();
						GlobalSettings.this.startService(photoAutoUplodServiceIntent);
						updatePhotoAutoUploadLayout();
						showDialogAutoUploadSetupSuccess();
					}
				}).create().show();
	}

	/**
	 * Same sequence as showDialogQgenieAutoUploadConfirm for the first target, using the keys
	 * without the qgenie_ prefix.
	 */
	private void showDialogNASAutoUploadConfirm() {
		final SharedPreferences.Editor editor = preferences.edit();
		final Intent photoAutoUplodServiceIntent = new Intent(GlobalSettings.this, QsyncService.class);
		stopService(photoAutoUplodServiceIntent);

		View view = View.inflate(this, R.layout.checkbox_framelayout, null);
		CheckBox defaultCheckBox = (CheckBox) view.findViewById(com.zendavel.media.R.id.checkbox);
		defaultCheckBox.setText(com.zendavel.media.R.string.str_use_original_filename);
		if (preferences.getInt("photo_upload_use_original_filename", 0) == 1) {
			defaultCheckBox.setChecked(true);
		} else {
			defaultCheckBox.setChecked(false);
		}

		defaultCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				DebugLog.log("isChecked: " + isChecked);
				SharedPreferences.Editor editor = preferences.edit();
				if (isChecked) {
					editor.putInt("photo_upload_use_original_filename", 1).commit();
				} else {
					editor.putInt("photo_upload_use_original_filename", 0).commit();
				}
			}
		});

		new AlertDialog.Builder(GlobalSettings.this).setCancelable(false)
				.setTitle(getString(com.zendavel.media.R.string.str_upload_now_prompt))
				.setMessage(getResources().getString(com.zendavel.media.R.string.str_upload_existing_photo_prompt_message))
				.setView(view)
				.setPositiveButton(getString(com.zendavel.media.R.string.str_yes), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int i) {
						editor.putInt("photo_auto_upload_existing_photos", 1).commit();
						GlobalSettings.this.startService(photoAutoUplodServiceIntent);
						updatePhotoAutoUploadLayout();
						showDialogAutoUploadSetupSuccess();
					}
				})
				.setNegativeButton(getResources().getString(com.zendavel.media.R.string.str_no), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						preferences.edit().putInt("photo_auto_upload_existing_photos", 0).commit();
						GlobalSettings.this.startService(photoAutoUplodServiceIntent);
						updatePhotoAutoUploadLayout();
						showDialogAutoUploadSetupSuccess();
					}
				}).create().show();
	}

	@Override
	protected void onPause() {
		super.onPause();
		DebugLog.log("onPause");
	}
	/**
	 * Saves the checkbox's current state; callers flip the checkbox before calling, so this stores
	 * the new value.
	 */
	private OnClickListener autoLoginCheckBoxEvent = new OnClickListener() {
		@Override
		public void onClick(View v) {
			SharedPreferences.Editor editor = preferences.edit();
			if (checkBoxAutoLogin.isChecked()) editor.putInt("auto_login", 1).commit();
			else editor.putInt("auto_login", 0).commit();
		}
	};

	/**
	 * Turning notifications off also calls updateNotification with false right away; turning them
	 * on only stores the flag.
	 */
	private OnClickListener showTransferStatusNotificationCheckBoxEvent = new OnClickListener() {
		@Override
		public void onClick(View v) {
			SharedPreferences.Editor editor = preferences.edit();
			if (checkBoxShowTransferStatusNotification.isChecked()) editor.putInt("show_transfer_status_notification", 1).commit();
			else {
				editor.putInt("show_transfer_status_notification", 0).commit();
				CommonResource.updateNotification(GlobalSettings.this, false);
			}
		}
	};

	/**
	 * Copies the value into SystemConfig.DISPLAY_PHOTO_THUMB as well, so screens that read the
	 * static field see it without reloading preferences.
	 */
	private OnClickListener displayPhotoThumbOnListingCheckBoxEvent = new OnClickListener() {
		@Override
		public void onClick(View v) {
			SharedPreferences.Editor editor = preferences.edit();
			if (checkBoxDisplayPhotoThumbOnListing.isChecked()) {
				editor.putInt("display_photo_thumb_on_listing", 1).commit();
				SystemConfig.DISPLAY_PHOTO_THUMB = 1;
			} else {
				editor.putInt("display_photo_thumb_on_listing", 0).commit();
				SystemConfig.DISPLAY_PHOTO_THUMB = 0;
			}
		}
	};

	private OnClickListener showHiddenFilesCheckBoxEvent = new OnClickListener() {
		@Override
		public void onClick(View v) {
			SharedPreferences.Editor editor = preferences.edit();
			if (checkBoxShowHiddenFiles.isChecked()) editor.putInt("show_hidden_files", 1).commit();
			else editor.putInt("show_hidden_files", 0).commit();
		}
	};
	
	/**
	 * Stores the flag and mirrors it into SystemConfig.WEBDAV_TURNON; init() hides this row, so it
	 * is reachable only if the row is shown again.
	 */
	private OnClickListener webDavCheckBoxEvent = new OnClickListener() {
        @Override
        public void onClick(View v) {
            SharedPreferences.Editor editor = preferences.edit();
            if (checkBoxWebDav.isChecked()){
            	editor.putInt("webdav_enable", 1).commit();
            	SystemConfig.WEBDAV_TURNON = 1;
            }else{ 
            	editor.putInt("webdav_enable", 0).commit();
            	SystemConfig.WEBDAV_TURNON = 0;
            }
        }
	};

	/**
	 * Mirrors the debug-toast flag into SystemConfig.ENABLE_DEBUG_TOAST; the row is shown only
	 * when ENABLE_INTERNAL_DEBUG_MODE is set.
	 */
	private OnClickListener enableDebugMessageCheckBoxEvent = new OnClickListener() {
		@Override
		public void onClick(View v) {
			SharedPreferences.Editor editor = preferences.edit();
			if (checkBoxEnableDebugMessage.isChecked()){
				editor.putInt("debug_toast", 1).commit();
				SystemConfig.ENABLE_DEBUG_TOAST = 1;
			}else{ 
				editor.putInt("debug_toast", 0).commit();
				SystemConfig.ENABLE_DEBUG_TOAST = 0;
			}
		}
	};

	/**
	 * The commit must come before showDialogWifiOnlyRuleChange, whose worker thread reads
	 * wifi_only from preferences to decide whether to pause or restart transfers.
	 */
	private OnClickListener wifiOnlyCheckBoxEvent = new OnClickListener() {
		@Override
		public void onClick(View v) {
			SharedPreferences.Editor editor = preferences.edit();
			if (checkBoxWifiOnly.isChecked()) editor.putInt("wifi_only", 1).commit();
			else editor.putInt("wifi_only", 0).commit();
			showDialogWifiOnlyRuleChange();
		}
	};

	private OnClickListener useOriginalFilenameCheckBoxEvent = new OnClickListener() {
		@Override
		public void onClick(View v) {
			SharedPreferences.Editor editor = preferences.edit();
			if (checkBoxUseOriginalFilename.isChecked()) editor.putInt("photo_upload_use_original_filename", 1).commit();
			else editor.putInt("photo_upload_use_original_filename", 0).commit();
		}
	};

	private OnClickListener useQGenieOriginalFilenameCheckBoxEvent = new OnClickListener() {
		@Override
		public void onClick(View v) {
			SharedPreferences.Editor editor = preferences.edit();
			if (checkBoxUseOriginalFilenameQGenie.isChecked()) {
				editor.putInt("qgenie_photo_upload_use_original_filename", 1).commit();
			} else {
				editor.putInt("qgenie_photo_upload_use_original_filename", 0).commit();
			}
		}
	};

	/**
	 * Needs a server controller with at least one server, otherwise does nothing; the share target
	 * opens the server chooser directly, while the other two first pass through the album source
	 * dialog.
	 */
	private OnClickListener changePhotoAutoUploadEvent = new OnClickListener() {
		@Override
		public void onClick(View v) {
			final QBW_ServerController qBW_ServerController = ServerRuntimeDataManager.getServerController();
			int position = (Integer) v.getTag();
			if (qBW_ServerController != null) {
				ArrayList<QCL_Server> serverlist = qBW_ServerController.getServerList();
				if (serverlist != null && serverlist.size() > 0) {
					Intent intent = new Intent();
					// A tag other than the three constants falls through to the first target's
					// album dialog.
					switch (position) {
						case EVENT_OPENIN:
							intent.putExtra("chooseFrom", "OpenIn");
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							intent.putExtra("server", SelServer);
							intent.setClass(GlobalSettings.this, ChoosePhotoAutoUploadServer.class);
							startActivity(intent);
							break;
						case EVENT_QGENIE:
							showSelectAlbum(1);
							break;
						case EVENT_QNAP:
						default:
							showSelectAlbum(0);
							break;
					}
				}
			}
		}
	};

	private OnClickListener textMarqueeCheckBoxEvent = new OnClickListener() {
		@Override
		public void onClick(View v) {
			SharedPreferences.Editor editor = preferences.edit();
			if (checkBoxTextMarquee.isChecked()) editor.putInt("filelist_text_marquee", 1).commit();
			else editor.putInt("filelist_text_marquee", 0).commit();
		}
	};
	
	private OnClickListener thumbnailUploadCheckBoxEvent = new OnClickListener() {
        @Override
        public void onClick(View v) {
            SharedPreferences.Editor editor = preferences.edit();
            if (checkBoxThumbnailUpload.isChecked()) editor.putInt("thumbnail_upload", 1).commit();
            else editor.putInt("thumbnail_upload", 0).commit();
        }
    };
	
	/**
	 * Removes one target's server assignment after a confirm dialog titled with the server name; a
	 * target with no server assigned shows nothing.
	 */
	private OnClickListener resetPhotoAutoUploadEvent = new OnClickListener() {
		@Override
		public void onClick(View v) {
			final QBW_ServerController qBW_ServerController = ServerRuntimeDataManager.getServerController();
			int position = (Integer) v.getTag();
			if (qBW_ServerController != null) {
				switch (position) {
					case EVENT_QGENIE:
						final QCL_Server qGenie = qBW_ServerController.getQGenieAutoUploadServer();
						if(qGenie != null) {
							new AlertDialog.Builder(GlobalSettings.this).setCancelable(false).setTitle(qGenie.getName())
									.setMessage(getResources().getString(com.zendavel.media.R.string.str_are_you_sure_to_remove_this_setting))
									.setPositiveButton(getString(com.zendavel.media.R.string.str_ok), new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int whichButton) {
											// Queued tasks for the second target's server are
											// removed before its assignment is cleared, because
											// the id is read from the controller and is empty
											// afterwards.
											QsyncService.removeTasksByServerID(qBW_ServerController.getQGenieAutoUploadServerId(), true);
											qBW_ServerController.setQGenieAutoUploadServerByServerID("");
											preferences.edit().putInt("reset_qgenie_photo_auto_upload", 1).commit();
											String qsyncServerId = qBW_ServerController.getQsyncServerId();
											String qGenieServerId = qBW_ServerController.getQGenieAutoUploadServerId();
											// Both ids are read after clearing, so qGenieServerId
											// is empty here and the test depends on the first
											// target: the service is stopped and the albums
											// cleared only when neither target has a server.
											if (qsyncServerId.equals("") && qGenieServerId.equals("")) {
												Intent intent1 = new Intent(GlobalSettings.this, QsyncService.class);
												stopService(intent1);
												resetAutoPhotoUploadInfo();
												preferences.edit().putInt("auto_upload_select_folder_qgenie", 0).commit();
												mQgenieAlbumsList.clear();
												ServerAutoUploadAlbumSelectHelper.removeAllAlbum(GlobalSettings.this, 12);
											}
											updatePhotoAutoUploadLayout();

										}
									}).setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									// User clicked Cancel button.
								}
							}).create().show();
						}

						break;
					case EVENT_OPENIN:
						final QCL_Server openinServer = qBW_ServerController.getOpenInUploadServer();
						if (openinServer != null) {
							new AlertDialog.Builder(GlobalSettings.this).setCancelable(false)
									.setTitle(openinServer.getName())
									.setMessage(getResources().getString(com.zendavel.media.R.string.str_are_you_sure_to_remove_this_setting))
									.setPositiveButton(getString(com.zendavel.media.R.string.str_ok), new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int whichButton) {
											// The share target has no running service or album
											// table to clear, so only its assignment and reset
											// flag change.
											qBW_ServerController.setOpenInUploadServerByServerID("");
											preferences.edit().putInt("reset_openin_photo_auto_upload", 1).commit();
											updatePhotoAutoUploadLayout();
										}
									}).setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
								}
							}).create().show();
						}
						break;
					case EVENT_QNAP:
						final QCL_Server server = qBW_ServerController.getQsyncServer();
						if(server != null) {
							new AlertDialog.Builder(GlobalSettings.this).setCancelable(false).setTitle(server.getName())
									.setMessage(getResources().getString(com.zendavel.media.R.string.str_are_you_sure_to_remove_this_setting))
									.setPositiveButton(getString(com.zendavel.media.R.string.str_ok), new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int whichButton) {
											// Unlike the second target, the first target stops
											// QsyncService without checking whether the other
											// target still has a server.
											qBW_ServerController.setQsyncServerByServerID("");
											SharedPreferences.Editor editor = preferences.edit();
											editor.putInt("reset_photo_auto_upload", 1).commit();
											Intent intent1 = new Intent(GlobalSettings.this, QsyncService.class);
											stopService(intent1);
											updatePhotoAutoUploadLayout();
											resetAutoPhotoUploadInfo();
											editor.putInt("auto_upload_select_folder", 0).commit();
											mNASAlbumsList.clear();
											ServerAutoUploadAlbumSelectHelper.removeAllAlbum(GlobalSettings.this, 11);
										}
									}).setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									// User clicked Cancel button.
								}
							}).create().show();
						}
						break;
					default:
						break;
				}
			}
		}
	};
	/**
	 * Flips the target's pause flag, moves its incomplete auto_upload tasks to stopped or waiting
	 * on a background thread, and writes the flag and button label on the UI thread.
	 */
	private OnClickListener pauseresumePhotoAutoUploadEvent = new OnClickListener() {
		@Override
		public void onClick(View v) {
			int position = (Integer) v.getTag();
			final QBW_ServerController qBW_ServerController = ServerRuntimeDataManager.getServerController();
			switch (position) {
				case EVENT_QGENIE:
					mQGenieAutoUploadPaused = !mQGenieAutoUploadPaused;
					if (mQGenieAutoUploadPaused) {
						new Thread(new Runnable() {
							@Override
							public void run() {
								// The task table is updated off the UI thread; the preference and
								// label change right away, without waiting for it.
								QsyncUploadTaskManager.setAllIncompletedTaskToStoppedByServerID(GlobalSettings.this, qBW_ServerController.getQGenieAutoUploadServerId(), "auto_upload");
							}
						}).start();

						SharedPreferences.Editor editor = preferences.edit();
						editor.putInt("pause_qgenie_photo_auto_upload", 1).commit();
						pauseresumeButtonQGenie.setText(getString(com.zendavel.media.R.string.str_resume));
					} else {
						new Thread(new Runnable() {
							@Override
							public void run() {
								QsyncUploadTaskManager.setAllIncompletedTaskToWaitingByServerID(GlobalSettings.this, qBW_ServerController.getQGenieAutoUploadServerId(), "auto_upload");
							}
						}).start();
						SharedPreferences.Editor editor = preferences.edit();
						editor.putInt("pause_qgenie_photo_auto_upload", 0).commit();
						pauseresumeButtonQGenie.setText(getString(com.zendavel.media.R.string.str_pause));
					}
					break;
				case EVENT_QNAP:
					mPaused = !mPaused;
					if (mPaused) {
						new Thread(new Runnable() {
							@Override
							public void run() {
								QsyncUploadTaskManager.setAllIncompletedTaskToStoppedByServerID(GlobalSettings.this, qBW_ServerController.getQsyncServerId(), "auto_upload");
							}
						}).start();

						SharedPreferences.Editor editor = preferences.edit();
						editor.putInt("pause_photo_auto_upload", 1).commit();
						pauseresumeButton.setText(getString(com.zendavel.media.R.string.str_resume));
					} else {
						new Thread(new Runnable() {
							@Override
							public void run() {
								QsyncUploadTaskManager.setAllIncompletedTaskToWaitingByServerID(GlobalSettings.this, qBW_ServerController.getQsyncServerId(), "auto_upload");
							}
						}).start();
						SharedPreferences.Editor editor = preferences.edit();
						editor.putInt("pause_photo_auto_upload", 0).commit();
						pauseresumeButton.setText(getString(com.zendavel.media.R.string.str_pause));
					}
					break;
				default:
					break;
			}
		}
	};
    
	/**
	 * Opens the transfer status screen with the current server, clearing any activities above it.
	 */
	private OnClickListener uploadDetailEvent = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("server", SelServer);
			intent.setClass(GlobalSettings.this, QsyncStatusActivity.class);
			startActivity(intent);

		}

	};


	/**
	 * Both setup buttons start from the album source dialog: 0 selects the first target, 1 the
	 * second.
	 */
	private OnClickListener setupPhotoAutoUploadEvent = new OnClickListener() {
		@Override
		public void onClick(View v) {
			showSelectAlbum(0);
		}
	};

	/**
	 * Custom album pickers for each target; showSelectAlbum calls them directly when the custom
	 * source is chosen.
	 */
	private OnClickListener customAutoUplodByEvent = new OnClickListener() {
		@Override
		public void onClick(View v) {
			showAutoUploadCustomAlbumDlg(0);
		}
	};

	private OnClickListener customAutoUplodQGenieByEvent = new OnClickListener() {
		@Override
		public void onClick(View v) {
			showAutoUploadCustomAlbumDlg(1);
		}
	};

	private OnClickListener setupQGeniePhotoAutoUploadEvent = new OnClickListener() {
		@Override
		public void onClick(View v) {
			showSelectAlbum(1);
		}
	};
	/**
	 * Opens the server chooser for the share target, with the same controller and server-list
	 * checks as changePhotoAutoUploadEvent.
	 */
	private OnClickListener setupShareFromOtherAppEvent = new OnClickListener() {
		@Override
		public void onClick(View v) {
			final QBW_ServerController qBW_ServerController = ServerRuntimeDataManager.getServerController();
			if (qBW_ServerController != null) {
				ArrayList<QCL_Server> serverlist = qBW_ServerController.getServerList();
				if (serverlist != null && serverlist.size() > 0) {
					Intent intent = new Intent();
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("server", SelServer);
					intent.putExtra("chooseFrom", "OpenIn");
					intent.setClass(GlobalSettings.this, ChoosePhotoAutoUploadServer.class);
					startActivity(intent);
				}
			}
		}
	};

	/**
	 * Deletes the cache and then recounts, so the label shows the size after deletion.
	 */
	private OnClickListener clearEvent = new OnClickListener() {
		@Override
		public void onClick(View v) {
			CacheParse.deleteCache(GlobalSettings.this);
			startGetCacheSizeThread();
		}
	};

	private OnClickListener backEvent = new OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};

	/**
	 * Empty; the Done button's only visible behavior is the color change in touchEvent.
	 */
	private OnClickListener doneEvent = new OnClickListener() {
		@Override
		public void onClick(View v) {
		}
	};

	/**
	 * Radio handler for overwrite/skip choices: before init finishes it does nothing, and
	 * afterwards it prompts only when the matching transfer queue reports more than zero
	 * incomplete tasks.
	 */
	private RadioGroup.OnCheckedChangeListener checkEvent = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			boolean isShowDialog = false;
			if (mInitFinish) {
				if (checkedId == R.id.uploadOverwrite || checkedId == R.id.uploadSkip) {
					// The counts arrive as Strings and are parsed with Integer.valueOf; a null
					// count is treated as none.
					if ((CommonResource.getUploadIncompleteCount() != null && Integer.valueOf(CommonResource.getUploadIncompleteCount()) > 0) || (CommonResource.getAutoPhotoUploadIncompleteCount() != null && Integer.valueOf(CommonResource.getAutoPhotoUploadIncompleteCount()) > 0)) {
						isShowDialog = true;
						mOverwritePolicyUpdateMode = UPDATE_OVERWRITE_POLICY_UPLOAD;
					}

				} else if (checkedId == R.id.downloadOverwrite || checkedId == R.id.downloadSkip) {
					if (CommonResource.getDownloadIncompleteCount() != null && Integer.valueOf(CommonResource.getDownloadIncompleteCount()) > 0) {
						isShowDialog = true;
						mOverwritePolicyUpdateMode = UPDATE_OVERWRITE_POLICY_DOWNLOAD;
					}
				}
			}

			if (isShowDialog) showDialogTransferRuleChange();
		}
	};

	/**
	 * Press and move show the pressed color; any other action restores the normal color, or black
	 * when the label contains the welcome-page text.
	 */
	private OnTouchListener touchEvent = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			Button button = (Button) v.findViewById(v.getId());
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_MOVE:
					button.setTextColor(getResources().getColor(R.drawable.btnPublicTextColor_Press));
					break;
				default:
					if (button.getText().toString().contains(getResources().getString(com.zendavel.media.R.string.btn_welcomepage)))
						button.setTextColor(Color.BLACK);
					else button.setTextColor(getResources().getColor(R.drawable.btnPublicTextColor));
					break;
			}
			return false;
		}
	};

	/**
	 * After OK, opens the transfer status screen and closes settings if either target was told to
	 * upload existing photos; otherwise the dialog just closes.
	 */
	private void showDialogAutoUploadSetupSuccess() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(com.zendavel.media.R.string.str_auto_upload_setup_success).setCancelable(false).setPositiveButton(com.zendavel.media.R.string.confirm, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();

				// Reads the same file as preferences by name, so it sees the value the
				// existing-photos prompt just committed.
				int photo_auto_upload_existing = getSharedPreferences("fujitsunasexplorer_preferences", Context.MODE_PRIVATE).getInt("photo_auto_upload_existing_photos", 0);
				int qgenie_photo_auto_upload_existing = getSharedPreferences("fujitsunasexplorer_preferences", Context.MODE_PRIVATE).getInt("qgenie_photo_auto_upload_existing_photos", 0);

				if (photo_auto_upload_existing == 1 || qgenie_photo_auto_upload_existing == 1) {
					Intent intent = new Intent();
					intent.putExtra("server", SelServer);
					intent.setClass(GlobalSettings.this, QsyncStatusActivity.class);
					startActivity(intent);
					finish();
				}
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * On Yes, applies the changed overwrite policy to queued work on a background thread: download
	 * mode updates DownloadService only, upload mode updates UploadService and QsyncService.
	 */
	private void showDialogTransferRuleChange() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(com.zendavel.media.R.string.str_transfer_tasks_rule_change_message).setCancelable(false).setPositiveButton(com.zendavel.media.R.string.str_yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
				if (mOverwritePolicyUpdateMode == UPDATE_OVERWRITE_POLICY_DOWNLOAD) {
					new Thread(new Runnable() {
						@Override
						public void run() {
							DownloadService service = CommonResource.getDownloadService();
							// A service that is not running is skipped; QsyncService is called
							// statically whether or not UploadService exists.
							if (service != null) {
								service.updateAllIncompletedTaskOverwritePolicy();
							}
						}
					}).start();
				} else {
					new Thread(new Runnable() {
						@Override
						public void run() {
							UploadService service = CommonResource.getUploadService();
							if (service != null) {
								service.updateAllIncompletedTaskOverwritePolicy();
							}
							QsyncService.updateAllIncompletedTaskOverwritePolicy();
						}
					}).start();
				}
			}
		}).setNegativeButton(com.zendavel.media.R.string.str_no, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Starts a worker that pauses or resumes transfers for the new Wi-Fi-only value and shows its
	 * notice at once, without waiting for the worker.
	 */
	private void showDialogWifiOnlyRuleChange() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				int wifiOnlyValue = preferences.getInt("wifi_only", 0);
				UploadService uploadService = CommonResource.getUploadService();
				DownloadService downloadService = CommonResource.getDownloadService();
				boolean isNetworkAvailable = QCL_NetworkCheck.networkIsAvailable(GlobalSettings.this);
				// 1-> enable wifiOnly
				if (wifiOnlyValue == 1) {
					if (isNetworkAvailable) {
						int connectiveType = QCL_NetworkCheck.getConnectiveType();
						if (connectiveType != 2) {
							//stop qsync tasks
							if (QsyncService.isReady()) {
								QsyncService.pauseAllTasks();
							}
							//stop uploads tasks
							if (uploadService != null) {
								uploadService.pauseAllTasks();
							}

							//stop downloads tasks
							if (downloadService != null) {
								downloadService.pauseAllTasks();
							}

						} else {
							//start allFailedTasks by Network State
							if (QsyncService.isReady()) {
								QsyncService.startAllWifiOnlyFailedTasks();
							}

							//start upload tasks
							if (uploadService != null) {
								uploadService.startAllIncompletedWifiPausedTasks();
							}
							//start download tasks
							if (downloadService != null) {
								downloadService.startAllIncompletedWifiPausedTasks();
							}

						}
					}
				} else {
					// 0-> disable wifiOnly
					// startAllFailed tasks
					if (isNetworkAvailable) {
						//start qsync tasks
						if (QsyncService.isReady()) {
							QsyncService.startAllWifiOnlyFailedTasks();
						}

						//start upload tasks
						if (uploadService != null) {
							uploadService.startAllIncompletedWifiPausedTasks();
						}
						//start download tasks
						if (downloadService != null) {
							downloadService.startAllIncompletedWifiPausedTasks();
						}
					}
				}
			}
		}).start();

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(com.zendavel.media.R.string.str_wifi_only_rule_change_message).setCancelable(false).setPositiveButton(com.zendavel.media.R.string.confirm, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Restores every toggle from preferences; missing keys count as off, except
	 * show_transfer_status_notification, display_photo_thumb_on_listing and filelist_text_marquee,
	 * which default to on.
	 */
	private void init() {
		preferences.getInt("folder_size", CommonResource.getDownloadFolderSizeDefaultValue());

		// Called with false, these only show the stored per-server policy or photo size and write
		// nothing.
		changeForUploads(false);
		changeForDownloads(false);
		changeBrowsingPhotoSize(false);
		setVideoQualityString((TextView) findViewById(R.id.video_quality_text), preferences.getInt("video_quality_rule", 2));
		if (preferences.getInt("auto_login", 0) == 1) checkBoxAutoLogin.setChecked(true);
		else checkBoxAutoLogin.setChecked(false);

		if (preferences.getInt("show_transfer_status_notification", 1) == 1) checkBoxShowTransferStatusNotification.setChecked(true);
		else checkBoxShowTransferStatusNotification.setChecked(false);

		if (preferences.getInt("wifi_only", 0) == 1) checkBoxWifiOnly.setChecked(true);
		else checkBoxWifiOnly.setChecked(false);

		if (preferences.getInt("photo_upload_use_original_filename", 0) == 1) {
			checkBoxUseOriginalFilename.setChecked(true);
		} else {
			checkBoxUseOriginalFilename.setChecked(false);
		}

		if (preferences.getInt("qgenie_photo_upload_use_original_filename", 0) == 1) {
			checkBoxUseOriginalFilenameQGenie.setChecked(true);
		} else {
			checkBoxUseOriginalFilenameQGenie.setChecked(false);
		}

		// Also sets SystemConfig.DISPLAY_PHOTO_THUMB, so opening this screen refreshes the static
		// value from storage.
		SystemConfig.DISPLAY_PHOTO_THUMB = preferences.getInt("display_photo_thumb_on_listing", 1);
		if (SystemConfig.DISPLAY_PHOTO_THUMB == 1) checkBoxDisplayPhotoThumbOnListing.setChecked(true);
		else checkBoxDisplayPhotoThumbOnListing.setChecked(false);

		if (preferences.getInt("show_hidden_files", 0) == 1) checkBoxShowHiddenFiles.setChecked(true);
		else checkBoxShowHiddenFiles.setChecked(false);

		if (preferences.getInt("filelist_text_marquee", 1) == 1) checkBoxTextMarquee.setChecked(true);
		else checkBoxTextMarquee.setChecked(false);
		
		if(preferences.getInt("thumbnail_upload", 0) == 1) checkBoxThumbnailUpload.setChecked(true);
		else checkBoxThumbnailUpload.setChecked(false);
		
		// TAS devices hide the thumbnail-upload, auto-upload and Wi-Fi-only rows.
		if(QCL_BoxServerUtil.isTASDevice()){
			LinearLayout thumbnailLayout =  (LinearLayout)findViewById(R.id.Thumbnail_upload_setting);
			thumbnailLayout.setVisibility(View.GONE);
			
			LinearLayout autoUpload =  (LinearLayout)findViewById(R.id.auto_upload_photos_from_photo_gallery_container);
			autoUpload.setVisibility(View.GONE);
			
			//wifi_only
			LinearLayout wifi_only =  (LinearLayout)findViewById(R.id.wifi_only);
			wifi_only.setVisibility(View.GONE);	
		}
		
		linearLayoutWebDav = (LinearLayout)findViewById(R.id.linearLayout_Webdav);
		// The row is hidden just before the visibility test, so the WebDAV value is not reloaded
		// into SystemConfig or the checkbox here.
		linearLayoutWebDav.setVisibility(View.GONE);

		if(linearLayoutWebDav.getVisibility() != View.GONE) {
			SystemConfig.WEBDAV_TURNON =  preferences.getInt("webdav_enable", 0);
			if(SystemConfig.WEBDAV_TURNON == 1) checkBoxWebDav.setChecked(true);
			else checkBoxWebDav.setChecked(false); 
		}

		// The debug row appears only in internal debug mode, which is also the only case that
		// reloads ENABLE_DEBUG_TOAST.
		if (SystemConfig.ENABLE_INTERNAL_DEBUG_MODE) {
			LinearLayout linearLayoutShowDebugMessage = (LinearLayout) findViewById(R.id.linearLayout_ShowDebugMessage);
			linearLayoutShowDebugMessage.setVisibility(View.VISIBLE);
			SystemConfig.ENABLE_DEBUG_TOAST = preferences.getInt("debug_toast", 0);
			if (SystemConfig.ENABLE_DEBUG_TOAST == 1) {
				checkBoxEnableDebugMessage.setChecked(true);
			} else checkBoxEnableDebugMessage.setChecked(false);
		} else {
			LinearLayout linearLayoutShowDebugMessage = (LinearLayout) findViewById(R.id.linearLayout_ShowDebugMessage);
			linearLayoutShowDebugMessage.setVisibility(View.GONE);
		}

		int show_realtime_transcode_warning_message = preferences.getInt("show_realtime_transcode_warning_message", 1);
		int show_open_video_message = preferences.getInt("show_open_video_message", 1);
		int qgenie_dont_show_again_wifi = mPreferencesForQGenie.getInt("qgenie_dont_show_again_wifi", 0);
		int qgenie_dont_show_again_admin = mPreferencesForQGenie.getInt("qgenie_dont_show_again_admin",0);
		mLinearLayoutResetAllWarningMessages = (LinearLayout) findViewById(R.id.linearLayout_ResetAllWarningMessages);
		// The reset row shows when any warning was suppressed: a show flag at 0 or a dont-show
		// flag at 1; with every key at its default it stays hidden.
		if (show_realtime_transcode_warning_message == 0 || show_open_video_message == 0 || qgenie_dont_show_again_wifi == 1 || qgenie_dont_show_again_admin == 1) mLinearLayoutResetAllWarningMessages.setVisibility(View.VISIBLE);
		else mLinearLayoutResetAllWarningMessages.setVisibility(View.GONE);
	}

	/**
	 * Shows the current download path and, once a previous path is known and differs, moves every
	 * incomplete download to the new path with processListener driving the loading dialog.
	 */
	private void updateDownloadFolderPathLayout() {
		String currentPath = SystemConfig.getDownloadPath(this);
		((TextView) findViewById(R.id.textView_DownloadFolderPath)).setText(currentPath);
		((TextView) findViewById(R.id.textView_DownloadFolderPath)).setSelected(true);
		if (mPrevoiusDownloadFolderPath != null && !mPrevoiusDownloadFolderPath.equals("")) {
			if (!currentPath.equals(mPrevoiusDownloadFolderPath)) {
				AlertDialogProcess.changeAllIncompletedTaskDownloadPath(GlobalSettings.this, currentPath, SelServer, mService, processListener, true);
			}
		}
		// The path is recorded after the comparison, so each change moves the tasks only once.
		mPrevoiusDownloadFolderPath = currentPath;
		showDownloadFolderSize();
		// Re-saves the stored limit index, which also re-runs the free-space check against the new
		// folder.
		checkDownloadFolderSelectedSize(preferences.getInt("folder_size", CommonResource.getDownloadFolderSizeDefaultValue()));
	}

	/**
	 * Without a server controller or with an empty server list, hides the auto-upload and share
	 * sections; otherwise shows, for each target, either its server details or its setup prompt.
	 */
	private void updatePhotoAutoUploadLayout() {
		final QBW_ServerController qBW_ServerController = ServerRuntimeDataManager.getServerController();
		if (qBW_ServerController != null) {
			ArrayList<QCL_Server> serverlist = qBW_ServerController.getServerList();
			if (serverlist != null && serverlist.size() > 0) {
                if(!QCL_BoxServerUtil.isTASDevice()) {
                    mAutoUploadPhotosFromPhotoGalleryContainer.setVisibility(View.VISIBLE);
                    QCL_Server server = qBW_ServerController.getQsyncServer();
                    if (server != null) {
                        // The pause flag and button label are reloaded here, so
                        // pauseresumePhotoAutoUploadEvent toggles from the stored state.
                        if (preferences.getInt("pause_photo_auto_upload", 0) == 1) {
                            mPaused = true;
                            pauseresumeButton.setText(getString(com.zendavel.media.R.string.str_resume));
                        } else {
                            mPaused = false;
                            pauseresumeButton.setText(getString(com.zendavel.media.R.string.str_pause));
                        }
                        if (preferences.getInt("photo_upload_use_original_filename", 0) == 1) {
                            checkBoxUseOriginalFilename.setChecked(true);
                        } else {
                            checkBoxUseOriginalFilename.setChecked(false);
                        }

                        mAutoUploadPhotosInfoContainer.setVisibility(View.VISIBLE);
                        // A missing auto_upload_select_folder shows as all content (1); 2 and 3
                        // select the other labels in getSelectAlbumString.
                        int autouploadoption = preferences.getInt("auto_upload_select_folder", 1);
                        String albumoption = getString(com.zendavel.media.R.string.auto_upload_source) + ": " + getSelectAlbumString(autouploadoption);
                        photoautouploadselectalbumTextView.setText(albumoption);
                        photoautouploadserverTextView.setText(getString(com.zendavel.media.R.string.str_nas) + " " + server.getName());
                        photoautouploadfolderTextView.setText(getString(com.zendavel.media.R.string.str_destination_folder) + " " + server.getDisplayPhotoAutoUploadPath());
                        setupnowFrameLayout.setVisibility(View.GONE);
                    } else {
                        mAutoUploadPhotosInfoContainer.setVisibility(View.GONE);
                        setupnowFrameLayout.setVisibility(View.VISIBLE);
                    }
                    QCL_Server qgenie = qBW_ServerController.getQGenieAutoUploadServer();
                    if (qgenie != null) {
                        if (preferences.getInt("pause_qgenie_photo_auto_upload", 0) == 1) {
                            mQGenieAutoUploadPaused = true;
                            pauseresumeButtonQGenie.setText(getString(com.zendavel.media.R.string.str_resume));
                        } else {
                            mQGenieAutoUploadPaused = false;
                            pauseresumeButtonQGenie.setText(getString(com.zendavel.media.R.string.str_pause));
                        }
                        if (preferences.getInt("qgenie_photo_upload_use_original_filename", 0) == 1) {
                            checkBoxUseOriginalFilenameQGenie.setChecked(true);
                        } else {
                            checkBoxUseOriginalFilenameQGenie.setChecked(false);
                        }

                        mAutoUploadPhotosInfoContainerQGenie.setVisibility(View.VISIBLE);
                        int qautouploadoption = preferences.getInt("auto_upload_select_folder_qgenie", 1);
                        String qalbumoption = getString(com.zendavel.media.R.string.auto_upload_source) + ": " + getSelectAlbumString(qautouploadoption);
                        photoautouploadselectalbumTextViewQGenie.setText(qalbumoption);
                        photoautouploadserverTextViewQGenie.setText(getString(com.zendavel.media.R.string.togobox) + ": " + qgenie.getName());
                        photoautouploadfolderTextViewQGenie.setText(getString(com.zendavel.media.R.string.str_destination_folder) + " " + qgenie.getDisplayPhotoAutoUploadPath());
						setupnowFrameLayoutQGenie.setVisibility(View.GONE);
                    } else {
						mAutoUploadPhotosInfoContainerQGenie.setVisibility(View.GONE);
						setupnowFrameLayoutQGenie.setVisibility(View.VISIBLE);
					}
                }else{
                    // TAS devices hide the gallery auto-upload section but still reach the
                    // share-target rows below.
                    mAutoUploadPhotosFromPhotoGalleryContainer.setVisibility(View.GONE);
                }

                QCL_Server openInServer = qBW_ServerController.getOpenInUploadServer();
                if (openInServer != null) {
                    mShareFromOtherAppInfoContainer.setVisibility(View.VISIBLE);
                    shareFromOtherAppserverTextView.setText(getString(com.zendavel.media.R.string.str_nas) + " " + openInServer.getName());
                    String destinationFolder = openInServer.getOpeninUploadPath();
                    // Shows server paths under the Qsync folder with the shorter display prefix;
                    // /home/.Qsync/Photos becomes /Qsync/Photos, and String.replace rewrites every
                    // occurrence of the prefix.
                    if(mQsyncFolderPath.length() > 0 && destinationFolder.startsWith(mQsyncFolderPath)){
                        destinationFolder = destinationFolder.replace(mQsyncFolderPath,mQsyncDisplayPath);
                    }
                    shareFromOtherAppfolderTextView.setText(getString(com.zendavel.media.R.string.str_destination_folder) + " " + destinationFolder);
					setupnowFrameLayoutOpenin.setVisibility(View.GONE);
                }else{
                    mShareFromOtherAppInfoContainer.setVisibility(View.GONE);
					setupnowFrameLayoutOpenin.setVisibility(View.VISIBLE);
                }

			} else {
                mAutoUploadPhotosFromPhotoGalleryContainer.setVisibility(View.GONE);
                mShareFromOtherAppContainer.setVisibility(View.GONE);
            }
		} else {
            mAutoUploadPhotosFromPhotoGalleryContainer.setVisibility(View.GONE);
            mShareFromOtherAppContainer.setVisibility(View.GONE);
        }
	}

	/**
	 * Callbacks for moving incomplete downloads; each posts to the UI thread because the callbacks
	 * may arrive from a worker and the dialog must be touched on the UI thread.
	 */
	private ItemProcessListenerInterface processListener = new ItemProcessListenerInterface() {
		@Override
		public void onProcessingStarted() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// show() is skipped when the dialog is already up, so repeated start callbacks
					// do not stack it.
					if (mProcessDialog != null && !mProcessDialog.isShowing()) mProcessDialog.show();
				}
			});
		}

		@Override
		public void onProcessingFailed(FailedReason reason) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (mProcessDialog != null) {
						mProcessDialog.dismiss();
					}
				}
			});
		}

		@Override
		public void onProcessingComplete() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (mProcessDialog != null) {
						mProcessDialog.dismiss();
					}
				}
			});
		}

		@Override
		public void onProcessingCancelled() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (mProcessDialog != null) mProcessDialog.dismiss();
				}
			});
		}
	};

	/**
	 * Lists the size limits with the stored index checked; tapping the checked item keeps the
	 * dialog open, and any other item saves it through checkDownloadFolderSelectedSize and closes.
	 */
	private OnClickListener folderSizeEvent = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int sharePreferencesValue = preferences.getInt("folder_size", CommonResource.getDownloadFolderSizeDefaultValue());
			AlertDialog.Builder builder = new AlertDialog.Builder(GlobalSettings.this);
			builder.setTitle(com.zendavel.media.R.string.folder_size);
			final int preValue = sharePreferencesValue;
			builder.setSingleChoiceItems(R.array.limit_droplist, sharePreferencesValue, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					if (preValue != item) {
						checkDownloadFolderSelectedSize(item);
						dialog.dismiss();
					}
				}
			});
			builder.setNegativeButton(R.string.cancel, null);
			AlertDialog alert = builder.create();
			alert.setCanceledOnTouchOutside(true);
			alert.show();
		}
	};

	/**
	 * Rebuilds one target's album list from MediaStore images: it clears the list, then adds one
	 * item per bucket, using the bucket name and the _ID of that bucket's first row as album id.
	 */
	private void getAlbumListFromDevice(int tableType) {
		Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		String[] projection = { MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME };
		String[] ordercolum = { MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATE_TAKEN, MediaStore.Images.Media.DATA };
		// one row per photo; only the first row of each bucket is kept below
		String selection = null;
		HashSet<String> buckets = new HashSet<String>();
		// The query has no selection and no sort order, so it returns every image and the row
		// order is whatever the provider returns.
		Cursor cur = getContentResolver().query(uri, ordercolum, selection, null, null);
		if (tableType == 0) {
			mNASAlbumsList.clear();
		} else {
			mQgenieAlbumsList.clear();
		}

		// A null cursor leaves the list empty; the cursor is closed only after the loop has read
		// every row.
		if (cur != null) {
			while (cur.moveToNext()) {
				QCL_DeviceAlbumItem item = new QCL_DeviceAlbumItem();
				String bucketId = cur.getString(cur.getColumnIndex(MediaStore.Images.Media.BUCKET_ID));
				// HashSet.add returns false for a bucket already seen; for example, three photos
				// in one bucket and one in another give two items.
				if (!buckets.add(bucketId))
					continue;
				String bucketName = cur.getString(cur.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
				// Each bucket's album id is the _ID of the first row the query returns for
				// it.
				long photoId = cur.getLong(cur.getColumnIndex(MediaStore.Images.Media._ID));
				cur.getString(cur.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN));

				item.setBucketId(bucketId);
				item.setAlbumName(bucketName);
				item.setAlbumId("" + photoId);

				if (tableType == 0) {
					if (!mNASAlbumsList.contains(item.getBucketId())) {
						mNASAlbumsList.add(item);
					}
				} else {
					if (!mQgenieAlbumsList.contains(item.getBucketId())) {
						mQgenieAlbumsList.add(item);
					}
				}
			}
			cur.close();
		}
	}

	/**
	 * Maps a stored album policy to its label: 2 camera roll, 3 custom folder, and 1 or any other
	 * value all content.
	 */
	private String getSelectAlbumString(int option) {
		String result = "";
		switch (option) {
			case 2:
				result = getResources().getString(com.zendavel.media.R.string.only_camera_roll);
				break;
			case 3:
				result = getResources().getString(com.zendavel.media.R.string.custom_folder);
				break;
			case 1:
			default:
				result = getResources().getString(com.zendavel.media.R.string.all_content_in_the_photo_library);
				break;
		}
		return result;
	}

	/**
	 * Shows the three album sources for a target (deviceType 0 first, otherwise second) and stores
	 * the chosen policy in memory; it is persisted only later, when onResume handles the returning
	 * setup.
	 */
	private void showSelectAlbum( int deviceType) {

		final ArrayList<Integer> folderChoiseList = new ArrayList<Integer>();
		final ArrayList<HashMap<String,String>> arrayChoiceList = new ArrayList<HashMap<String,String>>();

		final String strAllcontent = getResources().getString(com.zendavel.media.R.string.all_content_in_the_photo_library);
        HashMap<String, String> item = new HashMap<String, String>();
        item.put("item_master_info",strAllcontent);
        arrayChoiceList.add(item);
		// folderChoiseList runs parallel to arrayChoiceList, so row position p gives policy
		// folderChoiseList.get(p): 1, 2 or 3.
		folderChoiseList.add(1);

		final String strCameraRoll = getResources().getString(com.zendavel.media.R.string.only_camera_roll);
		item = new HashMap<String, String>();
		item.put("item_master_info",strCameraRoll);
		arrayChoiceList.add(item);
        folderChoiseList.add(2);

		final String strCustomFolder = getResources().getString(com.zendavel.media.R.string.custom_folder);
		item = new HashMap<String, String>();
		item.put("item_master_info",strCustomFolder);
		arrayChoiceList.add(item);
        folderChoiseList.add(3);

		View.OnClickListener cancelListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (QBU_DialogMgr.getInstance() != null) {
					QBU_DialogMgr.getInstance().closeDialog();
				}
			}
		};

        final int finalDeviceType = deviceType;
        View.OnClickListener confirmItemListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QBU_UtilViewHolder holder = (QBU_UtilViewHolder) v.getTag();
                int position = 0;
                if (holder != null) {
                    position = holder.position;
                }
                if (finalDeviceType == 0) {
                    mServerAutoUploadSelectAlbumpolicy = folderChoiseList.get(position);
                } else {
                    mQgenieAutoUploadSelectAlbumpolicy = folderChoiseList.get(position);
                }
                if (QBU_DialogMgr.getInstance() != null) {
                    QBU_DialogMgr.getInstance().closeDialog();
                }
                // All-content and camera-roll both clear the target's album list, so onResume
                // saves no albums for them; only the custom path marks albums as selected.
                if (arrayChoiceList.get(position).containsValue(strAllcontent)) {
                    if (finalDeviceType == 0) {
                        mNASAlbumsList.clear();
                        gotoChoosePhotoAutoUploadServer();
                    } else {
                        mQgenieAlbumsList.clear();
                        gotoChoosePhotoAutoUploadQGenie();
                    }

                } else if (arrayChoiceList.get(position).containsValue(strCameraRoll)) {
                    if (finalDeviceType == 0) {
                        mNASAlbumsList.clear();
                        gotoChoosePhotoAutoUploadServer();
                    } else {
                        mQgenieAlbumsList.clear();
                        gotoChoosePhotoAutoUploadQGenie();
                    }
                } else {
                    if (finalDeviceType == 0) {
                        customAutoUplodByEvent.onClick(null);
                    } else {
                        customAutoUplodQGenieByEvent.onClick(null);
                    }
                }
            }
        };


        QBU_DialogManagerV2.showMultiItemDialog(GlobalSettings.this, getResources().getString(com.zendavel.media.R.string.select_source), arrayChoiceList, false, false, null, cancelListener, confirmItemListener);
	}

	/**
	 * Opens the server chooser for the first target; the chooseFrom extra tells it which target to
	 * assign, and nothing happens without a controller or servers.
	 */
	private void gotoChoosePhotoAutoUploadServer(){
		final QBW_ServerController qBW_ServerController = ServerRuntimeDataManager.getServerController();
		if (qBW_ServerController != null) {
			ArrayList<QCL_Server> serverlist = qBW_ServerController.getServerList();
			if (serverlist != null && serverlist.size() > 0) {
				Intent intent = new Intent();
				intent.putExtra("chooseFrom", "QNAP");
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("server", SelServer);
				intent.setClass(GlobalSettings.this, ChoosePhotoAutoUploadServer.class);
				startActivity(intent);
			}
		}
	}

	/**
	 * Reloads the device albums for a target and shows them all checked; the confirm button needs
	 * at least one checked album, then marks the list's selection and moves on to the server
	 * chooser.
	 */
	private void showAutoUploadCustomAlbumDlg(final int deviceType) {

		getAlbumListFromDevice(deviceType);

		ArrayList<String> list = new ArrayList<String>();
		final int albumSize = deviceType == 0 ? mNASAlbumsList.size() : mQgenieAlbumsList.size();
		for (int i = 0; i < albumSize; i++) {
			list.add(deviceType == 0 ? mNASAlbumsList.get(i).getAlbumName() : mQgenieAlbumsList.get(i).getAlbumName());
		}

		CharSequence[] albumlists = (CharSequence[]) list.toArray(new String[list.size()]);
		mCheckedItems = new boolean[albumSize];
		for (int i = 0; i < albumSize; i++) {
			mCheckedItems[i] = true;
		}
		// Starts equal to the album count because every box starts checked; for example, with 3
		// albums, unchecking all three brings it to 0 and disables confirm.
		mCheckAlbumSelectCount = albumSize;

		AlertDialog.Builder builder = new AlertDialog.Builder(GlobalSettings.this);
		builder.setTitle(com.zendavel.media.R.string.custom_folder);
		builder.setMultiChoiceItems(albumlists, mCheckedItems, new DialogInterface.OnMultiChoiceClickListener() {
			public void onClick(DialogInterface dialog, int whichButton, boolean isChecked) {
				// Clicks are bounds-checked against albumSize before the array and counter change.
				if (whichButton >= 0 && whichButton < albumSize) {
					mCheckedItems[whichButton] = isChecked;

					if (!isChecked) mCheckAlbumSelectCount--;
					else mCheckAlbumSelectCount++;

					if (mCheckAlbumSelectCount == 0) {
						if (mCheckAlbumPosButton != null) {
							mCheckAlbumPosButton.setEnabled(false);
						}
					} else {
						if (mCheckAlbumPosButton != null) {
							mCheckAlbumPosButton.setEnabled(true);
						}
					}
				}
			}
		});
		// Set the action buttons
		builder.setPositiveButton(com.zendavel.media.R.string.confirm, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {

			}
		});
		builder.setNegativeButton(R.string.cancel, null);
		// The positive button gets an empty handler here and a real one after show(), replacing
		// the default that would dismiss the dialog before the zero-selection check.
		final AlertDialog alert = builder.create();
		alert.setCanceledOnTouchOutside(true);
		alert.show();
		// getButton is called after show() because the dialog's buttons exist only once it is
		// shown.
		mCheckAlbumPosButton = alert.getButton(AlertDialog.BUTTON_POSITIVE);
		mCheckAlbumPosButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean isSelectedOne = false;
				for (int i = 0; i < albumSize; i++) {
					if (mCheckedItems[i]) {
						isSelectedOne = true;
						break;
					}
				}
				if (!isSelectedOne) return;

				// Copies the checks into each album's isSelect on a worker; onResume later reads
				// those flags to rebuild the album table.
				new Thread(new Runnable() {
					@Override
					public void run() {
						if (deviceType == 0) {
							for (int i = 0; i < albumSize; i++) {
								mNASAlbumsList.get(i).setSelect(mCheckedItems[i]);
							}
						} else {
							for (int i = 0; i < albumSize; i++) {
								mQgenieAlbumsList.get(i).setSelect(mCheckedItems[i]);
							}
						}
					}
				}).start();

				alert.dismiss();

				if (deviceType == 0) {
					gotoChoosePhotoAutoUploadServer();
				} else {
					gotoChoosePhotoAutoUploadQGenie();
				}
			}
		});

	}

	/**
	 * Opens the server chooser for the second target, with the same checks as
	 * gotoChoosePhotoAutoUploadServer.
	 */
	private void gotoChoosePhotoAutoUploadQGenie() {
		final QBW_ServerController qBW_ServerController = ServerRuntimeDataManager.getServerController();
		if (qBW_ServerController != null) {
			ArrayList<QCL_Server> serverlist = qBW_ServerController.getServerList();
			if (serverlist != null && serverlist.size() > 0) {
				Intent intent = new Intent();
				intent.putExtra("chooseFrom", "QGenie");
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("server", SelServer);
				intent.setClass(GlobalSettings.this, ChoosePhotoAutoUploadServer.class);
				startActivity(intent);
			}
		}
	}

	/**
	 * Opens the storage card list in choose-download-folder mode; the new path is picked up by
	 * updateDownloadFolderPathLayout when this screen resumes.
	 */
	private void changeFolderPath() {
	    String defaultPath = SystemConfig.getDefaultDownloadPath(this);
	    String currentPath = SystemConfig.getDownloadPath(this);
		// The storage cards to choose from; a card opens ChooseDownloadFolderPathActivity.
		Intent intent = new Intent(this, SdCardManagerActivity.class);
		intent.putExtra("MODE", FileManagerActivity.MODE_CHOOSE_DOWNLOAD_FOLDER);
		intent.putExtra("server", SelServer);
		startActivity(intent);
	}

    /**
     * Stores the default download path, then refreshes the layout, which moves incomplete
     * downloads when the path changed, and re-checks the size limit.
     */
    private void showResetToDefaultDownloadFolderPathDialog() {
        new AlertDialog.Builder(this).setCancelable(false).setTitle(com.zendavel.media.R.string.qbu_download_folder)
                .setMessage(getResources().getString(com.zendavel.media.R.string.str_are_you_sure_to_remove_this_setting))
                .setPositiveButton(getString(com.zendavel.media.R.string.str_ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("download_folder_path",SystemConfig.getDefaultDownloadPath(GlobalSettings.this));
                        editor.commit();

                        updateDownloadFolderPathLayout();
                        checkDownloadFolderSelectedSize(preferences.getInt("folder_size", CommonResource.getDownloadFolderSizeDefaultValue()));
                    }
                }).setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // User clicked Cancel button.
            }
        }).create().show();
    }

	/**
	 * With isClick the stored rule flips between 0 and 1 and is saved; either way the label and
	 * SystemConfig.VIEW_PHOTO_RULE follow the resulting value, e.g. stored 0 becomes 1 and shows
	 * the original-size label.
	 */
	private void changeBrowsingPhotoSize(boolean isClick) {
		int value = preferences.getInt("view_photo_rule", CommonResource.getViewPhotoRuleDefaultValue());
		if (isClick) {
			if (value == 0) value = 1;
			else value = 0;
			preferences.edit().putInt("view_photo_rule", value).commit();
		}
		TextView text = (TextView) findViewById(R.id.browsing_photo_size_text);
		if (text != null) {
			text.setText(value == 0 ? R.string.thumbnail : R.string.original);
		}
		SystemConfig.VIEW_PHOTO_RULE = value;
	}

	/**
	 * Offers thumbnail (0) or original (1); choosing the other item flips the stored value rather
	 * than storing the item index, which gives the same result with two items.
	 */
	private void chooseBrowsingPhotoSize() {
		final CharSequence[] items = { getString(R.string.thumbnail), getString(R.string.original) };
		int value = preferences.getInt("view_photo_rule", CommonResource.getViewPhotoRuleDefaultValue());
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.browsing_photo_size);
		final int preValue = value;
		builder.setSingleChoiceItems(items, value, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				if (preValue != item) {
					changeBrowsingPhotoSize(true);
					dialog.dismiss();
				}
			}
		});
		builder.setNegativeButton(R.string.cancel, null);
		AlertDialog alert = builder.create();
		alert.setCanceledOnTouchOutside(true);
		alert.show();
	}

	/**
	 * Label for a resolution index 0 to 11, in the order convertIndexToResolution uses: five
	 * sizes, the same five with on-the-fly transcoding, original, then always ask; other indexes
	 * are ignored.
	 */
	private void setVideoResolutionByString(TextView textView, int index) {
		String[] qualityName = { getString(R.string.rule_video_quality_240p),
				getString(com.zendavel.media.R.string.str_rule_video_quality_360p),
				getString(R.string.rule_video_quality_480p), 
				getString(com.zendavel.media.R.string.str_rule_video_quality_720p), 
				getString(R.string.rule_video_quality_1080p), 
				getString(R.string.rule_video_quality_240p) + " (" + getString(com.zendavel.media.R.string.on_the_fly_transcoding) + ")",
				getString(com.zendavel.media.R.string.str_rule_video_quality_360p) + " (" + getString(com.zendavel.media.R.string.on_the_fly_transcoding) + ")",
				getString(R.string.rule_video_quality_480p) + " (" + getString(com.zendavel.media.R.string.on_the_fly_transcoding) + ")", 
				getString(com.zendavel.media.R.string.str_rule_video_quality_720p) + " (" + getString(com.zendavel.media.R.string.on_the_fly_transcoding) + ")", 
				getString(R.string.rule_video_quality_1080p) + " (" + getString(com.zendavel.media.R.string.on_the_fly_transcoding) + ")",
				getString(com.zendavel.media.R.string.str_rule_video_quality_original),
				getString(com.zendavel.media.R.string.always_ask_me) };
		if (index < 0 || index >= qualityName.length) return;
		if (textView != null) textView.setText(qualityName[index]);
	}

	/**
	 * Builds the resolution label from the stored value when remember is 1, otherwise shows the
	 * always-ask label.
	 */
	private void initVideoPlaybackResolution() {
		int alwaysRememberResolution = preferences.getInt("remember_video_playback_resolution", CommonResource.getRememberVideoResolutionDefaultValue());
		boolean isOnTheFlyDecode = false;
		if (alwaysRememberResolution == 1) {
			int resolution = preferences.getInt("video_playback_resolution", 0);
			// bit 0x1000 marks on-the-fly transcoding
			if ((resolution & 0x1000) > 0) {
				isOnTheFlyDecode = true;
			}
			// OR then subtract clears the 0x1000 bit whether or not it was set: 0x1003 and 0x0003
			// both become 3, which shows as 480P.
			resolution = resolution | 0x1000;
			resolution = resolution - 0x1000;
			switch (resolution) {
				case 1:
					mVideoResolutionString = "240P";
					break;
				case 2:
					mVideoResolutionString = "360P";
					break;
				case 3:
					mVideoResolutionString = "480P";
					break;
				case 4:
					mVideoResolutionString = "720P";
					break;
				case 5:
					mVideoResolutionString = "1080P";
					break;
				default:
					mVideoResolutionString = getResources().getString(com.zendavel.media.R.string.str_rule_video_quality_original);
					break;
			}

			// The transcoding suffix is added only to a sized resolution, never to the original
			// label; 0x1003 shows as 480P followed by the on-the-fly text.
			if (!mVideoResolutionString.equals(getResources().getString(com.zendavel.media.R.string.str_rule_video_quality_original)) && isOnTheFlyDecode) {
				mVideoResolutionString = mVideoResolutionString + " (" + getString(com.zendavel.media.R.string.on_the_fly_transcoding) + ")";
			}
			TextView videoResolutionTextView = (TextView) findViewById(R.id.video_resolution_text);
			if (videoResolutionTextView != null) {
				videoResolutionTextView.setText(mVideoResolutionString);
			}
		} else {
			TextView videoResolutionTextView = (TextView) findViewById(R.id.video_resolution_text);
			if (videoResolutionTextView != null) {
				videoResolutionTextView.setText(getString(com.zendavel.media.R.string.always_ask_me));
			}
		}
	}

	/**
	 * Preselects index 11 (always ask) unless remember is 1, in which case the stored resolution
	 * is converted to its index; any new choice is saved through convertIndexToResolution.
	 */
	private OnClickListener videoResolutionByEvent = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String[] qualityName = { getString(R.string.rule_video_quality_240p),
					getString(com.zendavel.media.R.string.str_rule_video_quality_360p),
					getString(R.string.rule_video_quality_480p),
					getString(com.zendavel.media.R.string.str_rule_video_quality_720p),
					getString(R.string.rule_video_quality_1080p),
					getString(R.string.rule_video_quality_240p) + " (" + getString(com.zendavel.media.R.string.on_the_fly_transcoding) + ")",
					getString(com.zendavel.media.R.string.str_rule_video_quality_360p) + " (" + getString(com.zendavel.media.R.string.on_the_fly_transcoding) + ")",
					getString(R.string.rule_video_quality_480p) + " (" + getString(com.zendavel.media.R.string.on_the_fly_transcoding) + ")",
					getString(com.zendavel.media.R.string.str_rule_video_quality_720p) + " (" + getString(com.zendavel.media.R.string.on_the_fly_transcoding) + ")",
					getString(R.string.rule_video_quality_1080p) + " (" + getString(com.zendavel.media.R.string.on_the_fly_transcoding) + ")",
					getString(com.zendavel.media.R.string.str_rule_video_quality_original),
					getString(com.zendavel.media.R.string.always_ask_me) };
			int value = 11;
			int sharePreferencesItem = preferences.getInt("remember_video_playback_resolution", CommonResource.getRememberVideoResolutionDefaultValue());
			if (sharePreferencesItem == 1) {
				int resolution = preferences.getInt("video_playback_resolution", 0);
				value = convertResolutionToIndex(resolution);
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(GlobalSettings.this);
			builder.setTitle(com.zendavel.media.R.string.video_playback_resolution);
			final int preValue = value;
			builder.setSingleChoiceItems(qualityName, value, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					if (preValue != item) {
						setVideoResolutionByString(((TextView) findViewById(R.id.video_resolution_text)), item);
						int alwaysRememberResolution = convertIndexToResolution(item);
						// Only index 11 maps to a negative value; it clears the remember flag and
						// leaves the stored resolution as it was.
						if(alwaysRememberResolution >= 0) {
							preferences.edit().putInt("video_playback_resolution", alwaysRememberResolution).commit();
							preferences.edit().putInt("remember_video_playback_resolution", 1).commit();
						} else {
							preferences.edit().putInt("remember_video_playback_resolution", 0).commit();
						}
						dialog.dismiss();
					}
				}
			});
			builder.setNegativeButton(R.string.cancel, null);
			AlertDialog alert = builder.create();
			alert.setCanceledOnTouchOutside(true);
			alert.show();
		}
	};

	/**
	 * Sets the player label by index into video_player_lists; an index outside the array is
	 * ignored.
	 */
	private void setVideoPlayerByString(TextView textView, int index) {
		String[] playerName = getResources().getStringArray(R.array.video_player_lists);
		if (index < 0 || index >= playerName.length) return;
		if (textView != null) textView.setText(playerName[index]);
	}

	/**
	 * Maps the stored player (0 this app, 1 the system player, 2 another player) to its label; any
	 * other value shows always ask.
	 */
	private void initVideoPlaybackPlayer() {
		int videoPlayer = preferences.getInt("video_playback_player", CommonResource.getVideoPlayerDefaultValue());
		TextView videoPlaybackPlayerTextView = (TextView) findViewById(R.id.video_playback_player_text);
		if (videoPlayer == 0) {
			mVideoPlayerString = getResources().getString(R.string.appName);
		}else if(videoPlayer == 1){
			mVideoPlayerString = getResources().getString(com.zendavel.media.R.string.android_system_native_player);
		}else if(videoPlayer == 2){
			mVideoPlayerString = getResources().getString(com.zendavel.media.R.string.other_video_player);
		}else {
			mVideoPlayerString = getResources().getString(com.zendavel.media.R.string.always_ask_me);
		}
		if (videoPlaybackPlayerTextView != null) { 
			videoPlaybackPlayerTextView.setText(mVideoPlayerString);
		}
	}

	/**
	 * Saves the chosen index directly, so video_player_lists must list entries in the order
	 * initVideoPlaybackPlayer maps 0, 1 and 2.
	 */
	private OnClickListener videoPlayerByEvent = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int value = preferences.getInt("video_playback_player", CommonResource.getVideoPlayerDefaultValue());
			AlertDialog.Builder builder = new AlertDialog.Builder(GlobalSettings.this);
			builder.setTitle(com.zendavel.media.R.string.video_playback_player);
			final int preValue = value;
			builder.setSingleChoiceItems(R.array.video_player_lists, value, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					if (preValue != item) {
						setVideoPlayerByString(((TextView) findViewById(R.id.video_playback_player_text)), item);
						preferences.edit().putInt("video_playback_player", item).commit();
						dialog.dismiss();
					}
				}
			});
			builder.setNegativeButton(R.string.cancel, null);
			AlertDialog alert = builder.create();
			alert.setCanceledOnTouchOutside(true);
			alert.show();
		}
	};

	/**
	 * Turns a dialog index into the stored resolution: 0 to 4 give 1 to 5, 5 to 9 give the same
	 * values with bit 0x1000 set, 10 gives 0 for original and anything else gives -1; for example
	 * 7 becomes 0x1003.
	 */
	private int convertIndexToResolution(int index) {
		switch (index) {
			case 0:
				index = 1;
				break;
			case 1:
				index = 2;
				break;
			case 2:
				index = 3;
				break;
			case 3:
				index = 4;
				break;
			case 4:
				index = 5;
				break;
			case 5:
				index = 1 | 0x1000;
				break;
			case 6:
				index = 2 | 0x1000;
				break;
			case 7:
				index = 3 | 0x1000;
				break;
			case 8:
				index = 4 | 0x1000;
				break;
			case 9:
				index = 5 | 0x1000;
				break;
			case 10:
				index = 0;
				break;
			default:
				index = -1;
				break;
		}
		return index;
	}

	/**
	 * Inverse of convertIndexToResolution: plain 1 to 5 map to 0 to 4, the 0x1000 forms to 5 to 9
	 * and 0 to 10, and any unknown value to 11, always ask; for example 0x1005 gives 9.
	 */
	private int convertResolutionToIndex(int resolution) {
		switch (resolution) {
			case 1:
				resolution = 0;
				break;
			case 2:
				resolution = 1;
				break;
			case 3:
				resolution = 2;
				break;
			case 4:
				resolution = 3;
				break;
			case 5:
				resolution = 4;
				break;
			default:
				switch (resolution) {
					case 1 | 0x1000:
						resolution = 5;
						break;
					case 2 | 0x1000:
						resolution = 6;
						break;
					case 3 | 0x1000:
						resolution = 7;
						break;
					case 4 | 0x1000:
						resolution = 8;
						break;
					case 5 | 0x1000:
						resolution = 9;
						break;
					case 0:
						resolution = 10;
						break;
					default:
						resolution = 11;
						break;
				}
				break;
		}
		return resolution;
	}

	/**
	 * A click stores skip (1) as the current server's policy, where the transfer services read
	 * it. Init with false shows the stored policy: "skip" for 1, "overwrite" for any other value.
	 */
	private void changeForUploads(boolean isClick) {

		int value = isClick ? 1 : 0;
		// Without a click, the stored per-server policy decides the label; with no server
		// selected, value stays 0 and the label reads overwrite.
		if (SelServer != null && isClick) {
			ServerExtraInfoController.getInstance(this).insertUploadPolicy(SelServer.getUniqueID(), value);
		} else if (SelServer != null && ServerExtraInfoController.getInstance(this).getServerExtraInfo(SelServer.getUniqueID()).getUploadPolicy() == 1) {
			value = 1;
		}
		TextView text = (TextView) findViewById(R.id.for_uploads_text);
		if (text != null) {
			text.setText(value == 0 ? com.zendavel.media.R.string.rule_overwirte : com.zendavel.media.R.string.rule_skip);
		}
		// After a change, prompts to update queued work only when the upload or auto-upload queue
		// reports incomplete tasks.
		if (isClick) {
			if ((CommonResource.getUploadIncompleteCount() != null && Integer.valueOf(CommonResource.getUploadIncompleteCount()) > 0) || (CommonResource.getAutoPhotoUploadIncompleteCount() != null && Integer.valueOf(CommonResource.getAutoPhotoUploadIncompleteCount()) > 0)) {
				mOverwritePolicyUpdateMode = UPDATE_OVERWRITE_POLICY_UPLOAD;
				showDialogTransferRuleChange();
			}
		}
	}

	/**
	 * The list always opens on overwrite (index 0), and only the skip item acts, storing skip
	 * through changeForUploads.
	 */
	private void chooseForUploads() {
		final CharSequence[] items = { getString(com.zendavel.media.R.string.rule_overwirte), getString(com.zendavel.media.R.string.rule_skip) };
		int value = 0;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.for_uploads);
		builder.setSingleChoiceItems(items, value, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				if (item != 0) {
					changeForUploads(true);
					dialog.dismiss();
				}
			}
		});
		builder.setNegativeButton(R.string.cancel, null);
		AlertDialog alert = builder.create();
		alert.setCanceledOnTouchOutside(true);
		alert.show();
	}

	/**
	 * Download counterpart of changeForUploads: a click stores skip (1) for the current server,
	 * init shows the stored policy, and a click prompts only when downloads are incomplete.
	 */
	private void changeForDownloads(boolean isClick) {

		int value = isClick ? 1 : 0;
		if (SelServer != null && isClick) {
			ServerExtraInfoController.getInstance(this).insertDownloadPolicy(SelServer.getUniqueID(), value);
		} else if (SelServer != null && ServerExtraInfoController.getInstance(this).getServerExtraInfo(SelServer.getUniqueID()).getDownloadPolicy() == 1) {
			value = 1;
		}
		TextView text = (TextView) findViewById(R.id.for_downloads_text);
		if (text != null) {
			text.setText(value == 0 ? com.zendavel.media.R.string.rule_overwirte : com.zendavel.media.R.string.rule_skip);
		}
		if (isClick) {
			if (CommonResource.getDownloadIncompleteCount() != null && Integer.valueOf(CommonResource.getDownloadIncompleteCount()) > 0) {
				mOverwritePolicyUpdateMode = UPDATE_OVERWRITE_POLICY_DOWNLOAD;
				showDialogTransferRuleChange();
			}
		}
	}

	/**
	 * Like chooseForUploads, opens on overwrite and acts only on the skip item.
	 */
	private void chooseForDownloads() {
		final CharSequence[] items = { getString(com.zendavel.media.R.string.rule_overwirte), getString(com.zendavel.media.R.string.rule_skip) };
		int value = 0;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(com.zendavel.media.R.string.for_downloads);
		builder.setSingleChoiceItems(items, value, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				if (item != 0) {
					changeForDownloads(true);
					dialog.dismiss();
				}
			}
		});
		builder.setNegativeButton(R.string.cancel, null);
		AlertDialog alert = builder.create();
		alert.setCanceledOnTouchOutside(true);
		alert.show();
	}

	/**
	 * Returns the size-limit label for type 1 (sync_size) or type 0 (folder_size); any other type
	 * uses index 0, and the stored index is used directly to index limit_droplist.
	 */
	public static String getFolderSize(Context context, int type) {
		String result = "";
		SharedPreferences sharePref = context.getSharedPreferences("fujitsunasexplorer_preferences", Context.MODE_PRIVATE);
		int idx = 0;
		switch (type) {
			case 1:// sync folder
				idx = sharePref.getInt("sync_size", 0);
				break;
			case 0:// download folder
				idx = sharePref.getInt("folder_size", CommonResource.getDownloadFolderSizeDefaultValue());
				break;
			default:
				break;
		}
		String[] folderNameList = context.getResources().getStringArray(R.array.limit_droplist);
		result = folderNameList[idx];
		return result;
	}

	/**
	 * Counts the cache on a worker thread and posts the label update to the UI thread.
	 */
	private void startGetCacheSizeThread() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final long cacheSize = getCacheSize();
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						cache_size.setText(getString(com.zendavel.media.R.string.used) + " " + QCL_FileSizeConvert.convertToStringRepresentation(GlobalSettings.this, cacheSize));
					}
				});
			}
		}).start();
	}
	
	/**
	 * Adds the lengths of the direct children of the internal cache, the external cache and the
	 * temp folder; nested folders are not walked.
	 */
	private long getCacheSize() {
	    long result = 0;
		// Each folder sits in its own try, so a failure in one still counts the other two.
		try {
			File file = getCacheDir();
			if (file != null && file.exists() && file.isDirectory()) {
				if (file.listFiles() != null) {
					for (File f : file.listFiles()) {
						if (f != null && f.exists()) {
							result += f.length();
						}
					}
				}
			}
		} catch ( Exception ex ) {
			DebugLog.log(ex);
		} catch ( Error err ) {
			DebugLog.log(err);
		}

		try {
			File file = getApplicationContext().getExternalCacheDir();
			if (file != null && file.exists() && file.isDirectory()) {
				if (file.listFiles() != null) {
					for (File f : file.listFiles()) {
						if (f != null && f.exists()) {
							result += f.length();
						}
					}
				}
			}
		} catch ( Exception ex ) {
			DebugLog.log(ex);
		} catch ( Error err ) {
			DebugLog.log(err);
		}

		try {
			File file = new File(UtilString.getTempFolderFullPath(this));
			if (file != null && file.exists() && file.isDirectory()) {
				if (file.listFiles() != null) {
					for (File f : file.listFiles()) {
						if (f != null && f.exists()) {
							result += f.length();
						}
					}
				}
			}
		} catch ( Exception ex ) {
			DebugLog.log(ex);
		} catch ( Error err ) {
			DebugLog.log(err);
		}

		return result;
	}

	/**
	 * Delegates to CommonResource, which owns the auto-upload state being reset.
	 */
	private void resetAutoPhotoUploadInfo() {
		CommonResource.resetAutoPhotoUploadInfo();
	}
	
    /**
     * The label setters below look the index up in a string array and ignore indexes outside it.
     */
    private void setFileSortByString(TextView textView, int index) {
        String[] fileSortByName = getResources().getStringArray(R.array.sorting_type_name_lists);
        if (index < 0 || index >= fileSortByName.length) return;
        if (textView != null) textView.setText(fileSortByName[index]);
    }
    
    private void setSortOrderString(TextView textView, int index) {
        String[] sortOrderName = getResources().getStringArray(R.array.sorting_direction_name_lists);
        if (index < 0 || index >= sortOrderName.length) return;
        if (textView != null) textView.setText(sortOrderName[index]);
    }
    
    private void setUploadAfterEditString(TextView textView, int index) {
        String[] uploadAfterEditString = getResources().getStringArray(R.array.upload_after_edit_lists);
        if (index < 0 || index >= uploadAfterEditString.length) return;
        if (textView != null) textView.setText(uploadAfterEditString[index]);
    }

    private void setVideoQualityString(TextView textView, int index) {
        String[] videoQualityName = getResources().getStringArray(R.array.video_quality_name_lists);
        if (index < 0 || index >= videoQualityName.length) return;
        if (textView != null) textView.setText(videoQualityName[index]);
        // SystemConfig.VIDEO_QUALITY_RULE changes only for an index inside the array, because the
        // bounds check returns first.
        SystemConfig.VIDEO_QUALITY_RULE = index;
    }
    
    /**
     * Single-choice pattern shared by the sort, upload-after-edit and video quality rows: the
     * stored index is preselected, tapping it does nothing, and a different item updates the
     * label, commits and closes.
     */
    private OnClickListener sortOrderEvent = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int sortOrder = preferences.getInt("file_list_sorting_direction", 0);
            AlertDialog.Builder builder = new AlertDialog.Builder(GlobalSettings.this);
            builder.setTitle(R.string.sort_order);
            final int preValue = sortOrder;
            builder.setSingleChoiceItems(R.array.sorting_direction_name_lists, sortOrder, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {
                    if (preValue != item) {
                        setSortOrderString(((TextView) findViewById(R.id.sort_order_text)), item);
                        preferences.edit().putInt("file_list_sorting_direction", item).commit();
                        dialog.dismiss();
                    }
                }
            });
            builder.setNegativeButton(R.string.cancel, null);
            AlertDialog alert = builder.create();
            alert.setCanceledOnTouchOutside(true);
            alert.show();
        }
    };
    
    private OnClickListener uploadPolicyAfterEditEvent = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int uploadPolicy = preferences.getInt("upload_after_edit", 2);
            AlertDialog.Builder builder = new AlertDialog.Builder(GlobalSettings.this);
            builder.setTitle(com.zendavel.media.R.string.always_upload_the_modified_file_to_nas);
            final int preValue = uploadPolicy;
            builder.setSingleChoiceItems(R.array.upload_after_edit_lists, uploadPolicy, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {
                    if (preValue != item) {
                        setUploadAfterEditString(((TextView) findViewById(R.id.upload_after_edit_text)), item);
                        preferences.edit().putInt("upload_after_edit", item).commit();
                        dialog.dismiss();
                    }
                }
            });
            builder.setNegativeButton(R.string.cancel, null);
            AlertDialog alert = builder.create();
            alert.setCanceledOnTouchOutside(true);
            alert.show();
        }
    };
    
    /**
     * Sorts by the index into sorting_type_name_lists; the same key and default 0 are read in
     * initMainFrameControl for the initial label.
     */
    private OnClickListener fileSortByEvent = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int fileSortType = preferences.getInt("file_list_sorting_type", 0);
            AlertDialog.Builder builder = new AlertDialog.Builder(GlobalSettings.this);
            builder.setTitle(R.string.file_sort_by);
            final int preValue = fileSortType;
            builder.setSingleChoiceItems(R.array.sorting_type_name_lists, fileSortType, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {
                    if (preValue != item) {
                        setFileSortByString(((TextView) findViewById(R.id.file_sort_by_text)), item);
                        preferences.edit().putInt("file_list_sorting_type", item).commit();
                        dialog.dismiss();
                    }
                }
            });
            builder.setNegativeButton(R.string.cancel, null);
            AlertDialog alert = builder.create();
            alert.setCanceledOnTouchOutside(true);
            alert.show();
        }
    };

    /**
     * The default index 2 matches the default init() uses for the label, so an unset preference
     * shows the same entry in both places.
     */
    private OnClickListener videoQualityEvent = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
	        int index = preferences.getInt("video_quality_rule", 2);
	
	        AlertDialog.Builder builder = new AlertDialog.Builder(GlobalSettings.this);
	        builder.setTitle(com.zendavel.media.R.string.str_rule_video_quality);
	        final int preValue = index;
	        builder.setSingleChoiceItems(R.array.video_quality_name_lists, index, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int item) {
	                if (preValue != item) {
	                    setVideoQualityString(((TextView) findViewById(R.id.video_quality_text)), item);
	                    preferences.edit().putInt("video_quality_rule", item).commit();
	                    dialog.dismiss();
	                }
	            }
	        });
	        builder.setNegativeButton(R.string.cancel, null);
	        AlertDialog alert = builder.create();
	        alert.setCanceledOnTouchOutside(true);
	        alert.show();
        }
    };

    /**
     * SystemConfig.PIN_THE_LEFT_PANEL is the value toggled here; the boolean preference and the
     * checkbox are then set to match it.
     */
    private OnClickListener pinTheLeftPanelEvent = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (SystemConfig.PIN_THE_LEFT_PANEL) {
				SystemConfig.PIN_THE_LEFT_PANEL = false;
				preferences.edit().putBoolean("pin_the_left_panel", false).commit();
			} else {
				SystemConfig.PIN_THE_LEFT_PANEL = true;
				preferences.edit().putBoolean("pin_the_left_panel", true).commit();
			}
			mCheckBoxPinTheLeftPanel.setChecked(SystemConfig.PIN_THE_LEFT_PANEL);
		}
	};

    /**
     * Writes "<limit> / <used> <size>"; checkDownloadFolderSelectedSize finds the slash to replace
     * only the limit part.
     */
    private void showDownloadFolderSize() {
		File file = new File(SystemConfig.getDownloadPath(GlobalSettings.this));
		try {
			String folderSize = getFolderSize(this, 0) + " / " + getString(com.zendavel.media.R.string.used) + " "
					+ QCL_FileSizeConvert.convertToStringRepresentation(this, QCL_FileSizeConvert.getFileListSize(file));
			local_folder_size_text.setText(folderSize);
		} catch (Exception e) {
			DebugLog.log(e);
		}
	}

	/**
	 * Saves the new limit index, keeps the previous one for rollback, rewrites the label text
	 * before the slash, and starts the free-space check.
	 */
	private void checkDownloadFolderSelectedSize(final int selectedSizeIndex) {
		SharedPreferences.Editor editor = preferences.edit();
		int preValue = preferences.getInt("folder_size", CommonResource.getDownloadFolderSizeDefaultValue());
		editor.putInt("folder_size", selectedSizeIndex).commit();
		String oldStr = local_folder_size_text.getText().toString();
		int idx = oldStr.indexOf("/");
		// When the label has no slash after its first character, it is left for the next
		// showDownloadFolderSize; otherwise "<old limit> / used 200 MB" becomes "<new limit> /
		// used 200 MB".
		if (idx > 0) {
			String newStr = getFolderSize(this, 0) + " " + oldStr.substring(idx, oldStr.length());
			local_folder_size_text.setText(newStr);
		}
		startCheckDownloadFolderAvailableSizeThread(preValue);
	}

	/**
	 * A request made while a check is still running is dropped; the check result 1 shows the
	 * out-of-space dialog, which can roll back the limit.
	 */
	private void startCheckDownloadFolderAvailableSizeThread(final int previousSelection) {
		if (mCheckFolderSizeThread == null || !mCheckFolderSizeThread.isAlive()) {
			mCheckFolderSizeThread = new Thread(new Runnable() {

				@Override
				public void run() {
					if (CommonResource.checkDownloadFolderAvailableSize(GlobalSettings.this, 0) == 1) {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								QBU_MessageDialog.show(GlobalSettings.this, com.zendavel.media.R.string.warning, com.zendavel.media.R.string.str_out_of_space, com.zendavel.media.R.string.confirm, new OutOfSpaceClickPositiveButtonListener(previousSelection));
							}
						});
					}
				}
			});
			mCheckFolderSizeThread.start();
		}
	}

	/**
	 * Chooses the limit to keep after the out-of-space warning: the previous limit if it still
	 * fits, else the first larger index that fits, else the last index.
	 */
	class OutOfSpaceClickPositiveButtonListener implements QBU_MessageDialog.onClickPositiveButtonListener {

        int mPreviousSelection = 0;

		public OutOfSpaceClickPositiveButtonListener(int previousSelection) {
            mPreviousSelection = previousSelection;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // For example, with six limit values and a previous index of 2 that no longer fits, 3
            // and 4 are tried and 4 is kept if it fits; if none of 3 to 5 fit, 5 is stored.
            if (!CommonResource.checkDownloadFolderAvailableSizeFromIndex(GlobalSettings.this, 0, mPreviousSelection)) {
                int settingValue = getResources().getStringArray(R.array.limit_value).length - 1;
                for (int value = mPreviousSelection + 1; value < getResources().getStringArray(R.array.limit_value).length; value++) {
                    if (CommonResource.checkDownloadFolderAvailableSizeFromIndex(GlobalSettings.this, 0, value)) {
                        settingValue = value;
                        break;
                    }
                }
				SharedPreferences.Editor editor = preferences.edit();
				editor.putInt("folder_size", settingValue);
				editor.commit();
            } else {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putInt("folder_size", mPreviousSelection);
                editor.commit();
            }
        }
    }
	
}
