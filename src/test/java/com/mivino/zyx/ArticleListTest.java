/*
 * Drives game 1's news list against the server that Api starts, checking paging, pull-to-refresh,
 * opening an article and the image loader's disk cache. Loading runs off the main thread, so each
 * step waits with Api.waitFor on the row count or a view's state rather than asserting at once.
 * openNews, drag and state are also used by the article page and comment tests.
 */
package com.mivino.zyx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mivino.zyx.bean.ArticleBean;
import com.mivino.zyx.net.HttpResult;
import com.mivino.zyx.utils.AsyncImageLoader;
import com.mivino.zyx.utils.Utils;
import com.mivino.zyx.view.RefreshListView;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;

public class ArticleListTest extends AppTest {
	/** The news list of game 1, opened from its section. */
	static ArticleListActivity openNews(MainActivity main) {
		// Section index 0 is the first game's section; its news button starts ArticleListActivity,
		// which next builds once the start is seen.
		GameRegionActivity section = GameRegionTest.openSection(main, 0);
		click(section, R.id.id_activity_gameregion_news);
		return next(section, ArticleListActivity.class);
	}

	/**
	 * With ten articles loaded the ListView counts 12 entries, so this gives 10.
	 */
	private static int rows(ArticleListActivity list) {
		// the list's own header and footer are not rows
		return ((ListView) list.findViewById(R.id.id_articlelist)).getCount() - 2;
	}

	/**
	 * The server holds 25 news articles in pages of ten, so loads show 10, 20 and 25 rows; a
	 * fourth load only toasts lastpage, and a refresh drops back to ten.
	 */
	@Test
	public void loadsPageByPageUntilTheLastThenRefreshStartsAgain() {
		ArticleListActivity list = openNews(startMain());
		Api.waitFor(() -> rows(list) == 10);
		ListView view = (ListView) list.findViewById(R.id.id_articlelist);
		// Child 0 is the list header, so child 1 is the first article's row.
		assertEquals("资讯", ((TextView) view.getChildAt(1).findViewById(R.id.id_article_type)).getText().toString());
		list.onLoadMore();
		Api.waitFor(() -> rows(list) == 20);
		list.onLoadMore();
		Api.waitFor(() -> rows(list) == 25);
		list.onLoadMore();
		// The toast is read with no wait, so it is shown within the onLoadMore call itself.
		assertEquals(list.getString(R.string.lastpage), toast());
		list.onRefresh();
		Api.waitFor(() -> rows(list) == 10);
		list.onLoadMore();
		Api.waitFor(() -> rows(list) == 20);
	}

	/** A finger put down at fromY, moved to toY and lifted, as the list gets it. */
	static void drag(RefreshListView view, int fromY, int toY) {
		long time = SystemClock.uptimeMillis();
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		int[] ys = { fromY, toY, toY };
		for (int i = 0; i < 3; i++) {
			// Events go straight to onTouchEvent at one x, one millisecond apart; drag(view, 100,
			// 500) is a 400-pixel pull down, and swapping the numbers gives the same push up.
			view.onTouchEvent(MotionEvent.obtain(time, time + i, actions[i], 10, ys[i], 0));
		}
	}

	/** Whether the list is refreshing, loading or done. */
	static int state(RefreshListView view) throws Exception {
		// The list keeps its mode in a private field, read by reflection to compare with
		// REFRESHING and DONE.
		Field state = RefreshListView.class.getDeclaredField("state");
		state.setAccessible(true);
		return state.getInt(view);
	}

