/*
 * Lazily created singleton that tracks the one busy dialog it shows. Every display first dismisses
 * the previous dialog, so there is never more than one, and dismissing is harmless when nothing is
 * showing.
 */
package com.melvodex.ultraconnect.utils;

import android.app.Activity;
import android.app.ProgressDialog;

import com.melvodex.cor.R;

/**
 * Singleton for UI helpers: one busy dialog at a time.
 */
public class Utility {

  private static Utility instance = null;
  private ProgressDialog busyDialog;

  private Utility() {
  }

  public static synchronized Utility getInstance() {
    if (instance == null) {
      instance = new Utility();
    }
    return instance;
  }

  public void displayBusyDialog(Activity activity) {
    // Without this, showing a second dialog would lose the reference to the first, and it could
    // then no longer be dismissed.
    dismissBusyDialog();
    // No title, indeterminate, and tied to the given activity.
    busyDialog = ProgressDialog.show(activity, null, activity.getString(R.string.please_wait), true);
  }

  public void dismissBusyDialog() {
    if (busyDialog != null && busyDialog.isShowing()) {
      busyDialog.dismiss();
    }
    // Cleared even when the dialog was not showing, so a dismissed dialog is never reused.
    busyDialog = null;
  }
}
