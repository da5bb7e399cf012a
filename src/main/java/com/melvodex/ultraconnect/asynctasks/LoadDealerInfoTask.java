/*
 * Fetches dealer details in the background while a busy dialog is shown. dealerValues is split
 * into branch, brand, relay server and serial number for the request. When the reply has no error
 * and names a logo URL, the logo is fetched too; otherwise the stored logo path is cleared. Back
 * on the UI thread, the reply is either cached and passed to the activity, or turned into an error
 * message. Either result reaches the activity only if it implements DealerInfoListener.
 */
package com.melvodex.ultraconnect.asynctasks;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.melvodex.cor.R;
import com.melvodex.ultraconnect.global.GlobalData;
import com.melvodex.ultraconnect.listeners.DealerInfoListener;
import com.melvodex.ultraconnect.utils.APIManager;
import com.melvodex.ultraconnect.utils.Utility;

public class LoadDealerInfoTask extends AsyncTask<Void, Void, String> {

  private Activity activity;
  private String dealerValues;
  private boolean isOnline;

  public LoadDealerInfoTask(Activity activity, String dealerValues) {
    this.activity = activity;
    this.dealerValues = dealerValues;
  }

  @Override
  protected void onPreExecute() {
    super.onPreExecute();
    Utility.getInstance().displayBusyDialog(activity);
    // Connectivity is read once on the UI thread. The background step and onPostExecute both rely
    // on this stored value.
    isOnline = GlobalData.getGlobalData().isOnline(activity);
  }

  @Override
  protected String doInBackground(Void... params) {
    String dealerInfoResp = null;
    // When offline or when dealerValues is blank, no request is made and null is returned.
    // onPostExecute then reports the no-connection or bad-response message.
    if (isOnline && !TextUtils.isEmpty(dealerValues) && dealerValues.trim().length() > 0) {
      // dealerValues is "branchId#brandId#relayServer#serialNumber"
      String[] splitArr = dealerValues.split("#");
      // Missing parts stay null. For example, "12#34" gives branchId 12 and brandId 34, with
      // relayServer and serialNumber both null.
      String branchId = null, brandId = null, relayServer = null, serialNumber = null;
      if (splitArr != null) {
        if (splitArr.length > 0) {
          branchId = splitArr[0];
        }
        if (splitArr.length > 1) {
          brandId = splitArr[1];
        }
        if (splitArr.length > 2) {
          relayServer = splitArr[2];
        }
        if (splitArr.length > 3) {
          serialNumber = splitArr[3];
        }
      }

      dealerInfoResp = APIManager.fetchDealerInfo(serialNumber, relayServer, branchId, brandId);
      String defErr = activity.getString(R.string.err_bad_response);
      String error = APIManager.getError(dealerInfoResp, defErr);
      // A null error means a good reply, and the logo is handled only in that case.
      if (error == null) {
        String logoUrl = APIManager.getValue(dealerInfoResp, "logo_url");
        String logoType = APIManager.getValue(dealerInfoResp, "logo_type");
        if (!TextUtils.isEmpty(logoUrl)) {
          APIManager.fetchDealerLogo(activity, serialNumber, relayServer, logoUrl, logoType, branchId, brandId);
        } else {
          GlobalData.getGlobalData().clearDealerLogoPath();
        }
      }
    }
    return dealerInfoResp;
  }

  @Override
  protected void onPostExecute(String response) {
    super.onPostExecute(response);
    Utility.getInstance().dismissBusyDialog();
    String defErr;
    // The default message depends on connectivity, so a null reply while offline is reported as no
    // connection.
    if (isOnline) {
      defErr = activity.getString(R.string.err_bad_response);
    } else {
      defErr = activity.getString(R.string.err_no_connection);
    }
    String error = APIManager.getError(response, defErr);
    if (error != null) {
      if (activity instanceof DealerInfoListener) {
        ((DealerInfoListener) activity).onDealerInfoDownloadFailed(error);
      }
    } else {
      // Old dealer info is cleared before the new reply is cached.
      GlobalData.getGlobalData().clearDealerInfo();
      GlobalData.getGlobalData().cacheDealerInfo(response);
      if (activity instanceof DealerInfoListener) {
        ((DealerInfoListener) activity).onDealerInfoDownloaded(response);
      }
    }
  }
}
