/*
 * Tests TopicActivity, reached from the first game's section: option rows with vote bars coloured
 * from R.array.colorarray, comments newest first, voting that needs a login, a topic and a comment
 * of at least ten characters, and opening a comment's replies. openTopic waits until the option
 * container holds three rows; options finds that container inside the list, and votes reads an
 * option's vote count from its bar's progress.
 */
package com.mivino.zyx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mivino.zyx.bean.Comment;

import org.junit.Test;
import org.robolectric.Robolectric;

public class TopicTest extends AppTest {
	static TopicActivity openTopic(MainActivity main) {
		GameRegionActivity section = GameRegionTest.openSection(main, 0);
		click(section, R.id.id_activity_gameregion_topic);
		TopicActivity topic = next(section, TopicActivity.class);
		// The option rows are added only after the topic answer arrives, so the test waits for all
		// three.
		Api.waitFor(() -> options(topic).getChildCount() == 3);
		return topic;
	}

	static LinearLayout options(TopicActivity topic) {
		// The option container is a view inside the ListView, so it is looked up through the list
		// and not through the activity.
		return (LinearLayout) ((ListView) topic.findViewById(R.id.id_topic_listview)).findViewById(R.id.id_topic_container);
	}

	private static int votes(TopicActivity topic, int option) {
		return ((ProgressBar) options(topic).getChildAt(option).findViewById(R.id.id_topic_vote_progress)).getProgress();
	}

	@Test
	public void showsOptionsWithVoteBarsAndNewestCommentsInTheirOptionsColour() {
		TopicActivity topic = openTopic(startMain());
		LinearLayout options = options(topic);
		int total = 0;
		for (int i = 0; i < 3; i++) {
			total += votes(topic, i);
		}
		ProgressBar bar = (ProgressBar) options.getChildAt(0).findViewById(R.id.id_topic_vote_progress);
		// Each bar's max is the sum of all three counts, so progress over max is the option's
		// share; for example, counts 3, 1 and 0 give a max of 4.
		assertEquals(total, bar.getMax());
		assertEquals("吕布", ((TextView) options.getChildAt(0).findViewById(R.id.id_topic_vote_context)).getText().toString());
		ListView list = (ListView) topic.findViewById(R.id.id_topic_listview);
		int[] colours = topic.getResources().getIntArray(R.array.colorarray);
		for (int i = 0; i < 3; i++) {
			LayerDrawable drawn = (LayerDrawable) ((ProgressBar) options.getChildAt(i).findViewById(R.id.id_topic_vote_progress)).getProgressDrawable();
			// The progress layer is a ClipDrawable wrapping a GradientDrawable, whose colour must
			// be the colorarray entry at the option's index.
			GradientDrawable progress = (GradientDrawable) ((ClipDrawable) drawn.findDrawableByLayerId(android.R.id.progress)).getDrawable();
			assertEquals(colours[i], progress.getColor().getDefaultColor());
		}
		int newest = Integer.MAX_VALUE;
		// Comments run from position 2 up to the last position but one, so rows 0, 1 and the last
		// row are skipped; each dateline may be no larger than the one before it.
		for (int position = 2; position < list.getCount() - 1; position++) {
			Comment comment = (Comment) list.getItemAtPosition(position);
			assertTrue(comment.getDateline() <= newest);
			newest = comment.getDateline();
		}
		View row = list.getAdapter().getView(2, null, list);
		Comment first = (Comment) list.getItemAtPosition(2);
		TextView choice = (TextView) row.findViewById(R.id.id_topic_vote_text);
		// The comment's chosen option is found from its label text, and the label's colour must
		// match that option's index in colorarray.
		int option = "吕布".equals(choice.getText().toString()) ? 0 : "关羽".equals(choice.getText().toString()) ? 1 : 2;
		assertEquals(colours[option], choice.getCurrentTextColor());
		assertEquals(first.getMessage(), ((TextView) row.findViewById(R.id.id_topic_vote_message)).getText().toString());
	}

	@Test
	public void votingNeedsLogin() {
		TopicActivity topic = openTopic(startMain());
		click(topic, R.id.id_topic_votebtn);
		assertEquals("请登录后再操作", toast());
	}

	@Test
	public void votingWaitsForATopicToVoteOn() {
		MainActivity main = login("player01", "pass1234");
		// a game with no topic
		TopicActivity topic = Robolectric.buildActivity(TopicActivity.class,
				new Intent(main, TopicActivity.class).putExtra("project", 12)).setup().get();
		Api.settle();
		// With no topic loaded, the vote button leaves step 1 showing instead of moving on to step
		// 2.
		click(topic, R.id.id_topic_votebtn);
		assertTrue(shown(topic, R.id.id_topic_step1));
	}

	@Test
	public void voteNeedsTenCharactersThenShowsTheNewCountAndIsRefusedAgain() {
		TopicActivity topic = openTopic(wxLogin("wx-voter"));
		// The vote goes to option 1, so its count is read before voting.
		int before = votes(topic, 1);
		click(topic, R.id.id_topic_votebtn);
		assertTrue(shown(topic, R.id.id_topic_step2));
		LinearLayout buttons = (LinearLayout) topic.findViewById(R.id.id_vite_container);
		assertEquals(3, buttons.getChildCount());
		buttons.getChildAt(1).performClick();
		type(topic, R.id.id_vote_input, "关羽最强");
		// The four-character comment is under the ten-character minimum and is refused with a
		// toast.
		click(topic, R.id.id_vote_commit);
		assertEquals("评语不得少于10个字符", toast());
		type(topic, R.id.id_vote_input, "关羽忠义无双，武圣当为第一");
		click(topic, R.id.id_vote_commit);
		Api.waitFor(() -> "评论成功".equals(toast()));
		assertTrue(shown(topic, R.id.id_topic_step1));
		// The new count arrives in the background, so the test waits for option 1 to grow by
		// exactly one.
		Api.waitFor(() -> votes(topic, 1) == before + 1);
		// A second vote from the same account is refused.
		click(topic, R.id.id_topic_votebtn);
		assertEquals("您已投票", toast());
	}

	@Test
	public void commentOpensItsReplies() {
		TopicActivity topic = openTopic(startMain());
		ListView list = (ListView) topic.findViewById(R.id.id_topic_listview);
		Comment comment = (Comment) list.getItemAtPosition(2);
		// The click passes position 2 with id 0, and the replies screen must show the same
		// comment's message.
		list.performItemClick(list.getAdapter().getView(2, null, list), 2, 0);
		LookCommentActivity look = next(topic, LookCommentActivity.class);
		assertEquals(comment.getMessage(), text(look, R.id.id_lookcomment_message));
	}
}
