/*
 * Walks the device's folders in a chain of dialogs that all belong to one instance. Each move
 * dismisses the current dialog and calls show again, which rebuilds the rows from listFolders and
 * the checks from mChosen, so choices made in one folder stay when another is opened. The paths
 * list and the dialog's names share indexes, so a list position maps straight back to a full path
 * or to the parent row. Nothing is shown until the permission manager reports the storage
 * permission granted.
 */
package com.zendavel.qfilehd.activity.globalsettings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.lanmetro.base.ui.widget.permission.QBU_DynamicPermissionCallback;
import com.lanmetro.common.library.sdcard.QCL_StorageHelper;
import com.zendavel.qfile.R;
import com.zendavel.qfilehd.common.DynamicPermissionManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * Lets the user choose folders of the device's storage (for example the folders whose new
 * photos are uploaded). It starts at a folder, or with "/" at the list of storage cards. A tap on
 * a folder opens it, ".." goes back up; a long press checks or unchecks a folder. OK hands every
 * checked folder, full paths in the order checked, to the listener. Given a default folder, a
 * third button chooses that one alone.
 */
public class ChooseSDCardSubFolderDialog {

    /**
     * Gets a new list each time, ordered as the folders were first checked; from the default
     * button it holds only the default path.
     */
    public interface OnChooseFolderDialogListener {
        void onChooseFolder(List<String> chooseFolders);
    }

    /**
     * Row that goes up one level; it can never be checked, so it never reaches the listener.
     */
    private static final String PARENT = "..";

    private final Activity mActivity;
    private final OnChooseFolderDialogListener mListener;
    /**
     * Full paths of the checked folders, kept for the life of the instance across every dialog it
     * opens; as a set it holds a path checked twice only once, and as a linked set it keeps the
     * order of checking.
     */
    private final LinkedHashSet<String> mChosen = new LinkedHashSet<String>();
    private final String mDefaultPath;
    /**
     * Folder now shown; null, "" and "/" all mean the list of storage cards.
     */
    private String mCurrentPath;

    private ChooseSDCardSubFolderDialog(Activity activity, String startPath, String defaultPath,
                                        OnChooseFolderDialogListener listener) {
        mActivity = activity;
        mListener = listener;
        mCurrentPath = startPath;
        mDefaultPath = defaultPath;
    }

    /**
     * Asks for the storage permission first; without it nothing is shown.
     */
    public static void showWithStoragePermission(Activity activity, String startPath,
                                                 OnChooseFolderDialogListener listener) {
        // Without a default path the dialog has no third button.
        showWithStoragePermission(activity, startPath, null, listener);
    }

    public static void showWithStoragePermission(final Activity activity, final String startPath, final String defaultPath,
                                                 final OnChooseFolderDialogListener listener) {
        DynamicPermissionManager.getInstance().checkPermission(activity, DynamicPermissionManager.PERMISSION_STORAGE,
                new QBU_DynamicPermissionCallback() {
                    @Override
                    public void onPermissionsGranted() {
                        // A fresh instance for each call, so checks start empty every time the
                        // chooser is opened.
                        new ChooseSDCardSubFolderDialog(activity, startPath, defaultPath, listener).show();
                    }

                    @Override
                    public void onPermissionsDenied(ArrayList<Integer> deniedPermissions) {
                        Toast.makeText(activity, R.string.str_collection_no_permission, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private boolean isStorageList() {
        return mCurrentPath == null || mCurrentPath.equals("/") || mCurrentPath.length() == 0;
    }

    /**
     * The folders shown at the current place: the storage cards, or the sub folders that do not
     * start with a dot, sorted by name.
     */
    List<String> listFolders() {
        ArrayList<String> folders = new ArrayList<String>();
        if (isStorageList()) {
            // The helper's storage paths are refreshed before they are read; a path that is not a
            // directory at this moment is left out, and the cards keep the helper's order,
            // unsorted.
            QCL_StorageHelper.determineStorageOptions(mActivity);
            for (String path : QCL_StorageHelper.getPaths()) {
                if (new File(path).isDirectory()) {
                    folders.add(path);
                }
            }
            return folders;
        }
        // listFiles gives null for a folder that can't be read, which yields an empty list rather
        // than an error.
        File[] files = new File(mCurrentPath).listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory() && !file.getName().startsWith(".")) {
                    folders.add(file.getAbsolutePath());
                }
            }
        }
        // Case-insensitive, so "movies" comes before "Music".
        Collections.sort(folders, String.CASE_INSENSITIVE_ORDER);
        return folders;
    }

    private void show() {
        final List<String> folders = listFolders();
        // Only the storage list lacks a parent row; inside "/storage/emulated/0/DCIM", row 0 is
        // ".." and the sub folders start at row 1.
        final boolean hasParent = !isStorageList();
        final ArrayList<String> paths = new ArrayList<String>();
        if (hasParent) {
            paths.add(PARENT);
        }
        paths.addAll(folders);
        String[] names = new String[paths.size()];
        boolean[] checked = new boolean[paths.size()];
        for (int i = 0; i < paths.size(); i++) {
            String path = paths.get(i);
            // Storage cards show their full path, folders below them only their last name, such as
            // "DCIM".
            names[i] = path.equals(PARENT) || isStorageList() ? path : new File(path).getName();
            checked[i] = mChosen.contains(path);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        if (mDefaultPath != null) {
            // Picks the default path alone, whatever is checked.
            builder.setNeutralButton(com.zendavel.media.R.string.default_path, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    if (mListener != null) {
                        mListener.onChooseFolder(new ArrayList<String>(Collections.singletonList(mDefaultPath)));
                    }
                }
            });
        }
        final AlertDialog dialog = builder
                .setTitle(isStorageList() ? "/" : mCurrentPath)
                .setMultiChoiceItems(names, checked, null)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        if (mListener != null) {
                            mListener.onChooseFolder(new ArrayList<String>(mChosen));
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
        // The list's handlers are set once the dialog shows; the tap listener set here takes the
        // place of the dialog's own, so a tap moves through folders instead of toggling a check.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                final ListView listView = dialog.getListView();
                listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                        String path = paths.get(position);
                        if (path.equals(PARENT)) {
                            // Returning true consumes the press, so no tap follows it.
                            return true;
                        }
                        boolean check = !mChosen.contains(path);
                        if (check) {
                            mChosen.add(path);
                        } else {
                            mChosen.remove(path);
                        }
                        // Keeps the row's mark in step with mChosen.
                        listView.setItemChecked(position, check);
                        return true;
                    }
                });
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        String path = paths.get(position);
                        // The dialog closes before the place changes; show then opens a new one
                        // for the new place.
                        dialog.dismiss();
                        if (path.equals(PARENT)) {
                            String parentPath = new File(mCurrentPath).getParent();
                            QCL_StorageHelper.determineStorageOptions(mActivity);
                            // A storage root goes back to the card list rather than to its real
                            // parent: from "/storage/emulated/0", when that is one of the helper's
                            // paths, the next place is "/", while from "/storage/emulated/0/DCIM"
                            // it is "/storage/emulated/0".
                            boolean isStorageRoot = Arrays.asList(QCL_StorageHelper.getPaths()).contains(mCurrentPath);
                            mCurrentPath = isStorageRoot || parentPath == null ? "/" : parentPath;
                        } else {
                            mCurrentPath = path;
                        }
                        show();
                    }
                });
            }
        });
        dialog.show();
    }
}
