package com.garnolia.GarnoliaApp.utility;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Utility for confirmation dialogs.
 */
public class UtilityDialog {
    /**
     * OK runs the listener; Cancel only closes the dialog. The caller shows it.
     */
    public static AlertDialog.Builder showAlertDialog(Activity activity, String title, String message,
                                                      DialogInterface.OnClickListener okListener) {
        return new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, okListener)
                .setNegativeButton(android.R.string.cancel, null);
    }
}
