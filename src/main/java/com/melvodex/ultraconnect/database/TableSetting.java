/*
 * Reads and writes the app settings row: the serial-number description prefix flag, the beta
 * features flag and the app orientation. Each getter reads the first row, stores the value in a
 * field and returns it. When the table has no rows, the getter returns the field's current value.
 * Updates pass no where clause, so they rewrite every row and also set the field. insert adds a
 * row and sets all three fields.
 */
package com.melvodex.ultraconnect.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.melvodex.ultraconnect.global.GlobalData;
import com.melvodex.ultraconnect.utils.Trace;

public class TableSetting {
  private SQLiteDatabase sqlite;
  private Database db;
	private String TAG = TableSetting.class.getSimpleName();
  private String settingTableName;

  private int _id = -1;
  /**
   * These starting values are what the getters return before anything is inserted or updated.
   */
  private Boolean serialNumberSiteDescriptionPrefix = false;
  private boolean betaFeatures = false;
  private int appOrientation = 0;

  private GlobalData globalData;

  public TableSetting(Database database, String tableName) {
    this.settingTableName = tableName;
    this.db = database;
    this.sqlite = db.getSQLite();
    globalData = GlobalData.getGlobalData();
  }

  /**
   * The table name is written into the SQL here as Setting, whatever name the object was built
   * with.
   */
  public void create() {
    String createSettingTable = "CREATE TABLE IF NOT EXISTS Setting ( "
        + "_id INTEGER, "
        + "serialNumberSiteDescriptionPrefix INTEGER DEFAULT 0, "
        + "betaFeatures INTEGER DEFAULT 0, "
        + "appOrientation INTEGER DEFAULT 0"
        + ");";
    sqlite.execSQL(createSettingTable);
  }

  /**
   * Returns the row count. If the query throws, for example because the table does not exist,
   * create is called and 0 is returned. The outer catch swallows any failure from create as well.
   */
  public int entryCount() {
    Cursor result;
    int ret = 0;
    try {
      try {
        String sql = "select * from " + settingTableName;
        result = sqlite.rawQuery(sql, null);
        ret = result.getCount();
        result.close();
      } catch (Exception e) {
        create();
      }
    } catch (Throwable e) {
    }
    return ret;
  }

