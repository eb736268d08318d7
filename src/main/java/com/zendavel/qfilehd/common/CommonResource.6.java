package com.zendavel.qfilehd.common;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.RemoteViews;
import com.zendavel.qfile.R;
import com.zendavel.qfilehd.activity.transferstatus.QfileBackgroundTaskActivity;
import com.zendavel.qfilehd.qsync.OnAutoPhotoUploadListener;
import com.zendavel.qfilehd.qsync.OnAutoPhotoUploadTransferListener;
import com.zendavel.qfilehd.service.DownloadService;
import com.zendavel.qfilehd.service.OnUploadListener;
import com.zendavel.qfilehd.service.UploadService;
import com.lanmetro.base.ui.widget.notification.QBU_RemoteView_TransferStatus;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_ServerController;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.util.QCL_FileSizeConvert;
import com.lanmetro.debugtools.DebugLog;
import java.util.HashMap;
import java.util.List;

/**
 * All state is static and shared across the process. Counts are held as decimal strings and parsed
 * on each use.
 */
public class CommonResource {
	private static List<OnUploadListener> mOnUploadListenerList;
	private static List<OnAutoPhotoUploadListener> mOnAutoPhotoUploadListenerList;
	private static List<OnAutoPhotoUploadTransferListener> mOnAutoPhotoUploadTransferListenerList;
	private static DownloadService sDownloadService;
	private static UploadService sUploadService;
	private static String mDownloadIncompleteCount = "0";
	private static String mUploadTotalCount = "0";
	private static String mUploadAllCompletedCount = "0";
	private static String mUploadFailedCount = "0";
	private static String mUploadIncompleteCount = "0";
	private static int mUploadDisplayCompleteCount = 0;
	private static String mAutoPhotoUploadTotalCount = "0";
	private static String mAutoPhotoUploadAllCompletedCount = "0";
	private static String mAutoPhotoUploadIncompleteCount = "0";
	private static int mAutoPhotoDisplayCompleteCount = 0;
	private static float mAutoPhotoUploadAverageSpeed = 0;
	private static String mCurrentExtractFolderPath = "";
	private static String mCurrentExtractFolderDisplayPath = "";
	public static HashMap<String, String> AUDIO_TYPE_LIST = new HashMap<String, String>();
	public static HashMap<String, String> PHOTO_TYPE_LIST = new HashMap<String, String>();
	public static HashMap<String, String> VIDEO_TYPE_LIST = new HashMap<String, String>();

	private static Context notificationContext = null;
	private static Runnable updateTransferStatusRunnable = null;
	private static Handler handlerCheckNotification = null;
	/**
	 * 1000 * 60 * 10 = 600000 ms. This interval is used between checks while transfers are still
	 * running.
	 */
	public static int mNotificationTime = 1000 * 60 * 10; //10 mins;
	private static boolean timerWorking = false;

	/**
	 * Stores the raw strings first, then passes parsed ints to listeners. A null count becomes 0,
	 * and a non-numeric string throws NumberFormatException. The listener list must be assigned
	 * before the first call.
	 */
	public static void setUploadInfo(String uploadTotalCount, String uploadAllCompletedCount, String uploadFailedCount, String uploadIncompleteCount) {
		mUploadTotalCount = uploadTotalCount;
		mUploadAllCompletedCount = uploadAllCompletedCount;
		mUploadFailedCount = uploadFailedCount;
		mUploadIncompleteCount = uploadIncompleteCount;

		// With an empty list nothing is parsed, so bad strings only surface later in
		// updateNotification or hasIncompleteTransferTasks.
		if(mOnUploadListenerList.size() > 0) {
			int uploadTotalCountInt = uploadTotalCount == null ? 0 : Integer.valueOf(uploadTotalCount);
			int uploadAllCompletedCountInt = uploadAllCompletedCount == null ? 0 : Integer.valueOf(uploadAllCompletedCount);
			int uploadFailedCountInt = uploadFailedCount == null ? 0 : Integer.valueOf(uploadFailedCount);
			int uploadIncompleteCountInt = uploadIncompleteCount == null ? 0 : Integer.valueOf(uploadIncompleteCount);

			for(OnUploadListener listener : mOnUploadListenerList) {
				if(listener != null) {
					listener.onUpload(uploadTotalCountInt, uploadAllCompletedCountInt, uploadFailedCountInt, uploadIncompleteCountInt);
				}
			}
		}
	}

