/*
 * Sends a logout request for a session to a relay server on a background thread. On the UI thread,
 * any error found in the reply is shown as a long toast. A successful logout shows nothing.
 */
package com.melvodex.ultraconnect.asynctasks;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.Toast;

import com.melvodex.cor.R;
import com.melvodex.ultraconnect.utils.APIManager;

public class LogoutUserTask extends AsyncTask<Void, Void, String> {

  private Activity activity;

  private String relayServer;
  private String session;

  public LogoutUserTask(Activity activity, String relayServer, String session) {
    this.activity = activity;
    this.relayServer = relayServer;
    this.session = session;
  }

  @Override
  protected void onPreExecute() {
    super.onPreExecute();
  }

  @Override
  protected String doInBackground(Void... params) {
    return APIManager.logoutUser(relayServer, session);
  }

  @Override
  protected void onPostExecute(String response) {
    super.onPostExecute(response);
    String defErr = activity.getString(R.string.err_bad_response);
    String error = APIManager.getError(response, defErr);
    // The toast is skipped while the activity is finishing, so a logout made during teardown fails
    // silently.
    if (error != null && !activity.isFinishing()) {
      Toast.makeText(activity, error, Toast.LENGTH_LONG).show();
    }
  }
}
