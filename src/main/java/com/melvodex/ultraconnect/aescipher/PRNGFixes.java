/*
 * A single static guard that is meant to run before keys are generated: on API 18 or below apply()
 * throws SecurityException, and on later levels it returns having done nothing.
 */
package com.melvodex.ultraconnect.aescipher;

import android.os.Build;

/**
 * Guards against the badly seeded SecureRandom of Android 4.1 to 4.3 (API 16 to 18). From API 19
 * on, the platform seeds it from /dev/urandom and nothing needs patching; the app's minSdkVersion
 * is 21, so apply() only refuses to let keys be drawn on a platform below that.
 */
public final class PRNGFixes {

  /**
   * Only static use; no instances.
   */
  private PRNGFixes() {
  }

  public static void apply() {
    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
      throw new SecurityException("SecureRandom is not safely seeded on API " + Build.VERSION.SDK_INT);
    }
  }
}