	public static String getUploadTotalCount() {
		return mUploadTotalCount;
	}
	public static String getUploadAllCompletedCount() {
		return mUploadAllCompletedCount;
	}
	public static String getUploadFailedCount() {
		return mUploadFailedCount;
	}
	public static String getUploadIncompleteCount() {
		return mUploadIncompleteCount;
	}
	public static int getUploadDisplayCompleteCount() {
		return mUploadDisplayCompleteCount;
	}
	public static void resetUploadDisplayCompleteCount() {
		mUploadDisplayCompleteCount = 0;
	}
	public static void increaseUploadDisplayCompleteCount() {
		mUploadDisplayCompleteCount++;
	}

	public static void setAutoPhotoUploadInfo(String autoPhotoUploadTotalCount, String autoPhotoUploadAllCompletedCount, String autoPhotoUploadIncompleteCount) {
		mAutoPhotoUploadTotalCount = autoPhotoUploadTotalCount;
		mAutoPhotoUploadAllCompletedCount = autoPhotoUploadAllCompletedCount;
		mAutoPhotoUploadIncompleteCount = autoPhotoUploadIncompleteCount;

		if(mOnAutoPhotoUploadListenerList.size() > 0) {
			for(OnAutoPhotoUploadListener listener : mOnAutoPhotoUploadListenerList) {
				if(listener != null) {
					int autoPhotoUploadTotalCountInt = autoPhotoUploadTotalCount == null ? 0 : Integer.valueOf(autoPhotoUploadTotalCount);
					int autoPhotoUploadAllCompletedCountInt = autoPhotoUploadAllCompletedCount == null ? 0 : Integer.valueOf(autoPhotoUploadAllCompletedCount);
					int autoPhotoUploadIncompleteCountInt = autoPhotoUploadIncompleteCount == null ? 0 : Integer.valueOf(autoPhotoUploadIncompleteCount);
					listener.onAutoPhotoUpload(autoPhotoUploadTotalCountInt, autoPhotoUploadAllCompletedCountInt, autoPhotoUploadIncompleteCountInt);
				}
			}
		}

		if(mOnAutoPhotoUploadTransferListenerList.size() > 0) {
			for(OnAutoPhotoUploadTransferListener listener : mOnAutoPhotoUploadTransferListenerList) {
				if(listener != null) {
					int autoPhotoUploadIncompleteCountInt = autoPhotoUploadIncompleteCount == null ? 0 : Integer.valueOf(autoPhotoUploadIncompleteCount);
					// Passes the stored average speed with -1 as the timing, since only counts
					// changed here.
					listener.onAutoPhotoUploadTransfer(autoPhotoUploadIncompleteCountInt, mAutoPhotoUploadAverageSpeed, -1);
				}
			}
		}
	}

	public static String getAutoPhotoUploadTotalCount() {
		return mAutoPhotoUploadTotalCount;
	}
	public static String getAutoPhotoUploadAllCompletedCount() {
		return mAutoPhotoUploadAllCompletedCount;
	}
	public static String getAutoPhotoUploadIncompleteCount() {
		return mAutoPhotoUploadIncompleteCount;
	}
	public static int getAutoPhotoDisplayCompleteCount() {
		return mAutoPhotoDisplayCompleteCount;
	}
	public static void resetAutoPhotoDisplayCompleteCount() {
		mAutoPhotoDisplayCompleteCount = 0;
	}
	public static void increaseAutoPhotoDisplayCompleteCount() {
		mAutoPhotoDisplayCompleteCount++;
	}

