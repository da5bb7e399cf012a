/*
 * Keeps one SQLiteOpenHelper for the app database at schema version 14 and opens it for writing as
 * soon as it is built. A fresh install builds the site and setting tables through TableSite and
 * TableSetting. A version change runs onUpgrade, which adds each listed column only if it is
 * missing. openTableSite and openTableSetting return table helpers that share the writable
 * connection kept in sqlite.
 */
package com.melvodex.ultraconnect.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.melvodex.ultraconnect.utils.ThermostatType;
import com.melvodex.ultraconnect.utils.Trace;

public class Database extends SQLiteOpenHelper {
  private static Database singletonDatabase;
  private SQLiteDatabase sqlite;
	private String TAG = Database.class.getSimpleName();

  private Database(Context context, String dbname, int dbversion) {
    super(context, dbname, null, dbversion);
    // getWritableDatabase runs onCreate or onUpgrade, if needed, before it returns.
    sqlite = this.getWritableDatabase();
  }

  /**
   * synchronized so threads racing on the first call still get a single instance.
   */
  public static synchronized Database getDatabase(Context context) {
    if (singletonDatabase == null) {
      // Raising the version number makes existing installs run onUpgrade on their next open.
      singletonDatabase = new Database(context, "xconnect_db", 14);
    }
    return singletonDatabase;
  }

  @Override
  public void onOpen(SQLiteDatabase sqldb) {
  }

  @Override
  public void onCreate(SQLiteDatabase sqldb) {
    // onCreate runs inside getWritableDatabase, before the constructor stores its result. sqlite
    // is set here so the table helpers, which read getSQLite in their constructors, get the open
    // database instead of null.
    sqlite = sqldb;
    TableSite tableSite = new TableSite(this, "site_tb");
    TableSetting tableSetting = new TableSetting(this, "Setting");

    tableSite.create();
    tableSetting.create();
  }

