/*
 * Tests WebActivity, the article page opened from game 1's news list: liking, favourites, comment
 * access under login, mute and the real-name switch, the comment bar's hiding rules, page scripts
 * and links, and saving a long-pressed image. Accounts player01 and muted01 exist on the server
 * Api starts; others are made fresh. Switches are forced with setState, which replaces the
 * application's state object by reflection, so tests needing them wait for the app's own state
 * first.
 */
package com.mivino.zyx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.animation.Animation;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.ListView;

import com.mivino.zyx.bean.ArticleBean;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowWebView;

public class ArticlePageTest extends AppTest {
	/** The first news article of game 1, opened from its list. */
	static WebActivity openArticle(MainActivity main) {
		ArticleListActivity list = ArticleListTest.openNews(main);
		ListView view = (ListView) list.findViewById(R.id.id_articlelist);
		// Twelve entries are the first ten articles plus header and footer; position 1 is then the
		// first article.
		Api.waitFor(() -> view.getCount() == 12);
		view.performItemClick(view.getChildAt(1), 1, 0);
		return next(list, WebActivity.class);
	}

	@Test
	public void likeGivesPlusOneThenTheServersMessage() throws Exception {
		WebActivity page = openArticle(login("player01", "pass1234"));
		// app().article holds the article the page shows, so its counts give the expected labels.
		int supports = app().article.getSupports();
		click(page, R.id.id_activity_web_commentright);
		Api.waitFor(() -> text(page, R.id.id_activity_web_commentright_text).equals("赞(" + (supports + 1) + ")"));
		// The +1 animation lives in a private field, read by reflection to see that it started.
		Field plusOne = WebActivity.class.getDeclaredField("animation");
		plusOne.setAccessible(true);
		assertTrue("the +1 was shown", ((Animation) plusOne.get(page)).hasStarted());
		assertEquals("赞(" + (supports + 1) + ")", text(page, R.id.id_activity_web_commentright_text));
		// Counting toasts first lets toastAfter wait for the server's answer instead of reading an
		// older toast.
		int before = toasts();
		click(page, R.id.id_activity_web_commentright);
		assertEquals("您已经赞过了", toastAfter(before));
		assertEquals("赞(" + (supports + 1) + ")", text(page, R.id.id_activity_web_commentright_text));
	}

	@Test
	public void favouriteAddsThenCancelsAfterConfirmAndTheFavouritesReload() {
		WebActivity page = openArticle(login("player01", "pass1234"));
		int tid = app().article.getTid();
		click(page, R.id.id_titlebar_collect);
		// The collect button's selected state follows the favourite; a second press asks first and
		// cancels only on confirm.
		Api.waitFor(() -> page.findViewById(R.id.id_titlebar_collect).isSelected());
		assertEquals("收藏成功", toast());
		Api.waitFor(() -> app().isFavorite(tid));
		click(page, R.id.id_titlebar_collect);
		assertEquals("您要取消收藏吗？", shadowOf(dialog()).getMessage().toString());
		confirm();
		Api.waitFor(() -> !page.findViewById(R.id.id_titlebar_collect).isSelected());
		assertEquals("取消成功", toast());
		Api.waitFor(() -> !app().isFavorite(tid));
	}

	@Test
	public void withoutLoginFavouriteAndLikeAskToLogIn() {
		WebActivity page = openArticle(startMain());
		click(page, R.id.id_titlebar_collect);
		// Favourite and like are refused at once with no login, each with its own wording.
		assertEquals("请用户登录／注册后再操作", toast());
		click(page, R.id.id_activity_web_commentright);
		assertEquals("请登录后再操作", toast());
	}

	@Test
	public void mutedAccountGetsTheMuteMessageAndSendsNothing() {
		WebActivity page = openArticle(login("muted01", "pass1234"));
		click(page, R.id.id_activity_web_commentright);
		assertTrue(toast(), toast().startsWith("因您发表了不当言论，已被禁言。"));
		click(page, R.id.id_activity_web_commentleft);
		// Draining every started intent proves no comment screen was opened for the muted account.
		for (Intent started; (started = shadowOf(page).getNextStartedActivity()) != null;) {
			assertFalse(started.toString(), started.getComponent().getClassName().endsWith("CommentActivity"));
		}
	}

	@Test
	public void commentBarHidesWhenTheSwitchIsOffOrTheArticleHasNoComments() throws Exception {
		MainActivity main = startMain();
		// no_comment set on the article hides the bar even though the intent asks for comments.
		app().article = ArticleBean.fromJson("{\"tid\":1000,\"title\":\"t\",\"no_comment\":1}");
		Intent intent = new Intent(main, WebActivity.class).putExtra("showComment", true);
		assertFalse(shown(org.robolectric.Robolectric.buildActivity(WebActivity.class, intent).setup().get(),
				R.id.id_activity_web_comment));
		app().article = ArticleBean.fromJson("{\"tid\":1000,\"title\":\"t\"}");
		// All five switches present with comment_sw at 0: the bar is hidden.
		setState("{\"comment_sw\":{\"state\":0},\"article_share_sw\":{\"state\":1},\"app_share_sw\":{},"
				+ "\"wxLogin_sw\":{},\"realname_sw\":{}}");
		assertFalse(shown(org.robolectric.Robolectric.buildActivity(WebActivity.class, intent).setup().get(),
				R.id.id_activity_web_comment));
		// an answer without all five switches is not taken, so the bar shows as before any answer
		setState("{\"comment_sw\":{\"state\":0}}");
		assertTrue(shown(org.robolectric.Robolectric.buildActivity(WebActivity.class, intent).setup().get(),
				R.id.id_activity_web_comment));
	}

