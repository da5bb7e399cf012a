/*
 * Test helpers shared by the screen tests and Launcher. freshDatabase resets Database's private
 * singleton by reflection, so each Robolectric test opens its own database. newSite inserts a row
 * with only column defaults into that database. openProducts starts the products screen for a site
 * id, and await spins the main looper until a condition holds.
 */
package com.melvodex.ultraconnect;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;

import com.melvodex.cor.R;
import com.melvodex.ultraconnect.activities.ThirdPartyProductsActivity;
import com.melvodex.ultraconnect.database.Database;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/** What the app's host does around the tested code: its database, its sites, its main thread. */
public final class Fixtures {
  /** The products screen's switches, in the order of ThermostatType's values. */
  public static final int[] THERMOSTAT_SWITCHES = { R.id.carrier_thermostat, R.id.bryant_thermostat,
      R.id.ecobee_thermostat, R.id.infinity_thermostat, R.id.evolution_thermostat, R.id.cor5c7c_thermostat };

  /** Database keeps one helper per process, but each Robolectric test gets new app files. */
  public static Database freshDatabase() throws Exception {
    // The reflected field name must match Database's static field exactly, or getDeclaredField
    // throws NoSuchFieldException.
    Field singleton = Database.class.getDeclaredField("singletonDatabase");
    singleton.setAccessible(true);
    // A null receiver is used because the field is static; the next getDatabase call then builds a
    // new instance.
    singleton.set(null, null);
    return Database.getDatabase(RuntimeEnvironment.getApplication());
  }

  /** A new database holding one site with the table's defaults; returns the site's id. */
  public static long newSite() throws Exception {
    // An empty ContentValues needs the nullColumnHack column, here ctsUserName, so that SQLite
    // gets a valid INSERT. The other columns take their defaults. The row id is returned, or -1 on
    // failure.
    return freshDatabase().getSQLite().insert("site_tb", "ctsUserName", new ContentValues());
  }

  public static ActivityController<ThirdPartyProductsActivity> openProducts(long siteId) {
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), ThirdPartyProductsActivity.class)
        .putExtra("id", siteId);
    // setup() takes the activity through create, start and resume and makes it visible, so the
    // returned controller holds a screen ready for clicks.
    return Robolectric.buildActivity(ThirdPartyProductsActivity.class, intent).setup();
  }

  /** Runs the main looper until done, as background work posts back to it. */
  public static void await(BooleanSupplier done) throws InterruptedException {
    // At most 1000 rounds of a 10 ms sleep, about 10 s plus looper time, before giving up.
    for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
      Thread.sleep(10);
      // Runs the tasks queued on the main looper, such as an AsyncTask's onPostExecute, which
      // would otherwise never run in the test.
      shadowOf(Looper.getMainLooper()).idle();
    }
    // Fails the test if the condition never became true within the rounds.
    assertTrue(done.getAsBoolean());
  }
}