  @Override
  public void onUpgrade(SQLiteDatabase sqldb, int oldversion, int newversion) {
  
    Trace.d(TAG, "onUpgrade - oldVersion: "+oldversion + " || newVersion: "+newversion);
    // Each column is checked by itself, so an upgrade from any older version adds only the columns
    // that are missing. Running it again changes nothing.
    if (newversion > oldversion) {
      if (!existsColumnInTable(sqldb, "site_tb", "notificatinDest")){
    	  sqldb.execSQL("ALTER TABLE site_tb ADD COLUMN notificatinDest TEXT");
      }
      
      if (!existsColumnInTable(sqldb, "site_tb", "notificatinEvents")){
    	  sqldb.execSQL("ALTER TABLE site_tb ADD COLUMN notificatinEvents TEXT");
      }
      
      if (!existsColumnInTable(sqldb, "site_tb", "notificatinMsg")){
    	  sqldb.execSQL("ALTER TABLE site_tb ADD COLUMN notificatinMsg TEXT");
      }
      
      if (!existsColumnInTable(sqldb, "site_tb", "locationZoom")){
    	  sqldb.execSQL("ALTER TABLE site_tb ADD COLUMN locationZoom FLOAT");
      }
      
      if (!existsColumnInTable(sqldb, "site_tb", "locationLat")){
    	  sqldb.execSQL("ALTER TABLE site_tb ADD COLUMN locationLat DOUBLE");
      }
      
      if (!existsColumnInTable(sqldb, "site_tb", "locationLng")){
    	  sqldb.execSQL("ALTER TABLE site_tb ADD COLUMN locationLng DOUBLE");
      }
      
      // SQLite fills existing rows with the DEFAULT value, so current sites start with 0 here.
      if(!existsColumnInTable(sqldb, "site_tb", "GeoActions")){
        sqldb.execSQL("ALTER TABLE site_tb ADD COLUMN GeoActions INTEGER DEFAULT 0");
      }
      
      if(!existsColumnInTable(sqldb, "site_tb", "StatusOnLeaving")){
        sqldb.execSQL("ALTER TABLE site_tb ADD COLUMN StatusOnLeaving INTEGER DEFAULT 0");
      }
      
      if(!existsColumnInTable(sqldb, "site_tb", "GeoSphereUserState")){
        // Existing rows get -1 rather than 0.
        sqldb.execSQL("ALTER TABLE site_tb ADD COLUMN GeoSphereUserState INTEGER DEFAULT -1");
      }
      if(!existsColumnInTable(sqldb, "site_tb", "requirePinForLogin")){
        sqldb.execSQL("ALTER TABLE site_tb ADD COLUMN requirePinForLogin INTEGER DEFAULT 0");
      }

      if(!existsColumnInTable(sqldb, "site_tb", "ctsAccessToken")){
        sqldb.execSQL("ALTER TABLE site_tb ADD COLUMN ctsAccessToken TEXT");
      }
      if(!existsColumnInTable(sqldb, "site_tb", "ctsRefreshToken")){
        sqldb.execSQL("ALTER TABLE site_tb ADD COLUMN ctsRefreshToken TEXT");
      }
      if(!existsColumnInTable(sqldb, "site_tb", "ctsTokenExpiresIn")){
        sqldb.execSQL("ALTER TABLE site_tb ADD COLUMN ctsTokenExpiresIn DOUBLE DEFAULT 0");
      }
      if(!existsColumnInTable(sqldb, "site_tb", "ctsEnabledThermostat")){
        // The default is the string value of ThermostatType.CARRIER at the time of the upgrade,
        // quoted as an SQL text literal.
        sqldb.execSQL("ALTER TABLE site_tb ADD COLUMN ctsEnabledThermostat TEXT DEFAULT '"+ThermostatType.CARRIER.getStringValue() +"'");
      }
      if(!existsColumnInTable(sqldb, "site_tb", "ctsUserName")){
        sqldb.execSQL("ALTER TABLE site_tb ADD COLUMN ctsUserName TEXT");
      }
      if(!existsColumnInTable(sqldb, "site_tb", "modeImage")){
        sqldb.execSQL("ALTER TABLE site_tb ADD COLUMN modeImage TEXT DEFAULT 'default://'");
      }

      if(!existsColumnInTable(sqldb, "site_tb", "sunriseSunsetLoc")){
        sqldb.execSQL("ALTER TABLE site_tb ADD COLUMN sunriseSunsetLoc TEXT");
      }
      if(!existsColumnInTable(sqldb, "site_tb", "hdCameraMacs")){
        sqldb.execSQL("ALTER TABLE site_tb ADD COLUMN hdCameraMacs TEXT");
      }

      if(!existsColumnInTable(sqldb, "Setting", "betaFeatures")){
        sqldb.execSQL("ALTER TABLE Setting ADD COLUMN betaFeatures INTEGER DEFAULT 0");
      }

      if(!existsColumnInTable(sqldb, "Setting", "appOrientation")){
        sqldb.execSQL("ALTER TABLE Setting ADD COLUMN appOrientation INTEGER DEFAULT 0");
      }
    }
  }

  /**
   * Returns true only when the column is found. A missing column, a missing table or any query
   * failure gives false, so the caller then tries the ALTER TABLE.
   */
  private boolean existsColumnInTable(SQLiteDatabase inDatabase, String inTable, String columnToCheck) {
    Cursor mCursor = null;
    try {
      // Query no rows, only the column names are needed
      mCursor = inDatabase.rawQuery("SELECT * FROM " + inTable + " LIMIT 0", null);

      // getColumnIndex returns -1 when the name is not in the result's column set.
      int columnIndex = mCursor.getColumnIndex(columnToCheck);
      if(columnIndex != -1)
        return true;

    } catch (Exception exp) {
      exp.printStackTrace();
      Trace.d(TAG, "existsColumnInTable: When checking whether a column exists in the table, an error occurred: " + exp.getMessage());
    } finally {
      if (mCursor != null) mCursor.close();
    }
    return false;
  }

  @Override
  public void onDowngrade(SQLiteDatabase sqldb, int oldversion, int newversion) {

  }

  public SQLiteDatabase getSQLite() {
    return sqlite;
  }

  /**
   * Each call builds a new helper over the same shared connection.
   */
  public TableSite openTableSite() {
    return new TableSite(this, "site_tb");
  }

  public TableSetting openTableSetting(){
    return new TableSetting(this, "Setting");
  }
}
