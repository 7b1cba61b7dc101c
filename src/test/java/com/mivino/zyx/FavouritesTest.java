/*
 * Checks the user centre's favourites screen: an article made a favourite is listed, opens with
 * its collect button set and shares under its own title, and once cancelled and the screen
 * resumes, it is gone.
 */
package com.mivino.zyx;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.mivino.zyx.bean.FavoriteBean;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class FavouritesTest extends AppTest {
	/**
	 * Finds the menu row whose item equals the string's text and clicks it; a missing title fails
	 * the test.
	 */
	static void openMenu(MainActivity main, int item) {
		ListView menu = (ListView) main.findViewById(R.id.id_usercenter_list);
		String title = main.getString(item);
		for (int i = 0; i < menu.getCount(); i++) {
			if (title.equals(menu.getItemAtPosition(i))) {
				menu.performItemClick(null, i, i);
				return;
			}
		}
		throw new AssertionError(title + " is not in the menu");
	}

	@Test
	public void listsTheApplicationsFavouritesAndOpensThatArticle() {
		MainActivity main = login("player01", "pass1234");
		WebActivity page = ArticlePageTest.openArticle(main);
		String title = app().article.getTitle();
		int tid = app().article.getTid();
		// Pressing collect on an article already saved would cancel it, so it is pressed only when
		// needed.
		if (!app().isFavorite(tid)) {
			click(page, R.id.id_titlebar_collect);
			Api.waitFor(() -> app().isFavorite(tid));
		}
		app().article = null; // the last article read is another one, or none
		openMenu(main, R.string.usercenter_mycollect);
		MyCollectActivity favourites = next(main, MyCollectActivity.class);
		ListView list = (ListView) favourites.findViewById(R.id.id_collectlist);
		// Position 0 is the header; the scan walks rows until the saved tid.
		int position = 1;
		while (((FavoriteBean) list.getItemAtPosition(position)).getTid() != tid) {
			position++;
		}
		list.performItemClick(null, position, 0);
		WebActivity opened = next(favourites, WebActivity.class);
		assertTrue(opened.findViewById(R.id.id_titlebar_collect).isSelected());
		click(opened, R.id.id_titlebar_share);
		shadowOf(dialog()).clickOnItem(0);
		assertTrue(ShadowLog.getLogsForTag("ShareAction").toString().contains("我在最游戏上看到文章 " + title));
		click(opened, R.id.id_titlebar_collect);
		confirm();
		Api.waitFor(() -> !app().isFavorite(tid));
		// Pausing and resuming the screen makes its list reload.
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(favourites);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(favourites);
		// Rows run from 1 to count minus 2, skipping header and footer.
		for (int i = 1; i < list.getCount() - 1; i++) {
			assertTrue(((FavoriteBean) list.getItemAtPosition(i)).getTid() != tid);
		}
	}
}
