/*
 * Lazily created process singleton that holds the locale chosen when it is first built, the dealer
 * info string and the logo path. Activities call setLocale before inflating, and APIManager stores
 * the logo path after a download. The dealer fields are plain set, get and clear holders; a
 * cleared field reads back null, the same as one never set.
 */
package com.melvodex.ultraconnect.global;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Locale;

/**
 * Process-wide state: the app's locale, the cached dealer info and the stored dealer logo path.
 */
public class GlobalData {
  /**
   * Created on first getGlobalData call and kept for the life of the process.
   */
  private static GlobalData globalData;

  /**
   * Taken once, when the singleton is built. No setter is shown, so every later setLocale applies
   * that same locale, even if the system default changes afterwards.
   */
  private Locale locale = Locale.getDefault();
  private String dealerInfo;
  private String dealerLogoPath;

  private GlobalData() {
  }

  /**
   * synchronized so that two threads calling first at the same time still share one instance.
   */
  public static synchronized GlobalData getGlobalData() {
    if (globalData == null) {
      globalData = new GlobalData();
    }
    return globalData;
  }

  /**
   * Applies the app's locale to the activity's resources.
   */
  public void setLocale(Activity activity) {
    Resources resources = activity.getResources();
    Configuration config = resources.getConfiguration();
    config.setLocale(locale);
    // Changes the activity's resources in place; views already inflated keep their old text.
    resources.updateConfiguration(config, resources.getDisplayMetrics());
  }

  /**
   * The tag of the context's current locale, e.g. "en-US".
   */
  public static String toLanguageTag(Context context) {
    // Static, and reads whatever locale the context's configuration holds now, so it reflects
    // setLocale once that has run on the same resources.
    return context.getResources().getConfiguration().locale.toLanguageTag();
  }

  public boolean isOnline(Context context) {
    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo networkInfo = cm.getActiveNetworkInfo();
    // getActiveNetworkInfo returns null with no active network; the null check turns that into
    // false.
    return networkInfo != null && networkInfo.isConnected();
  }

  public void cacheDealerInfo(String dealerInfo) {
    this.dealerInfo = dealerInfo;
  }

  public String getDealerInfo() {
    return dealerInfo;
  }

  public void clearDealerInfo() {
    dealerInfo = null;
  }

  public void setDealerLogoPath(String dealerLogoPath) {
    this.dealerLogoPath = dealerLogoPath;
  }

  public String getDealerLogoPath() {
    return dealerLogoPath;
  }

  public void clearDealerLogoPath() {
    dealerLogoPath = null;
  }
}