	@Test
	public void pageScriptsAlertAndLinksWithNoAppForThemLeaveThePageWorking() {
		WebActivity page = openArticle(startMain());
		WebView web = (WebView) page.findViewById(R.id.id_activity_web_web);
		boolean[] answered = new boolean[1];
		// The alert is handled and its JsResult answered, so a script waiting on it can go on.
		assertTrue(shadowOf(web).getWebChromeClient().onJsAlert(web, "", "hi", new JsResult(result -> answered[0] = true)));
		assertTrue("the script goes on", answered[0]);
		// With checkActivities on, starting an intent no activity can take throws, so this shows
		// the page copes with a link no app handles and stays open.
		shadowOf(app()).checkActivities(true);
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "zyxnoapp://open");
		assertFalse(page.isFinishing());
	}

	private static void realNameSwitchOn() throws Exception {
		// Waiting until the app holds a state of its own puts its first answer in before the
		// switches are set here.
		Api.waitFor(() -> app().getState() != null);
		setState("{\"comment_sw\":{\"state\":1},\"article_share_sw\":{\"state\":1},\"app_share_sw\":{},"
				+ "\"wxLogin_sw\":{},\"realname_sw\":{\"state\":1}}");
	}

	@Test
	public void realNameSwitchOnLetsARealNamedAccountComment() throws Exception {
		// player01 counts as real-named: with the switch on, comment opens straight away.
		MainActivity main = login("player01", "pass1234");
		realNameSwitchOn();
		WebActivity page = openArticle(main);
		click(page, R.id.id_activity_web_commentleft);
		next(page, CommentActivity.class);
	}

	@Test
	public void realNameSwitchOnAsksALoggedOutReaderToLogInAsWithItOff() throws Exception {
		// A logged-out reader still gets the login toast for like and still reaches the comment
		// list.
		MainActivity main = startMain();
		realNameSwitchOn();
		WebActivity page = openArticle(main);
		click(page, R.id.id_activity_web_commentright);
		assertEquals("请登录后再操作", toast());
		click(page, R.id.id_activity_web_commentleft);
		next(page, CommentActivity.class);
	}

	@Test
	public void realNameSwitchOnOffersTheRealNamePageToOthersThenLetsThemCommentAndLike() throws Exception {
		// A unionid unique per process and call gives a new WeChat account with no real name yet.
		MainActivity main = wxLogin("wx-realname-" + Api.newPhone());
		realNameSwitchOn();
		WebActivity page = openArticle(main);
		click(page, R.id.id_activity_web_commentleft);
		Api.waitFor(() -> dialog() != null && "请先进行实名认证".equals(shadowOf(dialog()).getMessage().toString()));
		confirm();
		// Confirming the real-name dialog opens another WebActivity whose url carries the user's
		// pid.
		WebActivity realName = next(page, WebActivity.class);
		assertEquals("实名认证", text(realName, R.id.id_titlebar_title));
		String pid = app().getLoginInfo().getUserpid();
		assertTrue(realName.getIntent().getStringExtra("url").contains("pid=" + pid));
		// what the page's form sends when the user fills it in
		Api.call("/api/player/realname", "pid=" + pid + "&name=test&idcard=110101199001011234");
		// Once the server holds the real name, comment and like both go through for this account.
		realName.finish();
		click(page, R.id.id_activity_web_commentleft);
		next(page, CommentActivity.class);
		int supports = app().article.getSupports();
		click(page, R.id.id_activity_web_commentright);
		Api.waitFor(() -> text(page, R.id.id_activity_web_commentright_text).equals("赞(" + (supports + 1) + ")"));
	}

	@Test
	public void longPressedImageIsSavedToPicturesAndMadeKnownToTheGallery() {
		WebActivity page = openArticle(startMain());
		WebView web = (WebView) page.findViewById(R.id.id_activity_web_web);
		String url = System.getProperty("zyx.api") + "/img/saved1.png";
		shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, url));
		// The long-press listener reads the hit test result, an image at the server's url, and
		// offers to save it.
		shadowOf(web).getOnLongClickListener().onLongClick(web);
		assertEquals("保存图片到本地", shadowOf(dialog()).getMessage().toString());
		confirm();
		Api.waitFor(() -> "下载完成".equals(toast()));
		// The file keeps the url's name in the public Pictures folder, and its path reaches the
		// media scanner.
		File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "saved1.png");
		assertTrue(saved.exists());
		Api.waitFor(() -> ShadowMediaScannerConnection.getSavedPaths().contains(saved.getPath()));
	}
}
