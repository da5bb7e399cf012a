/*
 * Runs the sign-in request off the main thread, then on the main thread either stores the returned
 * tokens on the site row or shows the error. It always ends the activity, and the boolean extra
 * carries the outcome.
 */
package com.melvodex.ultraconnect.asynctasks;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.melvodex.cor.R;
import com.melvodex.ultraconnect.database.Database;
import com.melvodex.ultraconnect.database.TableSite;
import com.melvodex.ultraconnect.models.Site;
import com.melvodex.ultraconnect.utils.APIManager;
import com.melvodex.ultraconnect.utils.ThermostatType;

/**
 * Signs in to the thermostat's service in the background. On success the tokens and user name are
 * stored on the site; either way the activity finishes with RESULT_OK and "thermostatRegResult".
 */
public class ThermostatSignInTask extends AsyncTask<Void, Void, String> {

  /**
   * Used on both threads: for resources in doInBackground, and for the database, the toast and
   * finishing in onPostExecute. It is held until the task ends.
   */
  private Activity activity;
  private long siteId;
  private ThermostatType thermostatType;
  private String userName;
  private String password;

  public ThermostatSignInTask(Activity activity, long siteId, ThermostatType thermostatType, String userName,
      String password) {
    this.activity = activity;
    this.siteId = siteId;
    this.thermostatType = thermostatType;
    this.userName = userName;
    this.password = password;
  }

  @Override
  protected String doInBackground(Void... params) {
    // Runs on a background thread. A network failure returns null here, and getError turns that
    // into the err_bad_response text.
    return APIManager.signInThermostat(activity.getString(R.string.thermostat_server),
        thermostatType.getStringValue(), userName, password);
  }

  @Override
  protected void onPostExecute(String response) {
    super.onPostExecute(response);
    // Null only when the body parsed as JSON and had no "error" key; for example, a body of
    // {"error":"x"} yields "x" and takes the toast branch.
    String error = APIManager.getError(response, activity.getString(R.string.err_bad_response));
    if (error == null) {
      // Read, change, write: the site is loaded fresh so update() writes back its stored enabled
      // thermostat together with the new tokens and user name.
      TableSite tableSite = Database.getDatabase(activity).openTableSite();
      Site site = tableSite.getSiteInformation(siteId);
      site.setCtsAccessToken(APIManager.getValue(response, "access_token"));
      site.setCtsRefreshToken(APIManager.getValue(response, "refresh_token"));
      // expires_in is parsed as a double; for example, "3600" is stored as 3600.0.
      site.setCtsTokenExpiresIn(Double.parseDouble(APIManager.getValue(response, "expires_in")));
      site.setCtsUserName(userName);
      tableSite.update(site);
    } else {
      Toast.makeText(activity, error, Toast.LENGTH_LONG).show();
    }
    // RESULT_OK in both branches, so the caller must read thermostatRegResult to tell a success
    // from a failure. Only backing out of the screen gives RESULT_CANCELED.
    activity.setResult(Activity.RESULT_OK, new Intent().putExtra("thermostatRegResult", error == null));
    activity.finish();
  }
}