	@Test
	public void pulledRefreshKeepsItsHeaderHoldsOffLoadsAndEndsAlsoWhenItFails() throws Exception {
		ArticleListActivity list = openNews(startMain());
		Api.waitFor(() -> rows(list) == 10);
		RefreshListView view = (RefreshListView) list.findViewById(R.id.id_articlelist);
		// A 400-pixel pull with the list at its top starts a refresh.
		drag(view, 100, 500);
		assertEquals(RefreshListView.REFRESHING, state(view));
		// a tap meanwhile leaves the header open at its content's height
		drag(view, 100, 100);
		// Moving the clock on and calling computeScroll lets the header's scroll finish, so its
		// height is checked at rest.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
		view.computeScroll();
		View header = (View) view.findViewById(R.id.id_listview_header_content).getParent();
		assertEquals(header.findViewById(R.id.id_listview_header_content).getLayoutParams().height,
				header.getLayoutParams().height);
		// a drag up at the list's end meanwhile starts no load
		view.setSelection(view.getCount() - 1);
		// Measuring and laying out again makes setSelection take effect; the next assert proves
		// the last entry is on screen before the push up.
		view.measure(MeasureSpec.makeMeasureSpec(view.getWidth(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(view.getHeight(), MeasureSpec.EXACTLY));
		view.layout(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
		assertEquals(view.getCount() - 1, view.getLastVisiblePosition());
		drag(view, 500, 100);
		assertEquals(RefreshListView.REFRESHING, state(view));
		// the refresh's request fails
		HttpResult failed = new HttpResult();
		failed.code = HttpResult.TASK_RESULT_FAILED;
		// A failed result still moves the list from REFRESHING to DONE.
		list.onResult(failed);
		assertEquals(RefreshListView.DONE, state(view));
	}

	@Test
	public void tappingAnArticleOpensItsSignedPageWithShareAndCommentBar() {
		ArticleListActivity list = openNews(startMain());
		Api.waitFor(() -> rows(list) == 10);
		ListView view = (ListView) list.findViewById(R.id.id_articlelist);
		view.performItemClick(view.getChildAt(1), 1, 0);
		ArticleBean article = (ArticleBean) view.getItemAtPosition(1);
		WebActivity page = next(list, WebActivity.class);
		String url = page.getIntent().getStringExtra("url");
		// The page's url is the server's articleread address with the article's id and a sign
		// parameter.
		assertTrue(url, url.startsWith(System.getProperty("zyx.api") + "/api/article/articleread?")
				&& url.contains("id=" + article.getTid()) && url.contains("sign="));
		assertEquals(url, shadowOf((android.webkit.WebView) page.findViewById(R.id.id_activity_web_web)).getLastLoadedUrl());
		assertEquals("文章正文", text(page, R.id.id_titlebar_title));
		assertTrue(shown(page, R.id.id_titlebar_share));
		assertEquals("评论(" + article.getComments() + ")", text(page, R.id.id_activity_web_commentleft_text));
		assertEquals("赞(" + article.getSupports() + ")", text(page, R.id.id_activity_web_commentright_text));

		click(page, R.id.id_titlebar_share);
		AlertDialog board = dialog();
		// Item 0 of the share board shows in the ShareAction log as WEIXIN, with the page url and
		// the share text.
		shadowOf(board).clickOnItem(0);
		assertEquals("分享成功", toast());
		String shared = ShadowLog.getLogsForTag("ShareAction").toString();
		assertTrue(shared, shared.contains("WEIXIN: " + url + " | 我在最游戏上看到文章 " + article.getTitle()));
	}

	@Test
	public void imageIsDownloadedOnceThenTakenFromDisk() {
		MainActivity main = startMain();
		String name = "article1000.png";
		AsyncImageLoader loader = AsyncImageLoader.getLoader(main);
		ImageView first = new ImageView(main);
		loader.loadImage(first, System.getProperty("zyx.api") + "/img/" + name);
		// The first load waits for the download, after which the picture lies in the image folder
		// under its url's file name.
		Api.waitFor(() -> first.getDrawable() instanceof BitmapDrawable);
		assertTrue(new File(Utils.getImgDir(main), name).exists());
		// no server behind this address: the picture comes from the file
		ImageView second = new ImageView(main);
		loader.loadImage(second, "http://127.0.0.1:1/img/" + name);
		// Checked with no wait, so a picture found on disk is set during loadImage itself.
		assertTrue(second.getDrawable() instanceof BitmapDrawable);
	}
}
