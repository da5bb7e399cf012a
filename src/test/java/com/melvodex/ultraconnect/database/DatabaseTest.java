/*
 * Checks the schema that Database builds in three cases: a new file, a file left by schema version
 * 13 that must gain the missing columns with their defaults, and a file marked version 20 that
 * must open unchanged. It also checks that TableSetting writes, reads back, updates and logs its
 * single row. storeOldDatabase writes the file that Fixtures.freshDatabase then opens, so the
 * helper must run first.
 */
package com.melvodex.ultraconnect.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.melvodex.ultraconnect.Fixtures;
import com.melvodex.ultraconnect.utils.ThermostatType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {
  /**
   * The test compares against the list with equals, so both the names and their order in a new
   * site_tb must match.
   */
  private static final List<String> SITE_COLUMNS = Arrays.asList("_id", "notificatinDest", "notificatinEvents",
      "notificatinMsg", "locationZoom", "locationLat", "locationLng", "GeoActions", "StatusOnLeaving",
      "GeoSphereUserState", "requirePinForLogin", "ctsAccessToken", "ctsRefreshToken", "ctsTokenExpiresIn",
      "ctsEnabledThermostat", "ctsUserName", "modeImage", "sunriseSunsetLoc", "hdCameraMacs");
  private static final List<String> SETTING_COLUMNS = Arrays.asList("_id", "serialNumberSiteDescriptionPrefix",
      "betaFeatures", "appOrientation");

  @Test
  public void newDatabaseHoldsEveryColumn() throws Exception {
    // A new database must hold exactly these columns, in this order, in both tables.
    SQLiteDatabase sqlite = Fixtures.freshDatabase().getSQLite();
    assertEquals(SITE_COLUMNS, columns(sqlite, "site_tb"));
    assertEquals(SETTING_COLUMNS, columns(sqlite, "Setting"));
  }

  @Test
  public void olderDatabaseGainsTheMissingColumnsWithTheirDefaults() throws Exception {
    storeOldDatabase(13);
    SQLiteDatabase sqlite = Fixtures.freshDatabase().getSQLite();
    // containsAll is used because columns added to an existing table need not land in the same
    // order as in a new one.
    assertTrue(columns(sqlite, "site_tb").containsAll(SITE_COLUMNS));
    assertTrue(columns(sqlite, "Setting").containsAll(SETTING_COLUMNS));
    try (Cursor row = sqlite.rawQuery("SELECT notificatinDest, GeoSphereUserState, ctsEnabledThermostat, "
        + "modeImage, ctsTokenExpiresIn FROM site_tb", null)) {
      row.moveToFirst();
      assertEquals("push", row.getString(0));
      assertEquals(-1, row.getInt(1));
      assertEquals(ThermostatType.CARRIER.getStringValue(), row.getString(2));
      assertEquals("default://", row.getString(3));
      assertEquals(0.0, row.getDouble(4), 0);
    }
  }

  @Test
  public void newerDatabaseOpensUnchangedUnderThisLowerVersion() throws Exception {
    storeOldDatabase(20);
    SQLiteDatabase sqlite = Fixtures.freshDatabase().getSQLite();
    // The two-column table stays as it was, so opening a file with a higher version neither
    // rebuilds nor drops it.
    assertEquals(Arrays.asList("_id", "notificatinDest"), columns(sqlite, "site_tb"));
  }

  @Test
  public void tableSettingReadsAndUpdatesItsRow() throws Exception {
    Database db = Fixtures.freshDatabase();
    // Dropping Setting makes openTableSetting create it again, and a count of 0 shows that it
    // starts with no row.
    db.getSQLite().execSQL("DROP TABLE Setting");
    TableSetting settings = db.openTableSetting();
    assertEquals(0, settings.entryCount());
    settings.insert(true, false, 1);
    assertEquals(1, settings.entryCount());
    // A second TableSetting reads from the database, so the values below come from the stored row
    // and not from the writer.
    TableSetting reader = db.openTableSetting();
    assertTrue(reader.getSerialNumberSiteDescriptionPrefix());
    assertFalse(reader.getBetaFeaturesStatus());
    assertEquals(1, reader.getAppOrientation());

    settings.updateSerialNumberSiteDescriptionPrefix(false);
    settings.updateBetaFeaturesStatus(true);
    settings.updateAppOrientation(2);
    reader = db.openTableSetting();
    assertFalse(reader.getSerialNumberSiteDescriptionPrefix());
    assertTrue(reader.getBetaFeaturesStatus());
    assertEquals(2, reader.getAppOrientation());

    ShadowLog.clear();
    settings.printSettings();
    // Booleans are stored and logged as 1 or 0, so a true beta flag appears as "BETA_FEATURES: 1".
    assertTrue(ShadowLog.getLogsForTag("TableSetting").stream().anyMatch(log -> log.msg.equals("BETA_FEATURES: 1")));
    assertTrue(ShadowLog.getLogsForTag("TableSetting").stream().anyMatch(log -> log.msg.equals("APP_ORIENTATION: 2")));
  }

  /** A database file as an app of the given schema version left it, with one site. */
  private static void storeOldDatabase(int version) {
    Context context = RuntimeEnvironment.getApplication();
    // The file name must match the one Database opens, or freshDatabase would create a new file
    // instead of upgrading this one.
    File file = context.getDatabasePath("xconnect_db");
    file.getParentFile().mkdirs();
    SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
    old.execSQL("CREATE TABLE site_tb (_id INTEGER PRIMARY KEY AUTOINCREMENT, notificatinDest TEXT)");
    old.execSQL("INSERT INTO site_tb (notificatinDest) VALUES ('push')");
    // This Setting table lacks betaFeatures and appOrientation, so the upgrade must add those
    // columns as well.
    old.execSQL("CREATE TABLE Setting (_id INTEGER, serialNumberSiteDescriptionPrefix INTEGER DEFAULT 0)");
    // setVersion stores the SQLite user_version that the opening code compares with its own schema
    // version.
    old.setVersion(version);
    old.close();
  }

  private static List<String> columns(SQLiteDatabase sqlite, String table) {
    // LIMIT 0 returns no rows, but the cursor still reports every column name, even for an empty
    // table.
    try (Cursor cursor = sqlite.rawQuery("SELECT * FROM " + table + " LIMIT 0", null)) {
      return Arrays.asList(cursor.getColumnNames());
    }
  }
}