	public static void setAutoPhotoUploadAverageSpeed(float autoPhotoUploadAverageSpeed, long speedTiming) {
		mAutoPhotoUploadAverageSpeed = autoPhotoUploadAverageSpeed;

		if(mOnAutoPhotoUploadTransferListenerList.size() > 0) {
			for(OnAutoPhotoUploadTransferListener listener : mOnAutoPhotoUploadTransferListenerList) {
				if(listener != null) {
					// The incomplete count is read from the stored field, so it reflects the last
					// setAutoPhotoUploadInfo call.
					int autoPhotoUploadIncompleteCountInt = mAutoPhotoUploadIncompleteCount == null ? 0 : Integer.valueOf(mAutoPhotoUploadIncompleteCount);
					listener.onAutoPhotoUploadTransfer(autoPhotoUploadIncompleteCountInt, autoPhotoUploadAverageSpeed, speedTiming);
				}
			}
		}
	}

	public static String getAutoPhotoUploadAverageSpeed(Context context) {
		// The cast drops the fraction. For example, 1536.9 bytes/s is formatted from 1536, then
		// "/s" is appended.
		return QCL_FileSizeConvert.convertToStringRepresentation(context, (long)mAutoPhotoUploadAverageSpeed) + "/s";
	}

	public static void setCurrentExtractFolderPath(String currentExtractFolderPath) {
		mCurrentExtractFolderPath = currentExtractFolderPath;
	}
	public static String getCurrentExtractFolderPath() {
		return mCurrentExtractFolderPath;
	}
	public static void setCurrentExtractFolderDisplayPath(String currentExtractFolderDisplayPath) {
		mCurrentExtractFolderDisplayPath = currentExtractFolderDisplayPath;
	}
	public static String getCurrentExtractFolderDisplayPath() {
		return mCurrentExtractFolderDisplayPath;
	}

	/**
	 * A service that is not set counts as having no tasks.
	 */
	public static boolean hasTransferTasks(QCL_Server server) {
		if((sDownloadService != null && sDownloadService.hasTasks(server)) ||
				(sUploadService != null && sUploadService.hasTasks(server))) {
			return true;
		}else {
			return false;
		}
	}

	/**
	 * True if the server is the target of any of the three auto upload kinds.
	 */
	public static boolean isQsyncServiceServer(QCL_Server server) {
		if(isAutoUploadServer(server)) {
			return true;
		}else if(isQGenieAutoUploadServer(server)) {
			return true;
		}else if(isMonitorFolderAutoUploadServer(server)) {
			return true;
		}else {
			return false;
		}
	}

	public static boolean isAutoUploadServer(QCL_Server server) {
		QBW_ServerController serverController = ServerRuntimeDataManager.getServerController();
		if(serverController != null) {
			QCL_Server qsyncServer = serverController.getQsyncServer();
			// Servers match by unique id, not by identity. A null server, null controller or no
			// configured server gives false, but a null id on the passed server throws.
			if(server != null && qsyncServer != null && server.getUniqueID().equals(qsyncServer.getUniqueID())) {
				return true;
			}
		}
		return false;
	}

	public static boolean isQGenieAutoUploadServer(QCL_Server server) {
		QBW_ServerController serverController = ServerRuntimeDataManager.getServerController();
		if(serverController != null) {
			QCL_Server qgenieAutoUploadServer = serverController.getQGenieAutoUploadServer();
			if(server != null && qgenieAutoUploadServer != null && server.getUniqueID().equals(qgenieAutoUploadServer.getUniqueID())) {
				return true;
			}
		}
		return false;
	}

