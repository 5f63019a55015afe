/*
 * Requests runtime permissions from an Activity on API 23 and later; on older versions both
 * methods do nothing. Each method checks one permission and shows a toast when the system says a
 * rationale is due. It then requests a pair of permissions under a distinct request code: 10 for
 * storage, 11 for location. The activity's onRequestPermissionsResult receives that code and can
 * use it to tell the two requests apart.
 */
package com.lordemex.ui.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;

public class PermissionsUtils {
    private static final int REQUEST_EXTERNAL_STORAGE = 10;
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    private static final int REQUEST_EXTERNAL_LOCATION_STORAGE = 11;
    private static String[] PERMISSIONS_LOCATION_STORAGE = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };

    public static void verifyStorageFilePermissions(Activity activity) {
        // Check if we have write permission
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Only the write permission is checked, but both read and write are requested.
            if (activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    // The rationale flag is true after an earlier denial without "don't ask
                    // again". The toast appears only then, and the request is made either way.
                    if (activity.shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        UIUtils.toastShort("请在设置中赋予武曲星读取文件权限");
                }
            activity.requestPermissions(PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
            }
        }
    }
    public static void verifyStorageLocationPermissions(Activity activity) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(activity,
                    Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                // The hint toast and the request follow the same pattern as the storage method.
                if (activity.shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                    UIUtils.toastShort("请在设置中赋予武曲星定位权限，否则无法为您提供周边的客户");
                }
                activity.requestPermissions(PERMISSIONS_LOCATION_STORAGE, REQUEST_EXTERNAL_LOCATION_STORAGE);
            }
        }
    }
}
