package com.beltara.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.beltara.R;
import com.beltara.interfaces.AppPermissionCallback;

import java.util.ArrayList;

/**
 * Runtime permission helper shared by the screens. getPermission asks for whatever is still
 * missing with Constants.REQUEST_CODE; the screen's onRequestPermissionsResult handles the answer
 * and uses the two alerts.
 */
public class AppPermissionsRunTime {

    public enum Permission {
        CAMERA(Manifest.permission.CAMERA),
        READ_EXTERNAL_STORAGE(Manifest.permission.READ_EXTERNAL_STORAGE),
        WRITE_EXTERNAL_STORAGE(Manifest.permission.WRITE_EXTERNAL_STORAGE),
        LOCATION(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION),
        RECORD_AUDIO(Manifest.permission.RECORD_AUDIO),
        PHONE(Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECEIVE_SMS);

        final String[] manifestPermissions;

        Permission(String... manifestPermissions) {
            this.manifestPermissions = manifestPermissions;
        }
    }

    private static AppPermissionsRunTime instance;

    public static synchronized AppPermissionsRunTime getInstance() {
        if (instance == null) {
            instance = new AppPermissionsRunTime();
        }
        return instance;
    }

    /**
     * True when every permission of the list is already granted; otherwise requests the missing
     * ones and returns false.
     */
    public boolean getPermission(ArrayList<Permission> permissions, Activity activity) {
        ArrayList<String> missing = new ArrayList<>();
        for (Permission permission : permissions) {
            for (String p : permission.manifestPermissions) {
                if (ContextCompat.checkSelfPermission(activity, p) != PackageManager.PERMISSION_GRANTED && !missing.contains(p)) {
                    missing.add(p);
                }
            }
        }
        if (missing.isEmpty()) {
            return true;
        }
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), Constants.REQUEST_CODE);
        return false;
    }

    /**
     * For a permission denied with "don't ask again": leads to the app's system settings.
     */
    public void showSettingAlert(Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.permission_required)
                .setMessage(R.string.permission_setting_msg)
                .setPositiveButton(R.string.settings, (dialog, which) -> {
                    dialog.dismiss();
                    activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.fromParts("package", activity.getPackageName(), null)));
                })
                .setNegativeButton(R.string.Cancel, (dialog, which) -> dialog.dismiss())
                .show();
    }

    /**
     * For a denied permission that may still be asked for: explains it; a mandatory alert cannot
     * be cancelled.
     */
    public void showDenyMessageAlert(String permission, Activity activity, boolean isMandatory, AppPermissionCallback callback) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.permission_required)
                .setMessage(activity.getString(R.string.permission_deny_msg, permission.substring(permission.lastIndexOf('.') + 1)))
                .setCancelable(!isMandatory)
                .setPositiveButton(R.string.retry, (dialog, which) -> {
                    dialog.dismiss();
                    callback.onAccept();
                })
                .setNegativeButton(R.string.Cancel, (dialog, which) -> {
                    dialog.dismiss();
                    callback.onReject();
                })
                .show();
    }
}
