/*
 * Tests an article's comment list and its reply screen, opened from the article page against the
 * server Api starts. Lists load asynchronously, so row counts are waited for; rows drops the
 * list's header and footer as ArticleListTest does. Results between screens travel as the result
 * code Integer.MAX_VALUE, which the reply screen is shown to set on back.
 */
package com.mivino.zyx;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mivino.zyx.adapter.LookCommentAdapter;
import com.mivino.zyx.bean.Comment;
import com.mivino.zyx.net.HttpResult;
import com.mivino.zyx.view.RefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class CommentTest extends AppTest {
	static CommentActivity openComments(WebActivity page) {
		click(page, R.id.id_activity_web_commentleft);
		return next(page, CommentActivity.class);
	}

	static int rows(CommentActivity comments) {
		return ((ListView) comments.findViewById(R.id.id_comment_listview)).getCount() - 2;
	}

	@Test
	public void twelveAPageThenLoadMore() throws Exception {
		WebActivity page = ArticlePageTest.openArticle(startMain());
		int total = app().article.getComments();
		CommentActivity comments = openComments(page);
		Api.waitFor(() -> rows(comments) == 12);
		comments.onLoadMore();
		Api.waitFor(() -> rows(comments) == total);
		comments.onLoadMore();
		Api.settle();
		assertEquals(total, rows(comments));
		// a pulled refresh whose answer can't be read still ends
		RefreshListView view = (RefreshListView) comments.findViewById(R.id.id_comment_listview);
		ArticleListTest.drag(view, 100, 500);
		assertEquals(RefreshListView.REFRESHING, ArticleListTest.state(view));
		HttpResult unreadable = new HttpResult();
		unreadable.what = 1; // the refresh's request
		unreadable.obj = "{}";
		// Handed straight to onResult, the unreadable body must still end the refresh.
		comments.onResult(unreadable);
		assertEquals(RefreshListView.DONE, ArticleListTest.state(view));
	}

	@Test
	public void postingAddsTheCommentAndRaisesTheArticlesCount() {
		WebActivity page = ArticlePageTest.openArticle(login("player01", "pass1234"));
		int count = app().article.getComments();
		CommentActivity comments = openComments(page);
		Api.waitFor(() -> rows(comments) == 12);
		// Whitespace only counts as empty and is refused at once.
		type(comments, R.id.id_comment_reply, "  ");
		click(comments, R.id.id_comment_sendreply);
		assertEquals("消息不能为空", toast());
		// The +, &, = and % must reach the server as typed, since the comment read back at
		// position 1 must match exactly.
		type(comments, R.id.id_comment_reply, "关羽+张飞 & 赵云=100%输出");
		click(comments, R.id.id_comment_sendreply);
		Api.waitFor(() -> "评论成功".equals(toast()));
		ListView list = (ListView) comments.findViewById(R.id.id_comment_listview);
		Api.waitFor(() -> "关羽+张飞 & 赵云=100%输出".equals(((Comment) list.getItemAtPosition(1)).getMessage()));
		comments.onBackPressed();
		// Handing the page the result Integer.MAX_VALUE after back raises its comment label by
		// one.
		shadowOf(page).receiveResult(new Intent(page, CommentActivity.class), Integer.MAX_VALUE, new Intent());
		assertEquals("评论(" + (count + 1) + ")", text(page, R.id.id_activity_web_commentleft_text));
	}

	@Test
	public void mutedAccountGetsTheMuteMessageWithItsEndTime() {
		MainActivity main = login("muted01", "pass1234");
		Intent intent = new Intent(main, CommentActivity.class).putExtra("tid", 1024).putExtra("project", 1);
		CommentActivity comments = Robolectric.buildActivity(CommentActivity.class, intent).setup().get();
		type(comments, R.id.id_comment_reply, "一条评论");
		int before = toasts();
		click(comments, R.id.id_comment_sendreply);
		// The expected toast formats the login info's end_time, given in seconds, as local date
		// and minute.
		String end = new java.text.SimpleDateFormat("yyyy年MM月dd日HH:mm").format(new java.util.Date(app().getLoginInfo().getEnd_time() * 1000L));
		assertEquals("因您发表了不当言论，已被禁言。" + end + "恢复正常。", toastAfter(before));
	}

	@Test
	public void repliesShowPostAndRefreshTheCommentsOnReturn() {
		WebActivity page = ArticlePageTest.openArticle(login("player01", "pass1234"));
		CommentActivity comments = openComments(page);
		Api.waitFor(() -> rows(comments) == 12);
		ListView list = (ListView) comments.findViewById(R.id.id_comment_listview);
		// Position 1 is the first comment; its child_num is its reply count.
		Comment comment = (Comment) list.getItemAtPosition(1);
		int replies = comment.getChild_num();
		list.performItemClick(list.getChildAt(1), 1, 0);
		LookCommentActivity look = next(comments, LookCommentActivity.class);
		ListView replyList = (ListView) look.findViewById(R.id.id_lookcomment_list);
		assertEquals(comment.getMessage(), text(look, R.id.id_lookcomment_message));
		// an adapter given no comment shows an empty header
		View empty = new LookCommentAdapter(look).getView(0, null, replyList);
		assertEquals("", ((TextView) empty.findViewById(R.id.id_lookcomment_message)).getText().toString());
		type(look, R.id.id_lookcomment_reply, "同意楼上");
		click(look, R.id.id_lookcomment_sendreply);
		Api.waitFor(() -> "回复成功".equals(toast()));
		// A sent reply raises the writeback label to one more reply.
		assertEquals(String.format(look.getString(R.string.writeback), replies + 1), text(look, R.id.id_lookcomment_writeback));
		// the comment, its replies, the list's header and footer
		Api.waitFor(() -> replyList.getCount() == replies + 4);
		look.onBackPressed();
		// Back sets Integer.MAX_VALUE as the result, and the comment list given that result
		// reloads, showing the new reply count.
		assertEquals(Integer.MAX_VALUE, shadowOf(look).getResultCode());
		shadowOf(comments).receiveResult(new Intent(comments, LookCommentActivity.class), Integer.MAX_VALUE, new Intent());
		Api.waitFor(() -> ((Comment) list.getItemAtPosition(1)).getChild_num() == replies + 1);
	}
}