  public void printSettings() {
    Cursor cursor;
    try {
      String sql = "select * from " + this.settingTableName;
      cursor = sqlite.rawQuery(sql, null);
      // Only the first row is logged. Columns that an older schema lacks give -1 and are skipped.
      if (cursor != null && cursor.getCount() > 0) {
        cursor.moveToFirst();
        int columnIndex;
        columnIndex = cursor.getColumnIndex("_id");
        if (columnIndex != -1) {
          int id = cursor.getInt(columnIndex);
          Trace.d(TAG, "_ID: " + id);
        }

        columnIndex = cursor
            .getColumnIndex("serialNumberSiteDescriptionPrefix");
        if (columnIndex != -1) {
          int snp = cursor.getInt(columnIndex);
          Trace.d(TAG, "SERIAL_NUMBER_SITE_DESCRIPTION_PREFIX: " + snp);
        }

        columnIndex = cursor.getColumnIndex("betaFeatures");
        if(columnIndex != -1){
          int bf = cursor.getInt(columnIndex);
          Trace.d(TAG, "BETA_FEATURES: "+bf);
        }

        columnIndex = cursor.getColumnIndex("appOrientation");
        if(columnIndex != -1){
          int orientation = cursor.getInt(columnIndex);
          Trace.d(TAG, "APP_ORIENTATION: "+orientation);
        }
      }
      if (cursor != null) cursor.close();

    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * betaf is unboxed into a boolean field, so it must not be null. Each call adds a new row and
   * does not check for an existing one.
   */
  public void insert(Boolean snsd, Boolean betaf, int orientation) {
    ContentValues values = new ContentValues();
    serialNumberSiteDescriptionPrefix = snsd;
    betaFeatures = betaf;
    appOrientation = orientation;

    // SQLiteDatabase binds Boolean values as 1 or 0, matching the integer columns.
    values.put("serialNumberSiteDescriptionPrefix", serialNumberSiteDescriptionPrefix);
    values.put("betaFeatures", betaFeatures);
    values.put("appOrientation", appOrientation);
    // insert returns -1 if the row could not be added.
    long rowId = sqlite.insert(settingTableName, null, values);
    Trace.d(TAG, "settings rowId: " + rowId);
  }

  public boolean getSerialNumberSiteDescriptionPrefix() {
    String sql = "select serialNumberSiteDescriptionPrefix from " + settingTableName;
    Cursor result = sqlite.rawQuery(sql, null);

    // With no rows, the cached field is returned, which is false before any insert or update.
    if (result != null && result.getCount() > 0) {
      result.moveToFirst();
      int columnIndex = result
          .getColumnIndex("serialNumberSiteDescriptionPrefix");
      // The column must exist. If it is missing, the index is -1 and getInt fails.
      int value = result.getInt(columnIndex);
      // Any non-zero value counts as true. For example, 1 or 2 gives true and 0 gives false.
      serialNumberSiteDescriptionPrefix = value != 0;
    }
    if (result != null) result.close();
    return serialNumberSiteDescriptionPrefix;
  }

  public void updateSerialNumberSiteDescriptionPrefix(
      boolean snsd) {
    ContentValues values = new ContentValues();
    String whereClause = null;
    String[] whereArgs = null;

    serialNumberSiteDescriptionPrefix = snsd;

    values.put("serialNumberSiteDescriptionPrefix",
        serialNumberSiteDescriptionPrefix ? 1 : 0);

    // A null where clause updates every row. On an empty table, 0 rows change and only the cached
    // field takes the new value.
    int nofRowsUpdated = sqlite.update(settingTableName, values,
        whereClause, whereArgs);

    Trace.d(TAG, "nofRowsUpdated: " + nofRowsUpdated);
  }

  public boolean getBetaFeaturesStatus() {
    String sql = "select betaFeatures from " + settingTableName;
    Cursor result = sqlite.rawQuery(sql, null);

    if(result != null && result.getCount() > 0){
      result.moveToFirst();
      int columnIndex = result.getColumnIndex("betaFeatures");
      // Same rule as the prefix flag: any non-zero stored value means enabled.
      int value = result.getInt(columnIndex);
      betaFeatures = value != 0;
    }
    if (result != null) result.close();

    return betaFeatures;
  }

  public void updateBetaFeaturesStatus(boolean betaF) {
    ContentValues values = new ContentValues();
    String whereClause = null;
    String[] whereArgs = null;

    betaFeatures = betaF;

    values.put("betaFeatures", betaFeatures ? 1 : 0);

    int nofRowsUpdated = sqlite.update(settingTableName, values,
        whereClause, whereArgs);

    Trace.d(TAG, "nofRowsUpdated: " + nofRowsUpdated);
  }

  public int getAppOrientation() {
    String sql = "select appOrientation from " + settingTableName;
    Cursor result = sqlite.rawQuery(sql, null);

    if(result != null && result.getCount() > 0){
      result.moveToFirst();
      int columnIndex = result.getColumnIndex("appOrientation");
      // The stored integer is returned as it is, 0 by default.
      appOrientation = result.getInt(columnIndex);
    }
    if (result != null) result.close();

    return appOrientation;
  }

  public void updateAppOrientation(int orientation) {
    ContentValues values = new ContentValues();
    String whereClause = null;
    String[] whereArgs = null;

    appOrientation = orientation;

    values.put("appOrientation", appOrientation);

    // Like the other updates, this writes every row and reports 0 on an empty table.
    int nofRowsUpdated = sqlite.update(settingTableName, values,
        whereClause, whereArgs);

    Trace.d(TAG, "nofRowsUpdated: " + nofRowsUpdated);
  }

}
