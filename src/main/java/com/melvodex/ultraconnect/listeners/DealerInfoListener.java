/*
 * A callback pair for the dealer info download: one method receives the response body, the other
 * an error text.
 */
package com.melvodex.ultraconnect.listeners;

/**
 * Told by LoadDealerInfoTask how the dealer info download ended.
 */
public interface DealerInfoListener {

  void onDealerInfoDownloaded(String response);

  void onDealerInfoDownloadFailed(String error);
}
