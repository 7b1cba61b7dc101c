package com.mivino.zyx;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	@BeforeClass
	public static void api() throws Exception {
		Api.start();
	}

	@Test
	public void listsGamesInDraworderOrder() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.id_gameregion_list);
		Api.waitFor(() -> list.getCount() == 3);
		String[] titles = new String[3];
		for (int i = 0; i < 3; i++) {
			titles[i] = ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.id_gameregion_item_title)).getText().toString();
		}
		assertEquals("放开那三国,放开那三国2,暗黑决", String.join(",", titles));
	}
}