	public static boolean isMonitorFolderAutoUploadServer(QCL_Server server) {
		QBW_ServerController serverController = ServerRuntimeDataManager.getServerController();
		if(serverController != null) {
			QCL_Server monitorFolderAutoUploadServer = serverController.getMonitorFolderAutoUploadServer();
			if(server != null && monitorFolderAutoUploadServer != null && server.getUniqueID().equals(monitorFolderAutoUploadServer.getUniqueID())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * A null count is skipped, but a non-numeric one throws.
	 */
	public static boolean hasIncompleteTransferTasks() {
		if(mUploadIncompleteCount != null && Integer.valueOf(mUploadIncompleteCount) > 0) {
			return true;
		}else if(mDownloadIncompleteCount != null && Integer.valueOf(mDownloadIncompleteCount) > 0) {
			return true;
		}else if(mAutoPhotoUploadIncompleteCount != null && Integer.valueOf(mAutoPhotoUploadIncompleteCount) > 0) {
			return true;
		}
		return false;
	}

	/**
	 * Listeners are not notified and the display count is left unchanged.
	 */
	public static void resetAutoPhotoUploadInfo() {
		CommonResource.mAutoPhotoUploadTotalCount = "0";
		CommonResource.mAutoPhotoUploadAllCompletedCount = "0";
		CommonResource.mAutoPhotoUploadIncompleteCount = "0";
		CommonResource.mAutoPhotoUploadAverageSpeed = 0;
	}

	public static void startNotificationTimer(Context context, int delaymillis) {
		notificationContext = context;
		// The context is kept even when null, and a stored preference of 0 turns the timer off
		// without posting.
		if (notificationContext == null) {
			return;
		} else if (notificationContext.getSharedPreferences("fujitsunasexplorer_preferences", Context.MODE_PRIVATE).getInt("show_transfer_status_notification", 1) == 0) {
			timerWorking = false;
			return;
		}

		// Removes any pending check first, so at most one delayed callback is queued.
		stopNotificationTimer();

		if (handlerCheckNotification == null) {
			handlerCheckNotification = new Handler(Looper.getMainLooper());
		}
		if (handlerCheckNotification != null) {
			timerWorking = true;
			handlerCheckNotification.postDelayed(updateTransferStatusRunnable, delaymillis);
		}
	}

	public static void stopNotificationTimer() {
		if (handlerCheckNotification != null) {
			handlerCheckNotification.removeCallbacks(updateTransferStatusRunnable);
			// timerWorking is cleared only once a handler exists.
			timerWorking = false;
		}
	}

	/**
	 * Android O and newer only. Calling it again with the same id only refreshes the channel name.
	 */
	public static void initMusicPlayerChannel(NotificationManager notificationManager, Context context) {
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
			if(notificationManager != null && context != null) {
				NotificationChannel notificationChannel = new NotificationChannel("NASFileExplorer_MusicPlayer_ID", context.getString(com.zendavel.media.R.string.str_music_player_channel), NotificationManager.IMPORTANCE_LOW);
				notificationManager.createNotificationChannel(notificationChannel);
			}
		}
	}

	public static void initBackgroundTaskChannel(NotificationManager notificationManager, Context context) {
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
			if(notificationManager != null && context != null) {
				NotificationChannel notificationChannel = new NotificationChannel("NASFileExplorer_Channel_ID", context.getString(com.zendavel.media.R.string.str_background_task_channel), NotificationManager.IMPORTANCE_DEFAULT);
				notificationManager.createNotificationChannel(notificationChannel);
			}
		}
	}

	public static void updateNotification(Context context, boolean isCallDirectly) {
		boolean isShowNotification = false; //Only show notification when there are tasks

		try{
			if (context != null) {
				NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
				Notification notification = null;
				if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
					initBackgroundTaskChannel(mNotificationManager, context);
					// The channel id must match the one created in initBackgroundTaskChannel.
					Notification.Builder mBuilder = new Notification.Builder(context, "NASFileExplorer_Channel_ID");
					notification = mBuilder.build();
				}else {
					notification = new Notification();
					notification.defaults |= Notification.DEFAULT_SOUND;
				}

				Intent notificationIntent = new Intent(context, QfileBackgroundTaskActivity.class);
				notificationIntent.putExtra("bg_task_page_type", 0);
				notificationIntent.putExtra("bg_from_summary", 0);
				notificationIntent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
				PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);

				String downloadTotalCount = CommonResource.getDownloadTotalCount();
				String uploadTotalCount = CommonResource.getUploadTotalCount();
				String autoPhotoUploadTotalCount = CommonResource.getAutoPhotoUploadTotalCount();
				// parseInt throws on a null or non-numeric count. The catch below logs it and
				// leaves the notification as it was.
				int downloadTotalCountInt = Integer.parseInt(downloadTotalCount);
				int uploadTotalCountInt = Integer.parseInt(uploadTotalCount);
				int autoPhotoUploadTotalCountInt = Integer.parseInt(autoPhotoUploadTotalCount);
				int downloadFailedCountInt = Integer.parseInt(CommonResource.getDownloadFailedCount());
				int uploadFailedCountInt = Integer.parseInt(CommonResource.getUploadFailedCount());
				int downloadCompleteCountInt = Integer.parseInt(CommonResource.getDownloadAllCompletedCount());
				int uploadCompleteCountInt = Integer.parseInt(CommonResource.getUploadAllCompletedCount());
				int autoPhotoUploadCompleteCountInt = Integer.parseInt(CommonResource.getAutoPhotoUploadAllCompletedCount());
				int uploadDisplayCompleteCount = CommonResource.getUploadDisplayCompleteCount();
				int downloadDisplayCompleteCount = CommonResource.getDownloadDisplayCompleteCount();
				int autoPhotoUploadDisplayCompleteCount = CommonResource.getAutoPhotoDisplayCompleteCount();
				if(downloadTotalCountInt > 0 || uploadTotalCountInt > 0 || autoPhotoUploadTotalCountInt > 0) {
					isShowNotification = true;
				}

				if (isShowNotification) {
					String message = QBU_RemoteView_TransferStatus.getTransferStatusMessageString(context, downloadDisplayCompleteCount, uploadDisplayCompleteCount, autoPhotoUploadDisplayCompleteCount);

					// An empty message stops polling but does not cancel a notification that is
					// already shown.
					if(message.isEmpty()) {
						stopNotificationTimer();
						return;
					}
					boolean displayProgress = false;
					// A scheduled call (isCallDirectly false) only posts when some category is
					// fully settled and has new completions since the last post. A direct call
					// skips this check. For example, with downloads total 0, complete 0, failed 0,
					// the sum matches but a display count of 0 adds nothing.
					if(!isCallDirectly) {
						if(downloadCompleteCountInt + downloadFailedCountInt == downloadTotalCountInt) {
							if(downloadDisplayCompleteCount > 0) {
								displayProgress = true;
							}
						}
						if(uploadCompleteCountInt + uploadFailedCountInt == uploadTotalCountInt) {
							if(uploadDisplayCompleteCount > 0) {
								displayProgress = true;
							}
						}
						if(autoPhotoUploadCompleteCountInt == autoPhotoUploadTotalCountInt) {
							if(autoPhotoUploadDisplayCompleteCount > 0) {
								// Auto upload with fewer than 200 new completions does not post.
								// It only re-arms a 4 second refresh, so small batches update the
								// view without posting on each completion.
								if(autoPhotoUploadDisplayCompleteCount < 200) {
									startNotificationTimer(context, 1000 * 4); //refresh UI every 4 seconds for autoUpload
								}else {
									displayProgress = true;
								}
							}
						}
						if(!displayProgress) { //return when there is no task to display progress bar
							return;
						}
					}

					int smalliconId = R.drawable.ic_notofication_qfile;
					RemoteViews remoteViews = QBU_RemoteView_TransferStatus.createRemoteView(context, message, smalliconId);
					remoteViews.setTextViewText(com.zendavel.media.R.id.qbu_base_notification_transferStatus_textView_Title,
							context.getString(R.string.str_transfer_status));
					remoteViews.setTextViewText(com.zendavel.media.R.id.qbu_base_notification_transferStatus_textView_Message, message);

					SharedPreferences sharedPreferences = context.getSharedPreferences("fujitsunasexplorer_preferences", Context.MODE_PRIVATE);
					// Preference value 1, the default, means show. Any other value removes the
					// notification.
					if (sharedPreferences.getInt("show_transfer_status_notification", 1) == 1) {
						notification.contentView = remoteViews;
						notification.contentIntent = contentIntent;
						notification.icon = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP ? R.drawable.ic_launcher_qfile : smalliconId;
						// Assigning flags replaces any earlier flag bits. Only-alert-once keeps
						// the pre-O default sound from replaying on each refresh.
						notification.flags = Notification.FLAG_ONLY_ALERT_ONCE;
						// The same id 555555 is used for notify and both cancels. Changing one
						// without the others leaves a stale notification.
						mNotificationManager.notify(555555, notification);
					} else {
						mNotificationManager.cancel(555555);
					}

					// Display counts restart at zero after each post, so the next check sees only
					// completions since this one.
					resetUploadDisplayCompleteCount();
					resetDownloadDisplayCompleteCount();
					resetAutoPhotoDisplayCompleteCount();
					// Once every category is settled (complete plus failed equals total), polling
					// stops. Otherwise the next check runs after mNotificationTime.
					if(downloadCompleteCountInt + downloadFailedCountInt == downloadTotalCountInt &&
						uploadCompleteCountInt + uploadFailedCountInt == uploadTotalCountInt &&
						autoPhotoUploadCompleteCountInt == autoPhotoUploadTotalCountInt) {
						stopNotificationTimer();
					}else {
						startNotificationTimer(context, mNotificationTime);
					}
				} else {
					mNotificationManager.cancel(555555);
					stopNotificationTimer();
				}
			}
		}catch(Exception e) {
			DebugLog.log(e);
		}
	}

	/**
	 * Returns null when the extension is not a listed photo or video, when no row matches, or on
	 * any exception, including a null path. The cursor is always closed.
	 */
	public static Uri getMediaStoreThumbnailContentUri(Context context, String path) {
		Uri mediastore_uri = null;
		long media_id = 0;
		Cursor cursor = null;
		try {
			// The extension is taken after the last dot, only when that dot is neither the first
			// nor the last character. For example, "/a/b.JPG" gives "jpg", while ".nomedia" and
			// "x." give "". Keys in the type maps are looked up lowercase.
			int last_index = path.lastIndexOf('.');
			String type = "";
			if(last_index > 0 && last_index < path.length()-1) {
				type = path.substring(last_index+1).toLowerCase();
			}
			// The query matches the DATA column against the exact path.
			if (CommonResource.PHOTO_TYPE_LIST.get(type) != null) {
				cursor = context.getContentResolver().query(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] {MediaStore.Images.Media._ID},
						MediaStore.Images.Media.DATA + "=? ",
						new String[] {
								path
						}, null);

				if (cursor != null && cursor.moveToFirst()) {
					media_id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
					mediastore_uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, media_id);
				}
			}
			else if (CommonResource.VIDEO_TYPE_LIST.get(type) != null) {
				cursor = context.getContentResolver().query(
						MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[] {MediaStore.Video.Media._ID},
						MediaStore.Video.Media.DATA + "=? ",
						new String[] {
								path
						}, null);
				if (cursor != null && cursor.moveToFirst()) {
					media_id = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media._ID));
					mediastore_uri = ContentUris.withAppendedId(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, media_id);
				}
			}
		} catch (Exception e) {
			DebugLog.log(e);
		}
		finally {
			if(cursor !=null)
				cursor.close();
		}
		DebugLog.log("uri: "+mediastore_uri);

		return mediastore_uri;
	}

	/**
	 * A null path throws inside the try, so the result is false.
	 */
	public static boolean isMultimediaType(String path)
	{
		boolean is_existed = false;
		try {
			int last_index = path.lastIndexOf('.');
			String type = "";
			if(last_index > 0 && last_index < path.length()-1) {
				type = path.substring(last_index+1).toLowerCase();
			}
			int flag = 0;

			// Each map a type appears in adds one. Any hit counts as multimedia.
			flag = PHOTO_TYPE_LIST.get(type) == null ? flag : ++flag;

			flag = AUDIO_TYPE_LIST.get(type) == null ? flag : ++flag;

			flag = VIDEO_TYPE_LIST.get(type) == null ? flag : ++flag;
			is_existed = (flag > 0) ? true : false;
		}catch(Exception e) {
			DebugLog.log(e);
		}
		return is_existed;
	}
}
