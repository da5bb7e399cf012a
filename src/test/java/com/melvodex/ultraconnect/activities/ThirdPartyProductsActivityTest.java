/*
 * Robolectric tests of the products screen. Each test starts from a new stored site, stores a
 * registration directly where it needs one, and reads the results back through TableSite. The
 * sign-in tests run RelayStub's HttpServer on the port of the thermostat_server string, so that
 * F82ThermostatRegActivity and ThermostatSignInTask go through a real HTTP round trip. Switches
 * are addressed by their index in ThermostatType order.
 */
package com.melvodex.ultraconnect.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.melvodex.cor.R;
import com.melvodex.ultraconnect.Fixtures;
import com.melvodex.ultraconnect.database.Database;
import com.melvodex.ultraconnect.database.TableSite;
import com.melvodex.ultraconnect.models.Site;
import com.melvodex.ultraconnect.utils.ThermostatType;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;

import stubs.RelayStub;

/**
 * Each test gets new app files, which is why setUp goes through Fixtures.newSite.
 */
@RunWith(RobolectricTestRunner.class)
public class ThirdPartyProductsActivityTest {
  /**
   * Index i here is ThermostatType.values()[i].
   */
  private static final int[] SWITCHES = Fixtures.THERMOSTAT_SWITCHES;

  private long siteId;
  private TableSite tableSite;

  @Before
  public void setUp() throws Exception {
    // Must come first: it replaces the database singleton, and the TableSite below has to come
    // from that new database.
    siteId = Fixtures.newSite();
    tableSite = Database.getDatabase(RuntimeEnvironment.getApplication()).openTableSite();
  }

  @Test
  public void showsTitleAndThermostats() {
    Activity activity = Fixtures.openProducts(siteId).get();
    assertEquals("Select a Smart Device to Add", text(activity, R.id.titleTextView));
    // The expected labels are in the same order as SWITCHES; each is compared with the switch at
    // the same index.
    String[] labels = { "C\u00f4r Thermostat", "Housewise Thermostat", "ecobee3 Thermostat", "Infinity Thermostat",
        "Evolution Thermostat", "C\u00f4r 5C/7C Thermostat" };
    for (int i = 0; i < SWITCHES.length; i++) {
      assertEquals(labels[i], text(activity, SWITCHES[i]));
      assertTrue(thermostat(activity, i).isEnabled());
      assertFalse(thermostat(activity, i).isChecked());
    }
  }

  @Test
  public void siteThatIsNotStoredShowsTheLayoutAndSurvivesResume() {
    // The database holds only siteId, so siteId + 1 has no row. The screen is still expected to
    // inflate, log "The site is invalid", and survive a pause and resume.
    ActivityController<ThirdPartyProductsActivity> controller = Fixtures.openProducts(siteId + 1);
    controller.pause().resume();
    assertNotNull(controller.get().findViewById(R.id.carrier_thermostat));
    assertTrue(ShadowLog.getLogsForTag("ThirdPartyProductsActivity").stream()
        .anyMatch(log -> log.msg.equals("The site is invalid")));
  }

  @Test
  public void switchingOnStartsRegistrationForItsType() {
    ThirdPartyProductsActivity activity = Fixtures.openProducts(siteId).get();
    for (int i = 0; i < SWITCHES.length; i++) {
      ThermostatType type = ThermostatType.values()[i];
      // Checking a switch is what starts registration. No result is sent back, so each loop round
      // only checks the newly started intent.
      thermostat(activity, i).setChecked(true);
      IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
      assertEquals(F82ThermostatRegActivity.class.getName(), started.intent.getComponent().getClassName());
      assertEquals(siteId, started.intent.getLongExtra("id", -1));
      assertEquals(type, started.intent.getSerializableExtra("thermostatType"));
      // The request code is the type's int value, which is how the returned result is tied back to
      // its switch.
      assertEquals(type.getIntValue(), started.requestCode);
    }
  }

  @Test
  public void registeredThermostatIsTheOnlyOneOnResumeAndIsNotRegisteredAgain() {
    // Stored before the screen opens, so the first resume sees the third type as registered.
    storeRegistration(ThermostatType.ECOBEE);
    ThirdPartyProductsActivity activity = Fixtures.openProducts(siteId).get();
    assertOnlyUsable(activity, 2);
    assertTrue(thermostat(activity, 2).isChecked());
    // Showing an already registered switch as checked must not start its registration screen.
    assertNull(shadowOf(activity).getNextStartedActivity());
  }

  @Test
  public void switchingOffClearsTheSiteAndEnablesEverySwitch() {
    // The fourth type is stored, and then its switch is turned off below.
    storeRegistration(ThermostatType.INFINITY);
    ThirdPartyProductsActivity activity = Fixtures.openProducts(siteId).get();
    thermostat(activity, 3).setChecked(false);
    Site site = tableSite.getSiteInformation(siteId);
    // Switching off stores empty strings and 0 rather than nulls, which is why Site's checks treat
    // "" as absent.
    assertEquals("", site.getCtsAccessToken());
    assertEquals("", site.getCtsRefreshToken());
    assertEquals(0.0, site.getCtsTokenExpiresIn(), 0);
    assertEquals("", site.getCtsUserName());
    assertEquals("", site.getCtsEnabledThermostat());
    for (int i = 0; i < SWITCHES.length; i++) {
      assertTrue(thermostat(activity, i).isEnabled());
    }
  }

