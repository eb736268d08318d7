package com.zendavel.qfilehd.activity.nasfilelist;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Toast;
import com.zendavel.media.R;
import com.zendavel.qfilehd.activity.Interface.IDrawerSetInfo;
import com.zendavel.qfilehd.common.CommonResource;
import com.zendavel.qfilehd.common.backgroundtask.BackgroundTaskManager;
import com.zendavel.qfilehd.common.backgroundtask.impl.BackgroundDeleteTask;
import com.zendavel.qfilehd.common.component.FileItem;
import com.zendavel.qfilehd.common.uicomponent.MultiSelectAdapter;
import com.zendavel.qfilehd.common.util.CacheParse;
import com.zendavel.qfilehd.common.util.TimeHelper;
import com.zendavel.qfilehd.controller.ListController;
import com.zendavel.qfilehd.controller.NasDaemonTaskState;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogManagerV2;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.util.QCL_FirmwareParserUtil;
import com.lanmetro.debugtools.DebugLog;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class AdvancedSearchFileListFragment extends BaseFileListFragment implements MultiSelectAdapter.OnFileInfoClickListener, MultiSelectAdapter.OnFileItemClickListener, SwipeRefreshLayout.OnRefreshListener{
	private QCL_Session session = null;
	private LinkedList<String> mLinkedCurrentFolderPath = new LinkedList<String>();
	private boolean mIsHidden = false;

    private boolean mCancelClickItemCastProcess = false;
    private FileItem currentFile;

    private LinkedList<String> mRestoreCurrentFolderPathLinkedList = null;

    public LinkedList<String> getRestoreCurrentFolderPathLinkedList() {
        return mRestoreCurrentFolderPathLinkedList;
    }
	/**
	 * Any key on the progress dialog flags the pending cast/open as cancelled and drops the
	 * selected file. It returns false so the dialog still handles the key itself, for example Back
	 * dismissing it.
	 */
	public class ProgressDlgOnKeyListener implements DialogInterface.OnKeyListener {
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			mCancelClickItemCastProcess = true;
			currentFile = null;
			return false;
		}
	}

    @Override
    public void onFileItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // With no choice mode a tap opens the item; in multi-select mode the same tap only toggles
        // its checked state, and the adapter view is not passed on.
        if (mListView.getChoiceMode() == AbsListView.CHOICE_MODE_NONE) {
            singleEvent.onItemClick(adapterView, view, position, id);
        } else {
            onUpdateItemCheckedStatusEvent.onItemClick(null, view, position, id);
        }
    }

    @Override
    public boolean onFileItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Long press starts its action only outside multi-select mode; returning false there
        // leaves the event unconsumed.
        if (mListView.getChoiceMode() == AbsListView.CHOICE_MODE_NONE) {
            return onItemLongClickListener.onItemLongClick(adapterView, view, position, id);
        } else {
            return false;
        }
    }

    public void setCurrentSearchFolderPathToCom(LinkedList<String> path){
		CommonResource.setCurrentSearchFolderPath(path);
	}

	@Override
	public void onHiddenChanged(boolean hidden){
		super.onHiddenChanged(hidden);
		mIsHidden = hidden;
		// On becoming visible again, this fragment's folder path is pushed back into the shared
		// CommonResource, and the list/grid preference is read again (list by default) so a change
		// made while hidden takes effect.
		if (!hidden){
			try {
				setCurrentSearchFolderPathToCom(this.mLinkedCurrentFolderPath);
                    mListViewType = mActivity.getSharedPreferences("fujitsunasexplorer_preferences", Context.MODE_PRIVATE).getBoolean("is list view", true);
                    displayFilesByViewType();
			}catch (Exception e){
				DebugLog.log(e);
			}
        }
    }
	
	/**
	 * Returns false so the caller treats every key as unhandled here.
	 */
	public boolean keyDownEvent(int keyCode, KeyEvent event) {
		return false;
	}

	public void requestDefaultFocus() {
		
	}

	/**
	 * Recovers the named items. Only mPaths.get(0) is used as their common folder, so paths must
	 * hold at least one entry. mode is passed through to ListController unchanged.
	 */
	public class AsyncMultiRecoverTask extends AsyncTask<Void, Void, NasDaemonTaskState> {
		private NasDaemonTaskState mResult = new NasDaemonTaskState();
		private Dialog mProgressDialog;
		private ArrayList<String> mNames;
		private ArrayList<String> mPaths;
        private int mMode = 0;
		public AsyncMultiRecoverTask(ArrayList<String> names, ArrayList<String> paths, int mode) {
			mNames = names;
			mPaths = paths;
            mMode = mode;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				mProgressDialog = QBU_DialogManagerV2.showTransparentDialog(mActivity, false, true, "");
				mProgressDialog.setCancelable(true);
				mProgressDialog.setCanceledOnTouchOutside(false);
				// Dismissing the dialog cancels the task. AsyncTask then calls onCancelled instead
				// of onPostExecute, so no toast and no refresh follow.
				mProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						AsyncMultiRecoverTask.this.cancel(true);
					}
				});
			}catch (Exception e){
				DebugLog.log(e);
				cancel(true);
			}
		}
		@Override
		protected NasDaemonTaskState doInBackground(Void... params) {
			// If this throws, mResult keeps the NasDaemonTaskState created with the field.
			try {	
				mResult = ListController.multiRecover(session ,mPaths.get(0) , mNames, mNames.size(), mMode,null);
			}catch (Exception e){
				DebugLog.log(e);
			}
			return mResult;
		}
		@Override
		protected void onCancelled() {
			DebugLog.log("onCancelled() called");
			if( (mProgressDialog != null) && mProgressDialog.isShowing() && !mActivity.isFinishing() ){
				mProgressDialog.dismiss();
			}
			super.onCancelled();
		}
		@Override
		protected void onPostExecute(NasDaemonTaskState result) {
			super.onPostExecute(result);
			if( (mProgressDialog != null) && mProgressDialog.isShowing() && (mActivity != null) && !mActivity.isFinishing() ){
				mProgressDialog.dismiss();
			}
            if(mActivity!= null){
                // Status 1 is success and shows nothing. 4 means permission denied, 46 a remote
                // folder or permission error, and any other value a generic failure. The refresh
                // below runs either way.
                if (mResult.getStatus() == 4) {
					Toast.makeText(mActivity, getResources().getString(R.string.qcl_folder_permission_denied), Toast.LENGTH_SHORT).show();
				} else if(mResult.getStatus() == 46){
					Toast.makeText(mActivity, CommonResource.getRemoteFolderorPermissionError(getActivity()), Toast.LENGTH_LONG).show();
				} else if(mResult.getStatus()!= 1)
					Toast.makeText(mActivity, R.string.qcl_fail, Toast.LENGTH_SHORT).show();
			}
			enterRefreshEvent.onClick(null);
		}
	}

	/**
	 * Empties the recycle bin at a single path string. Results and toasts follow the same status
	 * rules as the recover task.
	 */
	public class AsyncEmptyRecycleBinTask extends AsyncTask<Void, Void, NasDaemonTaskState> {
		private NasDaemonTaskState mResult = new NasDaemonTaskState();
		private Dialog mProgressDialog;
		private String mPaths;
		public AsyncEmptyRecycleBinTask(String paths) {
			mPaths = paths;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				mProgressDialog = QBU_DialogManagerV2.showTransparentDialog(mActivity, false, true, "");
				mProgressDialog.setCancelable(true);
				mProgressDialog.setCanceledOnTouchOutside(false);
				mProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						AsyncEmptyRecycleBinTask.this.cancel(true);
					}
				});
			}catch (Exception e){
				DebugLog.log(e);
				cancel(true);
			}
		}
		@Override
		protected NasDaemonTaskState doInBackground(Void... params) {
			try {	
				mResult = ListController.emptyRecycleBin(session ,mPaths ,null);
			}catch (Exception e){
				DebugLog.log(e);
			}
			return mResult;
		}
		@Override
		protected void onCancelled() {
			DebugLog.log("onCancelled() called");
			if( (mProgressDialog != null) && mProgressDialog.isShowing() && !mActivity.isFinishing() ){
				mProgressDialog.dismiss();
			}
			super.onCancelled();
		}
		@Override
		protected void onPostExecute(NasDaemonTaskState result) {
			super.onPostExecute(result);
			if( (mProgressDialog != null) && mProgressDialog.isShowing() && (mActivity != null) && !mActivity.isFinishing() ){
				mProgressDialog.dismiss();
			}
            if(mActivity!= null){
                if (mResult.getStatus() == 4) {
                    Toast.makeText(mActivity, getResources().getString(R.string.qcl_folder_permission_denied), Toast.LENGTH_SHORT).show();
                } else if(mResult.getStatus() == 46){
                    Toast.makeText(mActivity, CommonResource.getRemoteFolderorPermissionError(getActivity()), Toast.LENGTH_LONG).show();
                }else if(mResult.getStatus()!= 1)
                    Toast.makeText(mActivity, R.string.qcl_fail, Toast.LENGTH_SHORT).show();
            }
            enterRefreshEvent.onClick(null);
		}
	}
	
	/**
	 * Deletes the named items from the folder mPaths.get(0) and registers the job with
	 * BackgroundTaskManager. Statuses 1 and 6 count as accepted.
	 */
	public class AsyncMultiDeleteTask extends AsyncTask<Void, Void, NasDaemonTaskState> {
		private NasDaemonTaskState mResult = new NasDaemonTaskState();
		private Dialog mProgressDialog;
		private ArrayList<String> mNames;
		private ArrayList<String> mPaths;
		private boolean continueGetStatus = true;
		public AsyncMultiDeleteTask(ArrayList<String> names, ArrayList<String> paths) {
			mNames = names;
			mPaths = paths;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try{ 
				mProgressDialog = QBU_DialogManagerV2.showTransparentDialog(mActivity, false, true, "");
				mProgressDialog.setCancelable(true);
				mProgressDialog.setCanceledOnTouchOutside(false);
				mProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						AsyncMultiDeleteTask.this.cancel(true);
						// Besides cancelling, this is the only way out of the status poll in the
						// pre-4.3.0 branch other than a final state.
						continueGetStatus = false;
					}
				});
			}catch (Exception e){
				DebugLog.log(e);
				cancel(true);
			}
		}
		@Override
		protected NasDaemonTaskState doInBackground(Void... arg0) {
			try {
				mResult = ListController.multiDelete(session, mPaths.get(0), mNames, mNames.size(), null);
				DebugLog.log("0129 AsyncMultiDeleteTask NasDaemonTaskState ");
				// When the firmware passes the 4.3.0 check, the status is queried once and the job
				// goes to BackgroundTaskManager whatever it reports. Otherwise the daemon is
				// polled here until it finishes.
				if(QCL_FirmwareParserUtil.validNASFWversion("4.3.0", session.getFirmwareVersion())) {
                    NasDaemonTaskState multiDeleteNasDaemonTaskState = new NasDaemonTaskState();
                    if (mResult.getPid() != -1) {
                        multiDeleteNasDaemonTaskState = ListController.getDeleteStatus(session, String.valueOf(mResult.getPid()), mPaths.get(0));
                        // Only the status is taken from the query; the pid from multiDelete stays
                        // in mResult and is what the background task receives.
                        mResult.setStatus(multiDeleteNasDaemonTaskState.getStatus());
                        DebugLog.log("0626 after result.getStatus : "+mResult.getStatus());
                    }

					BackgroundDeleteTask task = new BackgroundDeleteTask.Builder()
							.setSession(session)
							.setStartTime(TimeHelper.getDateTimeNow())
							.setPid(mResult.getPid())
							.setSource(mPaths.get(0))
							.setFileList(mNames)
							.setState(mResult)
							.build();

					BackgroundTaskManager.getInstance().add(task);

                    if (mResult.getStatus() == 1 || mResult.getStatus() == 6) {
                        // The cached listing of the source folder is keyed by its URL-encoded
                        // path, e.g. "/Public/a b" becomes cacheDir + "/%2FPublic%2Fa+b". Clearing
                        // it makes the next listing reload.
                        CacheParse.deleteCache(mActivity.getCacheDir() + "/" + URLEncoder.encode(mPaths.get(0), "UTF-8"));
                    }
                }else {
                    NasDaemonTaskState copyNasDaemonTaskState = new NasDaemonTaskState();
                    if (mResult.getPid() != -1) {
                        // The poll repeats getDeleteStatus back to back. It stops on 2 (done), 4
                        // or 46, or when the dialog's dismiss listener clears the flag.
                        continueGetStatus = true;
                        // poll until the delete reaches a final state or the dialog is dismissed
                        while (continueGetStatus) {
                            copyNasDaemonTaskState = ListController.getDeleteStatus(session, String.valueOf(mResult.getPid()), mPaths.get(0));
                            if (copyNasDaemonTaskState.getCopying() == 2
                                    || copyNasDaemonTaskState.getCopying() == 4
                                    || copyNasDaemonTaskState.getCopying() == 46) {
                                continueGetStatus = false;
                            }
                        }
                    }

                    // A pid of -1 means no daemon job was started, and copying -1 gives no state.
                    // Both leave the status that multiDelete returned.
                    if (mResult.getPid() == -1 || copyNasDaemonTaskState.getCopying() == -1) {
                        //do nothing
                    } else if (copyNasDaemonTaskState.getCopying() == 2)
                        mResult.setStatus(1);
                    else if (copyNasDaemonTaskState.getCopying() == 4)
                        mResult.setStatus(4);
                    else if (copyNasDaemonTaskState.getCopying() == 46) {
                        mResult.setStatus(46);
                    } else {
                        // This branch is reached only when the poll was stopped before a final
                        // state. -3 is reported as a plain delete failure.
                        mResult.setStatus(-3);
                    }

                    // Both branches register the same background task; only accepted deletes (1 or
                    // 6) also clear the folder cache.
                    if (mResult.getStatus() == 1 || mResult.getStatus() == 6) {
                        BackgroundDeleteTask task = new BackgroundDeleteTask.Builder()
                                .setSession(session)
                                .setStartTime(TimeHelper.getDateTimeNow())
                                .setPid(mResult.getPid())
                                .setSource(mPaths.get(0))
                                .setFileList(mNames)
                                .setState(mResult)
                                .build();
                        BackgroundTaskManager.getInstance().add(task);
                        CacheParse.deleteCache(mActivity.getCacheDir() + "/" + URLEncoder.encode(mPaths.get(0), "UTF-8"));
                    } else {
                        BackgroundDeleteTask task = new BackgroundDeleteTask.Builder()
                                .setSession(session)
                                .setStartTime(TimeHelper.getDateTimeNow())
                                .setPid(mResult.getPid())
                                .setSource(mPaths.get(0))
                                .setFileList(mNames)
                                .setState(mResult)
                                .build();
                        BackgroundTaskManager.getInstance().add(task);
                    }
                }
			}catch (Exception e){
				DebugLog.log(e);
			}
			return mResult;
		}
		@Override
		protected void onCancelled() {
			DebugLog.log("onCancelled() called");
			if( (mProgressDialog != null) && mProgressDialog.isShowing() && !mActivity.isFinishing() ){
				mProgressDialog.dismiss();
			}
			super.onCancelled();
		}
		@Override
		protected void onPostExecute(NasDaemonTaskState result) {
			super.onPostExecute(result);
			if( (mProgressDialog != null) && mProgressDialog.isShowing() && (mActivity != null) && !mActivity.isFinishing() ){
				mProgressDialog.dismiss();
			}
			DebugLog.log("0129 AsyncMultiDeleteTask onPostExecute ");

            if(mActivity!= null){
				// Here 1 or 6 means the delete was accepted and runs in the background, so the
				// message says it was added rather than that it finished.
				if(mResult.getStatus() == 1 || mResult.getStatus() == 6) {
					Toast.makeText(mActivity, R.string.task_already_added_to_background, Toast.LENGTH_SHORT).show();
				}else if(mResult.getStatus() == 4) {
                    Toast.makeText(mActivity, getResources().getString(R.string.delete_video_fail) + " : " + getResources().getString(R.string.qcl_folder_permission_denied), Toast.LENGTH_SHORT).show();
                } else if(mResult.getStatus() == 46){
                    Toast.makeText(mActivity, getResources().getString(R.string.delete_video_fail) + " : " +CommonResource.getRemoteFolderorPermissionError(getActivity()), Toast.LENGTH_LONG).show();
                }else{
                    Toast.makeText(mActivity, R.string.delete_video_fail, Toast.LENGTH_SHORT).show();
                }
            }
			enterRefreshEvent.onClick(null);
		}
	}

	/**
	 * Saves the favorite list, then reloads it from the server into CommonResource. The host
	 * activity must implement IDrawerSetInfo; otherwise the cast throws, the exception is only
	 * logged and the shared list is not refreshed. No toast or refresh follows.
	 */
	public class AsyncMultiResetFavoriteTask extends AsyncTask<Void, Void, Integer> {
		private ArrayList<FileItem> mFavoriteFolder;
		private Dialog mProgressDialog;
		private Integer mResult = 0;
		private boolean mIsAddAction = false;
		public AsyncMultiResetFavoriteTask(ArrayList<FileItem> favoriteFolder, boolean isAdd) {
			mFavoriteFolder = favoriteFolder;
			mIsAddAction = isAdd;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				mProgressDialog = QBU_DialogManagerV2.showTransparentDialog(mActivity, false, true, "");
				mProgressDialog.setCancelable(true);
				mProgressDialog.setCanceledOnTouchOutside(false);
				mProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						AsyncMultiResetFavoriteTask.this.cancel(true);
					}
				});
			}catch (Exception e){
				DebugLog.log(e);
				cancel(true);
			}
		}
		@Override
		protected Integer doInBackground(Void... params) {
			try {
				mResult = ListController.setMyFavoriteList(getActivity(),session, mFavoriteFolder);
				CommonResource.setMyFavoriteFolderList(ListController.getMyFavoriteList(session, ((IDrawerSetInfo) getActivity()).getServer(),getActivity()));
			}catch (Exception e){
				DebugLog.log(e);
			}
			
			return mResult;
		}
		@Override
		protected void onCancelled() {
			if( (mProgressDialog != null) && mProgressDialog.isShowing() && !mActivity.isFinishing() ){
				mProgressDialog.dismiss();
			}
			super.onCancelled();
		}
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			try{
				if( (mProgressDialog != null) && mProgressDialog.isShowing() && (mActivity != null) && !mActivity.isFinishing() ){
					mProgressDialog.dismiss();
				}
			}catch (Exception e){
				DebugLog.log(e);
			}
		}
	}

    /**
     * Deletes local files and folders off the UI thread. It stops at the first failure and keeps
     * the failing file in errorFile for the error toast.
     */
    private class RecursiveDeleteTask extends AsyncTask<Object, Void, Integer> {
        private static final int success = 0;
        private static final int err_deleting_folder = 1;
        private static final int err_deleting_child_file = 2;
        private static final int err_deleting_file = 3;
        private File errorFile;

        /**
         * Returns 0 on success or a positive error code. Children go first because File.delete
         * fails on a non-empty directory. If listFiles returns null the children are skipped and
         * the folder's own delete decides the result.
         */
        private int recursiveDelete(File file) {
            // if it's a directory, call this function recursively
            if (file.isDirectory() && file.listFiles() != null) {
                for (File child : file.listFiles()) {
                    if (child.isDirectory()) {
                        int deleteResult = recursiveDelete(child);
                        if (deleteResult > 0)
                            return deleteResult;
                    } else { // then just delete the child files
                        if (!child.delete()) {
                            errorFile = child;
                            return err_deleting_child_file;
                        }

                    }
                }
            }

            if (!file.delete()) {
                errorFile = file;
                // After a failed delete, isFile tells a plain file from a folder so the toast can
                // name the right kind.
                return file.isFile() ? err_deleting_file : err_deleting_folder;
            }

            return success;
        }

        @Override
        protected void onPreExecute() {
            Toast.makeText(mActivity,
                    R.string.deleting_files, Toast.LENGTH_SHORT).show();
        }

        @Override
        protected Integer doInBackground(Object... params) {
            // params[0] is either a List<File>, deleted in order and stopping at the first error,
            // or a single File. An empty list counts as success.
            if (params[0] instanceof List) {
                @SuppressWarnings("unchecked")
                List<File> folders = (List<File>) params[0];
                for (File folder : folders) {
                    int deleteResult = recursiveDelete(folder);
                    if (deleteResult != success)
                        return deleteResult;
                }

                return 0;
            }

            return recursiveDelete((File) params[0]);
        }

        @Override
        protected void onPostExecute(Integer result) {
            // Only success refreshes the listing. Every error case has set errorFile before
            // returning, so its path is available here.
            switch (result.intValue()) {
            case success:
                enterRefreshEvent.onClick(null);
                Toast.makeText(mActivity,
                        R.string.deleteDone, Toast.LENGTH_SHORT).show();
                break;

            case err_deleting_folder:
                Toast.makeText(mActivity,
                        getString(R.string.error_deleting_folder, errorFile.getAbsolutePath()),
                        Toast.LENGTH_LONG).show();
                break;

            case err_deleting_child_file:
                Toast.makeText(mActivity,
                        getString(R.string.error_deleting_child_file, errorFile.getAbsolutePath()),
                        Toast.LENGTH_SHORT).show();
                break;

            case err_deleting_file:
                Toast.makeText(mActivity,
                        getString(R.string.error_deleting_file, errorFile.getAbsolutePath()),
                        Toast.LENGTH_LONG).show();
                break;
            }
        }
    }
	
}
