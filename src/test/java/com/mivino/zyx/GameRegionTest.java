/*
 * Drives GameRegionActivity, opened from the first two rows of the home list, and checks what each
 * of its tiles and links starts. openSection waits for the three home rows, clicks one and builds
 * the section screen that the click started through next. tap clicks a view and returns the intent
 * that click started, or null if nothing started. The tests check the extras sent to article
 * lists, web pages and the topic screen, and that the bottom ad appears only for the game whose
 * section has one on the server.
 */
package com.mivino.zyx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class GameRegionTest extends AppTest {
	/**
	 * position is the row index and is passed as both the click's position and its id; rows 0 and
	 * 1 open sections, while HomeTest shows that row 2 opens a web page instead.
	 */
	static GameRegionActivity openSection(MainActivity main, int position) {
		ListView list = (ListView) main.findViewById(R.id.id_gameregion_list);
		// The rows arrive only after the games request answers, so clicking any earlier would find
		// no child to click.
		Api.waitFor(() -> list.getCount() == 3);
		list.performItemClick(list.getChildAt(position), position, position);
		return next(main, GameRegionActivity.class);
	}

	private static Intent tap(GameRegionActivity section, int id) {
		click(section, id);
		// getNextStartedActivity removes the intent from the shadow's queue, so each tap reads
		// only what its own click started, as long as earlier starts were already taken.
		return shadowOf(section).getNextStartedActivity();
	}

	@Test
	public void tilesOpenArticleListsWithEachGamesTypeIds() {
		MainActivity main = startMain();
		int[] tiles = { R.id.id_activity_gameregion_news, R.id.id_activity_gameregion_activities,
				R.id.id_activity_gameregion_strategy, R.id.id_activity_gameregion_wordsThreeKingdoms,
				R.id.id_activity_gameregion_amuse };
		String[] titles = { "资讯", "活动", "攻略", "文字三国", "娱乐" };
		// The rows follow the game index g and the columns follow the tile order, so game 0's
		// strategy tile expects type 163 and game 1's expects 184; games holds the project id that
		// each section passes on.
		int[][] types = { { 164, 165, 163, 180, 181 }, { 182, 183, 184, 185, 186 } };
		int[] games = { 1, 9 };
		for (int g = 0; g < 2; g++) {
			GameRegionActivity section = openSection(main, g);
			for (int i = 0; i < tiles.length; i++) {
				Intent intent = tap(section, tiles[i]);
				assertEquals(ArticleListActivity.class.getName(), intent.getComponent().getClassName());
				assertEquals(types[g][i], intent.getIntExtra("type", -1));
				assertEquals(games[g], intent.getIntExtra("project", -1));
				// Every article list is expected to open at page 0.
				assertEquals(0, intent.getIntExtra("page", -1));
				assertEquals(titles[i], intent.getStringExtra("title"));
			}
		}
		// a section started without its game still opens
		assertFalse(Robolectric.buildActivity(GameRegionActivity.class).setup().get().isFinishing());
	}

	@Test
	public void bannerAdForumGiftbagAndTopicOpenTheirScreens() {
		MainActivity main = startMain();
		GameRegionActivity section = openSection(main, 0);
		// Api.start stores the server's base URL in the zyx.api property, and the section's board
		// and ad links are expected to begin with it.
		String api = System.getProperty("zyx.api");
		assertEquals(api + "/page/board1", tap(section, R.id.id_activity_gameregion_board).getStringExtra("url"));
		// The ad view stays hidden until the ad request answers, so the test waits for it to show
		// before tapping it.
		Api.waitFor(() -> shown(section, R.id.id_activity_gameregion_ad));
		assertEquals(api + "/page/ad1", tap(section, R.id.id_activity_gameregion_ad).getStringExtra("url"));
		// For the forum and gift-bag links, only a fragment of the URL is checked, not the whole
		// address.
		assertTrue(tap(section, R.id.id_activity_gameregion_bbs).getStringExtra("url").contains("fid=73"));
		assertTrue(tap(section, R.id.id_activity_gameregion_giftbag).getStringExtra("url").contains("ssw_gift"));
		Intent topic = tap(section, R.id.id_activity_gameregion_topic);
		assertEquals(TopicActivity.class.getName(), topic.getComponent().getClassName());
		assertEquals(1, topic.getIntExtra("project", -1));

		// Game 1's section has no ad; settle gives two seconds of looper time so that a late
		// answer would have had time to show it.
		GameRegionActivity noAd = openSection(main, 1);
		Api.settle();
		assertFalse(shown(noAd, R.id.id_activity_gameregion_ad));
	}

	@Test
	public void lineUpTileFetchesTheArticleThenOpensItsPageWithCommentBar() {
		MainActivity main = startMain();
		GameRegionActivity section = openSection(main, 0);
		click(section, R.id.id_activity_gameregion_battlearray);
		WebActivity page = next(section, WebActivity.class);
		assertTrue(page.getIntent().getStringExtra("url").startsWith(System.getProperty("zyx.api") + "/api/article/recbatread?"));
		assertEquals("本周推荐阵容", app().article.getTitle());
		assertTrue(shown(page, R.id.id_activity_web_comment));
		assertEquals("评论(0)", text(page, R.id.id_activity_web_commentleft_text));
	}
}