  @Test
  public void backButtonClosesTheScreen() {
    Activity activity = Fixtures.openProducts(siteId).get();
    activity.findViewById(R.id.buttonBack).performClick();
    assertTrue(activity.isFinishing());
  }

  @Test
  public void signingInRegistersTheThermostat() throws Exception {
    // Started before the screen, since the sign-in request goes to this port as soon as the button
    // is clicked.
    HttpServer relay = RelayStub.start(thermostatServerPort());
    try {
      ActivityController<ThirdPartyProductsActivity> controller = Fixtures.openProducts(siteId);
      ThirdPartyProductsActivity activity = controller.get();
      register(activity, 2, "alice", "secret");
      Site site = tableSite.getSiteInformation(siteId);
      assertEquals(ThermostatType.ECOBEE.getStringValue(), site.getCtsEnabledThermostat());
      assertEquals("alice", site.getCtsUserName());
      assertTrue(site.isAccessTokenAvailable());
      assertFalse(site.getCtsRefreshToken().isEmpty());
      // The test expects RelayStub to answer with expires_in of 3600.
      assertEquals(3600.0, site.getCtsTokenExpiresIn(), 0);
      assertOnlyUsable(activity, 2);
      // A pause and resume reloads the state from the site, and the same single usable, checked
      // switch must remain.
      controller.pause().resume();
      assertOnlyUsable(activity, 2);
      assertTrue(thermostat(activity, 2).isChecked());
    } finally {
      // A delay of 0 stops the server at once, without waiting for open exchanges.
      relay.stop(0);
    }
  }

  @Test
  public void failedOrCancelledRegistrationUnchecksTheSwitch() throws Exception {
    HttpServer relay = RelayStub.start(thermostatServerPort());
    try {
      ThirdPartyProductsActivity activity = Fixtures.openProducts(siteId).get();
      // With an empty password the test expects a failed sign-in: RESULT_OK with
      // thermostatRegResult false, the switch unchecked and no token stored.
      register(activity, 2, "alice", "");
      assertFalse(thermostat(activity, 2).isChecked());
      assertFalse(tableSite.getSiteInformation(siteId).isAccessTokenAvailable());

      // Null means backing out, so the result is RESULT_CANCELED. The fifth switch must uncheck,
      // and the other switches stay usable.
      register(activity, 4, null, null);
      assertFalse(thermostat(activity, 4).isChecked());
      assertTrue(thermostat(activity, 0).isEnabled());
    } finally {
      relay.stop(0);
    }
  }

  /** Switches thermostat i on and signs in with the user name and password, or backs out when null. */
  private void register(ThirdPartyProductsActivity activity, int i, String userName, String password)
      throws InterruptedException {
    // Fires the switch's listener, which starts the registration screen for a result.
    thermostat(activity, i).setChecked(true);
    IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
    // The registration screen is built from the exact intent the products screen sent, with the
    // same id and type extras.
    F82ThermostatRegActivity registration =
        Robolectric.buildActivity(F82ThermostatRegActivity.class, started.intent).setup().get();
    if (userName == null) {
      registration.onBackPressed();
    } else {
      ((EditText) registration.findViewById(R.id.userName)).setText(userName);
      ((EditText) registration.findViewById(R.id.password)).setText(password);
      registration.findViewById(R.id.buttonRegister).performClick();
    }
    // The sign-in task finishes the registration screen from onPostExecute, so the main looper has
    // to run before isFinishing turns true.
    Fixtures.await(registration::isFinishing);
    assertEquals(userName == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
        shadowOf(registration).getResultCode());
    // Sends the result back under the started intent, which Robolectric matches to the original
    // request code before calling onActivityResult.
    shadowOf(activity).receiveResult(started.intent, shadowOf(registration).getResultCode(),
        shadowOf(registration).getResultIntent());
  }

  /** What a registration leaves on the site: tokens, user name and the type. */
  private void storeRegistration(ThermostatType type) {
    // Loads the current row first, so update() also writes the enabled type set below.
    Site site = tableSite.getSiteInformation(siteId);
    site.setCtsAccessToken("access");
    site.setCtsRefreshToken("refresh");
    site.setCtsTokenExpiresIn(3600);
    site.setCtsUserName("alice");
    site.setCtsEnabledThermostat(type.getStringValue());
    tableSite.update(site);
  }

  private static int thermostatServerPort() {
    // getPort returns -1 when the string names no explicit port, and RelayStub would then be
    // started on that value.
    return Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.thermostat_server)).getPort();
  }

  private static void assertOnlyUsable(Activity activity, int usable) {
    for (int i = 0; i < SWITCHES.length; i++) {
      // For example, with usable 2, only the switch at index 2 must be enabled and all the others
      // disabled.
      assertEquals(i == usable, thermostat(activity, i).isEnabled());
    }
  }

  private static Switch thermostat(Activity activity, int i) {
    // Every call looks the view up again, so tests see the screen's current state.
    return activity.findViewById(SWITCHES[i]);
  }

  private static String text(Activity activity, int id) {
    return ((TextView) activity.findViewById(id)).getText().toString();
  }
}
