package com.mivino.zyx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	@Test
	public void showsThreeTabsWithHomeShown() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(activity.findViewById(R.id.id_tab_game_region).isShown());
		assertTrue(activity.findViewById(R.id.id_gameregion_list).isShown());
		activity.findViewById(R.id.id_tab_user_center).performClick();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.id_login).getVisibility());
	}
}
