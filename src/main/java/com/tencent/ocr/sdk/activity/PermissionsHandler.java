/*
 * Checks each requested permission and calls passPermissions at once when none is missing.
 * Otherwise it stores the callback and asks Android for the missing ones. The answer comes back
 * through OcrDetectActivity.onRequestPermissionsResult, which forwards it to
 * onRequestPermissionsResult here. That method uses up the stored callback, so each request is
 * answered at most once. Only one callback can wait at a time: a second check made before the
 * answer arrives replaces the first.
 */
package com.tencent.ocr.sdk.activity;

import android.app.Activity;
import android.content.pm.PackageManager;

import java.util.ArrayList;

/**
 * Asks Android for the permissions that are missing and answers once the activity hands over the result.
 */
public class PermissionsHandler {
    /**
     * Only results carrying this code are handled; results with any other code are ignored.
     */
    public static final int REQUEST_CODE = 0x0c4;
    /**
     * Set only when a request goes out, and cleared on the first matching answer.
     */
    private PermissionCallback pendingCallback;

    public static class InstanceHolder {
        public static final PermissionsHandler instance = new PermissionsHandler();
    }

    public interface PermissionCallback {
        void passPermissions();

        /** Denied for good: only the system settings can grant it now. */
        void goSettingPermissions();

        void forbidPermissions();
    }

    public void checkPermissions(Activity activity, String[] permissions, PermissionCallback callback) {
        ArrayList<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        // An empty permissions array also ends up here, so the callback passes at once.
        if (missing.isEmpty()) {
            callback.passPermissions();
            return;
        }
        // Stored before the request is made because the system answers later, through the
        // activity.
        pendingCallback = callback;
        activity.requestPermissions(missing.toArray(new String[0]), REQUEST_CODE);
    }

    /**
     * Called by the activity with the system's answer.
     */
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        PermissionCallback callback = pendingCallback;
        // When the code does not match, any stored callback stays in place for the real answer.
        if (requestCode != REQUEST_CODE || callback == null) {
            return;
        }
        // Cleared before calling out, so a callback that starts a new check can store a fresh one.
        pendingCallback = null;
        for (int i = 0; i < permissions.length; i++) {
            // The first denied permission decides the outcome. If grantResults is shorter than
            // permissions, the missing entries count as denied: for permissions [A, B] and grants
            // [GRANTED], B counts as denied.
            if (grantResults.length <= i || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                // A rationale of true means Android will still show the request dialog, so the
                // user can be asked again. A rationale of false after a denial leads to the
                // settings path.
                if (activity.shouldShowRequestPermissionRationale(permissions[i])) {
                    callback.forbidPermissions();
                } else {
                    callback.goSettingPermissions();
                }
                return;
            }
        }
        callback.passPermissions();
    }
}
