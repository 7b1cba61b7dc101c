/*
 * Checks the home tab's game list: its order, what each row shows, the image file saved for a row,
 * what each row opens and the analytics event it logs, and GameRenionBean's sort order on its own.
 * games waits until the list holds the three rows the server answers with.
 */
package com.mivino.zyx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mivino.zyx.bean.GameRenionBean;
import com.mivino.zyx.utils.Utils;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class HomeTest extends AppTest {
	private static ListView games(MainActivity main) {
		ListView list = (ListView) main.findViewById(R.id.id_gameregion_list);
		Api.waitFor(() -> list.getCount() == 3);
		return list;
	}

	@Test
	public void listsGamesInDraworderOrderWithImageAndTitle() {
		MainActivity main = startMain();
		ListView list = games(main);
		StringBuilder titles = new StringBuilder();
		for (int i = 0; i < 3; i++) {
			titles.append(((TextView) list.getChildAt(i).findViewById(R.id.id_gameregion_item_title)).getText()).append(',');
		}
		assertEquals("放开那三国,放开那三国2,暗黑决,", titles.toString());
		ImageView image = (ImageView) list.getChildAt(0).findViewById(R.id.id_gameregion_item_img);
		// The image loads in the background, and only a BitmapDrawable in the view shows it has
		// arrived; after that, the file is expected in the app's image directory.
		Api.waitFor(() -> image.getDrawable() instanceof BitmapDrawable);
		assertTrue(new File(Utils.getImgDir(main), "game1.png").exists());
	}

	@Test
	public void sectionGameOpensItsSectionOtherItsPageAndEachLogsItsEvent() {
		MainActivity main = startMain();
		ListView list = games(main);
		// Rows 0 and 1 open GameRegionActivity titled after their game, and row 2 opens
		// WebActivity on the game's page URL.
		list.performItemClick(list.getChildAt(0), 0, 0);
		GameRegionActivity section = next(main, GameRegionActivity.class);
		assertEquals("放开那三国的专区", text(section, R.id.id_titlebar_title));
		list.performItemClick(list.getChildAt(1), 1, 1);
		assertEquals("放开那三国2的专区", text(next(main, GameRegionActivity.class), R.id.id_titlebar_title));
		list.performItemClick(list.getChildAt(2), 2, 2);
		WebActivity page = next(main, WebActivity.class);
		assertEquals(System.getProperty("zyx.api") + "/page/game12", page.getIntent().getStringExtra("url"));
		assertEquals("暗黑决", text(page, R.id.id_titlebar_title));
		// Events are checked through the lines logged under the MobclickAgent tag, one for each
		// row clicked.
		String log = ShadowLog.getLogsForTag("MobclickAgent").toString();
		assertTrue(log, log.contains("event HomePageSG") && log.contains("event HomePageSG2") && log.contains("event HomePageAC"));
	}

	@Test
	public void gamesSortByDraworderThenId() {
		// Ids 2 and 3 share draworder 5 and id 9 has draworder 7; the expected order 9, 3, 2 means
		// a higher draworder sorts first and, when draworders are equal, the higher id sorts
		// first.
		GameRenionBean[] games = GameRenionBean.fromJson("{\"content\":["
				+ game(2, 5) + "," + game(9, 7) + "," + game(3, 5) + "]}");
		Arrays.sort(games);
		assertEquals(9, games[0].getId());
		assertEquals(3, games[1].getId());
		assertEquals(2, games[2].getId());
	}

	/**
	 * Builds the JSON for one game in which only id and draworder vary; every other field holds a
	 * fixed short string.
	 */
	private static String game(int id, int draworder) {
		return "{\"id\":" + id + ",\"draworder\":" + draworder
				+ ",\"img\":\"i\",\"title\":\"t\",\"url\":\"u\",\"subpage\":{\"url\":\"u\",\"img\":\"i\"}}";
	}
}
