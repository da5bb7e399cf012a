/*
 * Checks that ChoiceAdapter, set on a ListView, builds one row per Tabs entry, with the entry's
 * label, its number as the tag text, and the circle drawable.
 */
package com.melvodex.ultraconnect.adapters;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melvodex.cor.R;
import com.melvodex.ultraconnect.models.Tabs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ChoiceAdapterTest {

  @Test
  public void showsARowPerTabWithTheCircleForAMissingIcon() {
    Context context = RuntimeEnvironment.getApplication();
    ListView list = new ListView(context);
    list.setAdapter(new ChoiceAdapter(context,
        new ArrayList<>(Arrays.asList(new Tabs("circle", "Home", 1), new Tabs("no_such_icon", "Away", 2)))));
    // The list count comes from the adapter, so two Tabs give two rows.
    assertEquals(2, list.getCount());
    String[] texts = { "Home", "Away" };
    for (int i = 0; i < 2; i++) {
      // A null convertView makes the adapter inflate a fresh row for each position rather than
      // reuse one.
      View row = list.getAdapter().getView(i, null, list);
      assertEquals(texts[i], ((TextView) row.findViewById(R.id.label)).getText().toString());
      assertEquals(String.valueOf(i + 1), ((TextView) row.findViewById(R.id.tvTag)).getText().toString());
      ImageView logo = row.findViewById(R.id.logo);
      // Both rows expect the circle resource, so an icon name with no matching drawable, such as
      // "no_such_icon", falls back to the circle.
      assertEquals(R.drawable.circle, shadowOf(logo.getDrawable()).getCreatedFromResId());
    }
  }
}
