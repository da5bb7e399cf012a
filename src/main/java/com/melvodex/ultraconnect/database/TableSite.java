/*
 * Creates the site table and maps one row to a Site and back. Only the cts columns are read or
 * written. The other columns are set in create() with defaults and are left untouched by update(),
 * so the Site fields and the column names in these three methods must be kept in step.
 */
package com.melvodex.ultraconnect.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.melvodex.ultraconnect.models.Site;
import com.melvodex.ultraconnect.utils.ThermostatType;

/**
 * Access to the site table, one row per site.
 */
public class TableSite {
  private SQLiteDatabase sqlite;
  private String siteTableName;

  public TableSite(Database database, String tableName) {
    this.siteTableName = tableName;
    this.sqlite = database.getSQLite();
  }

  /**
   * The columns and defaults are the ones Database.onUpgrade adds to an older table.
   */
  public void create() {
    // The column names, including the spelling of the notificatin columns, are part of the stored
    // schema. ctsEnabledThermostat defaults to the first ThermostatType's string value, so a row
    // inserted without values starts with that type enabled.
    String createSiteTable = "CREATE TABLE IF NOT EXISTS " + siteTableName + " ( "
        + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
        + "notificatinDest TEXT, "
        + "notificatinEvents TEXT, "
        + "notificatinMsg TEXT, "
        + "locationZoom FLOAT, "
        + "locationLat DOUBLE, "
        + "locationLng DOUBLE, "
        + "GeoActions INTEGER DEFAULT 0, "
        + "StatusOnLeaving INTEGER DEFAULT 0, "
        + "GeoSphereUserState INTEGER DEFAULT -1, "
        + "requirePinForLogin INTEGER DEFAULT 0, "
        + "ctsAccessToken TEXT, "
        + "ctsRefreshToken TEXT, "
        + "ctsTokenExpiresIn DOUBLE DEFAULT 0, "
        + "ctsEnabledThermostat TEXT DEFAULT '" + ThermostatType.CARRIER.getStringValue() + "', "
        + "ctsUserName TEXT, "
        + "modeImage TEXT DEFAULT 'default://', "
        + "sunriseSunsetLoc TEXT, "
        + "hdCameraMacs TEXT"
        + ");";
    // IF NOT EXISTS makes repeat calls do nothing, and it also means an existing table keeps its
    // old columns.
    sqlite.execSQL(createSiteTable);
  }

  /**
   * Returns the stored row as a Site, or null when no row has that id.
   */
  public Site getSiteInformation(long id) {
    // The id is bound as a parameter, while the table name is concatenated into the SQL.
    Cursor cursor = sqlite.rawQuery("SELECT * FROM " + siteTableName + " WHERE _id = ?",
        new String[] { String.valueOf(id) });
    try {
      // An unknown id yields null rather than an exception, so callers must handle a missing site.
      if (!cursor.moveToFirst()) {
        return null;
      }
      // The id comes from the argument, not from the cursor; a row that is found has that id
      // anyway.
      Site site = new Site(id);
      site.setCtsAccessToken(cursor.getString(cursor.getColumnIndexOrThrow("ctsAccessToken")));
      site.setCtsRefreshToken(cursor.getString(cursor.getColumnIndexOrThrow("ctsRefreshToken")));
      site.setCtsTokenExpiresIn(cursor.getDouble(cursor.getColumnIndexOrThrow("ctsTokenExpiresIn")));
      site.setCtsEnabledThermostat(cursor.getString(cursor.getColumnIndexOrThrow("ctsEnabledThermostat")));
      site.setCtsUserName(cursor.getString(cursor.getColumnIndexOrThrow("ctsUserName")));
      return site;
    } finally {
      // Runs on every path: after the early null return, after a normal return, and after
      // getColumnIndexOrThrow throws when a column is missing.
      cursor.close();
    }
  }

  /**
   * Writes the site's fields back to its row.
   */
  public void update(Site site) {
    // Only the five cts columns are written. Null fields are stored as SQL NULL, and 0 is stored
    // as 0.
    ContentValues values = new ContentValues();
    values.put("ctsAccessToken", site.getCtsAccessToken());
    values.put("ctsRefreshToken", site.getCtsRefreshToken());
    values.put("ctsTokenExpiresIn", site.getCtsTokenExpiresIn());
    values.put("ctsEnabledThermostat", site.getCtsEnabledThermostat());
    values.put("ctsUserName", site.getCtsUserName());
    // An id with no row updates zero rows and raises no error.
    sqlite.update(siteTableName, values, "_id = ?", new String[] { String.valueOf(site.getId()) });
  }
}
