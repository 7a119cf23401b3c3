/*
 * Shows a non-cancelable location-permission dialog and keeps it in a static field. A second call
 * while it is showing does nothing, and dismissDialog can close it from anywhere.
 */
package com.galsaza.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;

import androidx.core.app.ActivityCompat;

/**
 * The dialog that asks for the location permission, which finding speakers on Wi-Fi needs. One
 * dialog is shown at a time.
 */
public class PermissionDialogHelper {
    /**
     * The request code the screens' permission results are matched on.
     */
    public static final int REQUEST_LOCATION = 1;
    private static AlertDialog dialog;

    public static void showLocationDialog(final Activity activity) {
        // A finishing activity can no longer show a new window, so the call returns early for it.
        if (activity == null || activity.isFinishing() || (dialog != null && dialog.isShowing())) {
            return;
        }
        dialog = new AlertDialog.Builder(activity)
                .setMessage("Finding speakers on your Wi-Fi needs the location permission.")
                .setCancelable(false)
                .setPositiveButton("Allow", (d, which) -> ActivityCompat.requestPermissions(activity,
                        new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                        REQUEST_LOCATION))
                .setNegativeButton("Not now", null)
                .create();
        dialog.show();
    }

    public static void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // The field is cleared even when the dialog was not showing, so the next call builds a
        // fresh dialog.
        dialog = null;
    }
}
