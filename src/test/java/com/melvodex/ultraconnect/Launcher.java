/*
 * Builds one default site and opens the products screen through Fixtures. It prints the title and,
 * for each switch, its label, checked state and enabled state. It then draws the window's decor
 * view into a bitmap and saves it as a PNG. NATIVE graphics mode is what makes the drawing produce
 * real pixels.
 */
package com.melvodex.ultraconnect;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.melvodex.cor.R;
import com.melvodex.ultraconnect.activities.ThirdPartyProductsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app's products screen for one stored site, as the host would, prints what it shows
 * and writes a picture of it to target/screen.png. Skipped by `mvn test`; see the README.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

  @Test
  public void start() throws Exception {
    // A fresh database and site each run, so the screen shows the table's defaults.
    ThirdPartyProductsActivity activity = Fixtures.openProducts(Fixtures.newSite()).get();
    System.out.println(((TextView) activity.findViewById(R.id.titleTextView)).getText());
    // Walks the switches in ThermostatType order.
    for (int id : Fixtures.THERMOSTAT_SWITCHES) {
      Switch thermostat = activity.findViewById(id);
      System.out.println("  " + thermostat.getText() + ": checked=" + thermostat.isChecked()
          + ", enabled=" + thermostat.isEnabled());
    }
    View screen = activity.getWindow().getDecorView();
    // The size comes from the layout pass that setup() ran; a view that had not been laid out
    // would have a width or height of 0.
    Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
    screen.draw(new Canvas(bitmap));
    // The path is relative to the working directory, and the target folder must already exist or
    // the stream fails to open.
    try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
      // PNG is lossless, so the quality argument of 100 has no effect.
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    System.out.println("Picture of the screen: target/screen.png");
  }
}
