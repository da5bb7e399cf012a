/*
 * Static HTTP helpers built on HttpURLConnection. request() is the shared path: a POST when a form
 * is given, otherwise a GET, with a 15 s connect and read timeout. It returns the body, error
 * bodies included, and only an IOException gives null. getError and getValue then read that body
 * as JSON. fetchDealerLogo instead streams to a file and records the file's path in GlobalData.
 */
package com.melvodex.ultraconnect.utils;

import android.app.Activity;

import com.melvodex.ultraconnect.global.GlobalData;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * HTTP calls to the relay server and the thermostat sign-in service. Each call returns the response
 * body, or null when the call fails; a server reports an error as {"error": "text"}.
 */
public class APIManager {

  private static final String TAG = APIManager.class.getSimpleName();
  /**
   * Applied separately to connecting and to each read, so one call can take longer than 15 s in
   * total.
   */
  private static final int TIMEOUT_MS = 15000;

  /**
   * GET: the fields go in the query string, and a null field is sent as an empty value.
   */
  public static String fetchDealerInfo(String serialNumber, String relayServer, String branchId, String brandId) {
    return request(relayServer + "/dealer?"
        + form("serialNumber", serialNumber, "branchId", branchId, "brandId", brandId), null);
  }

  /**
   * Downloads the dealer's logo into the app's files and records its path in GlobalData.
   */
  public static void fetchDealerLogo(Activity activity, String serialNumber, String relayServer, String logoUrl,
      String logoType, String branchId, String brandId) {
    // The name depends only on the branch, brand and type, so a later download for the same pair
    // overwrites the earlier file.
    File logo = new File(activity.getFilesDir(), "dealer_logo_" + branchId + "_" + brandId + "." + logoType);
    HttpURLConnection conn = null;
    try {
      conn = open(logoUrl);
      // Both streams are closed before the path is recorded, so GlobalData points only at a fully
      // written file.
      try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(logo)) {
        copy(in, out);
      }
      GlobalData.getGlobalData().setDealerLogoPath(logo.getAbsolutePath());
    } catch (IOException e) {
      // A failure is only logged; the previously recorded logo path stays, and a partly written
      // file may stay as well.
      Trace.e(TAG, "fetchDealerLogo: " + e);
    } finally {
      if (conn != null) conn.disconnect();
    }
  }

  public static String logoutUser(String relayServer, String session) {
    // POST, so the session goes in the body rather than the URL.
    return request(relayServer + "/logout", form("session", session));
  }

  /**
   * Signs in to the thermostat maker's service; a good response holds access_token, refresh_token
   * and expires_in (seconds).
   */
  public static String signInThermostat(String thermostatServer, String thermostatType, String userName,
      String password) {
    return request(thermostatServer + "/thermostat/signin",
        form("type", thermostatType, "username", userName, "password", password));
  }

  /**
   * Null for a good response, the server's error text when it reports one, and defErr when the
   * response is missing or unreadable.
   */
  public static String getError(String response, String defErr) {
    if (response == null) {
      return defErr;
    }
    try {
      JSONObject json = new JSONObject(response);
      // A JSON body without an "error" key counts as success, whatever the HTTP status was.
      return json.has("error") ? json.getString("error") : null;
    } catch (JSONException e) {
      return defErr;
    }
  }

  /**
   * One field of the response, or null when it has none.
   */
  public static String getValue(String response, String key) {
    try {
      // optString with a null fallback returns null for an absent key; a body that is not JSON
      // also gives null.
      return new JSONObject(response).optString(key, null);
    } catch (JSONException e) {
      return null;
    }
  }

  /**
   * GETs the address, or POSTs the form to it when one is given. Error statuses still return the
   * body, which carries the server's error.
   */
  private static String request(String address, String form) {
    HttpURLConnection conn = null;
    try {
      conn = open(address);
      // setDoOutput switches the connection to POST; the body has to be written before
      // getResponseCode sends the request.
      if (form != null) {
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = conn.getOutputStream()) {
          out.write(form.getBytes("UTF-8"));
        }
      }
      ByteArrayOutputStream body = new ByteArrayOutputStream();
      // getResponseCode sends the request and waits for the reply. For a status of 400 or more,
      // the body is read from the error stream, which can be null, hence the check below.
      try (InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream()) {
        if (in != null) {
          copy(in, body);
        }
      }
      // An empty or missing body gives "", not null, and getError then reports defErr because ""
      // is not JSON.
      return body.toString("UTF-8");
    } catch (IOException e) {
      // Covers timeouts, refused connections and malformed URLs; the caller sees only null.
      Trace.e(TAG, "request " + address + ": " + e);
      return null;
    } finally {
      if (conn != null) conn.disconnect();
    }
  }

  private static HttpURLConnection open(String address) throws IOException {
    // The cast needs an http or https address; any other scheme would fail here.
    HttpURLConnection conn = (HttpURLConnection) new URL(address).openConnection();
    conn.setConnectTimeout(TIMEOUT_MS);
    conn.setReadTimeout(TIMEOUT_MS);
    return conn;
  }

  private static void copy(InputStream in, OutputStream out) throws IOException {
    byte[] buffer = new byte[8192];
    // read returns -1 only at end of stream; n can be less than the buffer size, so only n bytes
    // are written.
    for (int n; (n = in.read(buffer)) != -1; ) {
      out.write(buffer, 0, n);
    }
  }

  /**
   * URL-encodes name/value pairs; a null value is sent empty.
   */
  private static String form(String... pairs) {
    StringBuilder sb = new StringBuilder();
    try {
      // Pairs are name then value, so the argument count must be even, or pairs[i + 1] runs past
      // the end. Names are sent unencoded.
      for (int i = 0; i < pairs.length; i += 2) {
        // For example, form("a", "x y", "b", null) gives "a=x+y&b=", since URLEncoder turns a
        // space into '+'.
        sb.append(i == 0 ? "" : "&").append(pairs[i]).append('=')
            .append(pairs[i + 1] == null ? "" : URLEncoder.encode(pairs[i + 1], "UTF-8"));
      }
    } catch (UnsupportedEncodingException e) {
      // UTF-8 is always available on the platform, so this branch is not expected to run.
      throw new IllegalStateException(e);
    }
    return sb.toString();
  }
}
