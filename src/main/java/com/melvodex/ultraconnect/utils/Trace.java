/*
 * Static wrappers that pass the tag and message unchanged to Log.d and Log.e, so all logging goes
 * through one class.
 */
package com.melvodex.ultraconnect.utils;

import android.util.Log;

/**
 * The app's logging, over android.util.Log.
 */
public class Trace {

  public static void d(String tag, String msg) {
    Log.d(tag, msg);
  }

  public static void e(String tag, String msg) {
    Log.e(tag, msg);
  }
}
