/*
 * Runs LoadDealerInfoTask and LogoutUserTask against a RelayStub server on a free loopback port,
 * with a Robolectric DealerActivity as the listener. The dealer tests check that the result
 * reaches the listener and that GlobalData caches the info and the downloaded logo file. Failures
 * are checked for a server error message, an unparseable body and a missing network. The logout
 * test checks that a toast appears only for a server error and only while the activity is not
 * finishing.
 */
package com.melvodex.ultraconnect.asynctasks;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.AsyncTask;

import com.melvodex.cor.R;
import com.melvodex.ultraconnect.Fixtures;
import com.melvodex.ultraconnect.global.GlobalData;
import com.melvodex.ultraconnect.listeners.DealerInfoListener;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicInteger;

import stubs.RelayStub;

@RunWith(RobolectricTestRunner.class)
public class RelayTasksTest {

  /** A caller's activity that takes the dealer info result. */
  public static class DealerActivity extends Activity implements DealerInfoListener {
    /**
     * Holds the last value passed to each callback; neither field is reset between loadDealer
     * calls, so each assertion reads the most recent result.
     */
    String downloaded;
    String failed;

    @Override
    public void onDealerInfoDownloaded(String response) {
      downloaded = response;
    }

    @Override
    public void onDealerInfoDownloadFailed(String error) {
      failed = error;
    }
  }

  private HttpServer relay;
  private String relayAddress;
  private DealerActivity activity;

  @Before
  public void setUp() throws IOException {
    // Port 0 lets the system pick a free port, and the address is built from the port actually
    // bound.
    relay = RelayStub.start(0);
    relayAddress = "http://localhost:" + relay.getAddress().getPort();
    // setup() takes the activity through create, start and resume, so it counts as shown when
    // tasks report back.
    activity = Robolectric.buildActivity(DealerActivity.class).setup().get();
  }

  @After
  public void tearDown() {
    relay.stop(0);
  }

  @Test
  public void dealerInfoIsCachedWithItsLogo() throws Exception {
    // The dealer values are separated by '#', and the third field is the relay address the task
    // calls.
    loadDealer("101#7#" + relayAddress + "#SN-1");
    assertTrue(activity.downloaded.contains("Northside Heating and Air"));
    assertEquals(activity.downloaded, GlobalData.getGlobalData().getDealerInfo());
    // The cached logo must match stubs/northside.png byte for byte, the file the stub serves on
    // its /logo route.
    assertArrayEquals(Files.readAllBytes(Path.of("stubs", "northside.png")),
        Files.readAllBytes(Path.of(GlobalData.getGlobalData().getDealerLogoPath())));

    loadDealer("102#7#" + relayAddress + "#SN-2");
    assertTrue(activity.downloaded.contains("Lakeview Home Security"));
    // A dealer served without a logo_url leaves the logo path null, so the previous dealer's logo
    // is not kept.
    assertNull(GlobalData.getGlobalData().getDealerLogoPath());
  }

  @Test
  public void dealerInfoFailuresReachTheListener() throws Exception {
    // The stub answers 404 with {"error": "Unknown dealer"}, and the task passes that text to
    // onDealerInfoDownloadFailed unchanged.
    loadDealer("999#7#" + relayAddress + "#SN-1");
    assertEquals("Unknown dealer", activity.failed);

    AtomicInteger requests = new AtomicInteger();
    // A second server answers every request with 200 and the non-JSON body "oops", and it counts
    // the requests it receives.
    HttpServer unreadable = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    unreadable.createContext("/", exchange -> {
      requests.incrementAndGet();
      exchange.sendResponseHeaders(200, 4);
      exchange.getResponseBody().write("oops".getBytes());
      exchange.close();
    });
    unreadable.start();
    try {
      String dealer = "101#7#http://localhost:" + unreadable.getAddress().getPort() + "#SN-1";
      loadDealer(dealer);
      assertEquals(activity.getString(R.string.err_bad_response), activity.failed);
      // Exactly one request reached the server, so the bad body was read once and not retried.
      assertEquals(1, requests.get());

      ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
      // With no active network the task must give up before it makes a request, which is why the
      // count stays at 1 below.
      shadowOf(cm).setActiveNetworkInfo(null);
      loadDealer(dealer);
      assertEquals(activity.getString(R.string.err_no_connection), activity.failed);
      assertEquals(1, requests.get());
    } finally {
      unreadable.stop(0);
    }
  }

  @Test
  public void logoutShowsOnlyTheServersErrorWhileTheActivityIsShown() throws Exception {
    run(new LogoutUserTask(activity, relayAddress, "session-1"));
    assertEquals(0, ShadowToast.shownToastCount());

    // A blank session makes the stub answer 400, and its error text shows as a toast.
    run(new LogoutUserTask(activity, relayAddress, " "));
    assertEquals("No session to log out", ShadowToast.getTextOfLatestToast());

    activity.finish();
    run(new LogoutUserTask(activity, relayAddress, " "));
    // Once the activity is finishing, the same error adds no toast, so the count stays at one.
    assertEquals(1, ShadowToast.shownToastCount());
  }

  /** Runs the task as the app does, with its busy dialog shown until the answer is in. */
  private void loadDealer(String dealerValues) throws InterruptedException {
    LoadDealerInfoTask task = new LoadDealerInfoTask(activity, dealerValues);
    task.execute();
    // The busy dialog is already shown right after execute(), so it must be opened before the
    // background work starts.
    ProgressDialog busy = (ProgressDialog) ShadowDialog.getLatestDialog();
    assertTrue(busy.isShowing());
    Fixtures.await(() -> task.getStatus() == AsyncTask.Status.FINISHED);
    // The dialog must be dismissed once the task has finished, whether it succeeded or failed.
    assertFalse(busy.isShowing());
  }

  /**
   * Used for tasks whose dialog is not checked; it only waits for the FINISHED status.
   */
  private static void run(AsyncTask<Void, Void, String> task) throws InterruptedException {
    task.execute();
    Fixtures.await(() -> task.getStatus() == AsyncTask.Status.FINISHED);
  }
}
