package com.zendavel.qfilehd.common;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;

import com.lanmetro.base.ui.widget.permission.QBU_DynamicPermissionCallback;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;

/**
 * Asks the user for Android's runtime permissions. Callers name them by request code:
 * 200 storage, 130 camera, 141 contacts. The answer comes back through the callback: granted when
 * every permission of every code is held, otherwise denied with the codes that are missing.
 */
public class DynamicPermissionManager {
    public static final int PERMISSION_STORAGE = 200;
    public static final int PERMISSION_CAMERA = 130;
    public static final int PERMISSION_CONTACTS = 141;

    private static final String REQUEST_FRAGMENT_TAG = "qfa_dynamic_permission_request";

    private static DynamicPermissionManager sInstance = null;

    public static synchronized DynamicPermissionManager getInstance() {
        if (sInstance == null) {
            sInstance = new DynamicPermissionManager();
        }
        return sInstance;
    }

    /**
     * The codes that the app asks for when it starts.
     */
    public ArrayList<Integer> getPermissionList() {
        ArrayList<Integer> list = new ArrayList<Integer>();
        list.add(PERMISSION_STORAGE);
        return list;
    }

    public boolean hasStoragePermission(Context context) {
        return context != null && isGranted(context, PERMISSION_STORAGE);
    }

    public void checkPermission(Activity activity, int requestCode, QBU_DynamicPermissionCallback callback) {
        ArrayList<Integer> codes = new ArrayList<Integer>();
        codes.add(requestCode);
        checkPermission(activity, codes, callback);
    }

    public void checkPermission(Activity activity, ArrayList<Integer> requestCodes, QBU_DynamicPermissionCallback callback) {
        if (activity == null || requestCodes == null) {
            return;
        }
        ArrayList<Integer> missing = new ArrayList<Integer>();
        ArrayList<String> permissions = new ArrayList<String>();
        for (Integer code : requestCodes) {
            if (!isGranted(activity, code)) {
                missing.add(code);
                for (String permission : getPermissions(code)) {
                    if (!permissions.contains(permission)) {
                        permissions.add(permission);
                    }
                }
            }
        }
        if (missing.isEmpty()) {
            if (callback != null) {
                callback.onPermissionsGranted();
            }
            return;
        }
        try {
            // the request needs a support fragment to receive the answer; a plain Activity fails
            // here and counts as denied
            FragmentManager fragmentManager = ((FragmentActivity) activity).getSupportFragmentManager();
            RequestFragment fragment = new RequestFragment();
            fragment.mRequestCodes = missing;
            fragment.mPermissions = permissions.toArray(new String[permissions.size()]);
            fragment.mCallback = callback;
            fragmentManager.beginTransaction().add(fragment, REQUEST_FRAGMENT_TAG).commitAllowingStateLoss();
        } catch (Exception e) {
            DebugLog.log(e);
            if (callback != null) {
                callback.onPermissionsDenied(missing);
            }
        }
    }

    static boolean isGranted(Context context, int requestCode) {
        for (String permission : getPermissions(requestCode)) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * From Android 13 the app's own and shared media folders need no storage permission, and the
     * old ones can no longer be granted.
     */
    static String[] getPermissions(int requestCode) {
        switch (requestCode) {
            case PERMISSION_STORAGE:
                if (Build.VERSION.SDK_INT >= 33) {
                    return new String[0];
                }
                return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
            case PERMISSION_CAMERA:
                return new String[]{Manifest.permission.CAMERA};
            case PERMISSION_CONTACTS:
                return new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS};
            default:
                return new String[0];
        }
    }

    /**
     * A fragment without view that asks for the permissions once it is attached and hands the
     * user's answer to the callback, then removes itself.
     */
    public static class RequestFragment extends Fragment {
        private static final int REQUEST_ID = 1;
        ArrayList<Integer> mRequestCodes;
        String[] mPermissions;
        QBU_DynamicPermissionCallback mCallback;

        @Override
        public void onCreate(android.os.Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (mPermissions == null) {
                // recreated by the system without its request: nothing to ask
                removeSelf();
                return;
            }
            requestPermissions(mPermissions, REQUEST_ID);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            ArrayList<Integer> denied = new ArrayList<Integer>();
            if (getActivity() != null) {
                for (Integer code : mRequestCodes) {
                    if (!isGranted(getActivity(), code)) {
                        denied.add(code);
                    }
                }
            } else {
                denied.addAll(mRequestCodes);
            }
            if (mCallback != null) {
                if (denied.isEmpty()) {
                    mCallback.onPermissionsGranted();
                } else {
                    mCallback.onPermissionsDenied(denied);
                }
            }
            removeSelf();
        }

        private void removeSelf() {
            if (getFragmentManager() != null) {
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
        }
    }
}
