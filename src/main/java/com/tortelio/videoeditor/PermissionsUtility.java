package com.tortelio.videoeditor;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Run-time permission checks. Each check returns true when the permission is held; otherwise it
 * asks for it, and the answer reaches the activity's onRequestPermissionsResult with the request
 * code: 101 for storage, 105 for the wake lock.
 */
public class PermissionsUtility {
    private static final PermissionsUtility instance = new PermissionsUtility();

    public static PermissionsUtility getInstance() {
        return instance;
    }

    public boolean checkStoragePermission(Activity activity) {
        return check(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE, 101);
    }

    public boolean checkWakeLock(Activity activity) {
        return check(activity, Manifest.permission.WAKE_LOCK, 105);
    }

    private boolean check(Activity activity, String permission, int requestCode) {
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
        return false;
    }
}
