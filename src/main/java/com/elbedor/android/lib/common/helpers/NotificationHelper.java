/*
 * Builds simple alert dialogs holding one message and an OK button; getErrorDialog only creates
 * the dialog, while the show methods display it, one of them also finishing the activity
 * afterwards.
 */
package com.elbedor.android.lib.common.helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

/**
 * Error messages shown to the user as dialogs.
 */
public final class NotificationHelper {

    private NotificationHelper() {
    }

    public static Dialog getErrorDialog(String message, Activity activity) {
        // The null listener on the OK button means pressing it just dismisses the dialog.
        return new AlertDialog.Builder(activity).setMessage(message).setPositiveButton(android.R.string.ok, null).create();
    }

    public static void showError(int messageResId, Activity activity) {
        getErrorDialog(activity.getString(messageResId), activity).show();
    }

    /** The activity finishes once the dialog is gone. */
    public static void showErrorAndFinish(String message, final Activity activity) {
        final Dialog dialog = getErrorDialog(message, activity);
        // Dismiss fires for OK, back or any other dismissal, so every way out of the dialog
        // finishes the activity.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                activity.finish();
            }
        });
        dialog.show();
    }
}
