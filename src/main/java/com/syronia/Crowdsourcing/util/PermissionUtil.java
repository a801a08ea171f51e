/*
 * Checks the runtime permissions for storage and camera and, when any is missing, asks the system
 * for only the missing ones under request code 100. A true result means everything is already
 * granted. False means a request dialog was started and the answer arrives later through the
 * activity's permission-result callback, so callers must retry their action there.
 */
package com.syronia.Crowdsourcing.util;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class PermissionUtil {
    @TargetApi(23)
    public static boolean getSDPermission(Activity mActivity) {
        boolean isGranted = true;
        if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission
                .WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(mActivity,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
            isGranted = false;
        }
        return isGranted;
    }

    @TargetApi(23)
    public static boolean getCameraPermission(Activity mActivity) {
        boolean isGranted = true;
        int result_storage = ContextCompat.checkSelfPermission(mActivity, Manifest.permission
                .WRITE_EXTERNAL_STORAGE);
        int result_camera = ContextCompat.checkSelfPermission(mActivity, Manifest.permission
                .CAMERA);
        // Both results are read before deciding, so that a single dialog can cover both
        // permissions when both are missing.
        if (result_storage != PackageManager.PERMISSION_GRANTED
                || result_camera != PackageManager.PERMISSION_GRANTED) {
            if (result_camera != PackageManager.PERMISSION_GRANTED
                    && result_storage != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission
                        .WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, 100);
            } else if (result_storage != PackageManager.PERMISSION_GRANTED) {
                // Here the camera is already granted, so only storage is requested; the final else
                // covers the reverse case.
                ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission
                        .WRITE_EXTERNAL_STORAGE}, 100);
            } else {
                ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission
                        .CAMERA}, 100);
            }
            isGranted = false;
        }
        return isGranted;

    }
}
