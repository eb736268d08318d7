/*
 * Checks for a back or front camera by walking every index the old Camera API reports and
 * comparing each camera's facing with the one asked for.
 */
package com.zendavel.qfilehd.uploadfile.component;

import android.hardware.Camera;

import com.lanmetro.debugtools.DebugLog;

/**
 * Tells which cameras the device has.
 */
@SuppressWarnings("deprecation")
public class CameraConfigurationManager {

    public static boolean checkBackFacingCameraExist() {
        return hasCamera(Camera.CameraInfo.CAMERA_FACING_BACK);
    }

    public static boolean checkFrontFacingCameraExist() {
        return hasCamera(Camera.CameraInfo.CAMERA_FACING_FRONT);
    }

    /**
     * Zero cameras and any exception while reading camera info both give false, so callers see
     * only absence and never an error.
     */
    private static boolean hasCamera(int facing) {
        try {
            Camera.CameraInfo info = new Camera.CameraInfo();
            for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
                Camera.getCameraInfo(i, info);
                if (info.facing == facing) {
                    return true;
                }
            }
        } catch (Exception e) {
            DebugLog.log(e);
        }
        return false;
    }
}
