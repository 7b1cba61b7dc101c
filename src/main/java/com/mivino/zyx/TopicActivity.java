/*
 * Shows one poll topic for a project: a header with the topic image, title and one coloured vote
 * bar per option above a list of comments, plus a second step view where a logged-in user picks an
 * option and writes a comment to vote. refreshTopic sends a signed GET request, and onResult
 * builds the header and feeds the adapter from the returned TopicBean. The vote step reads that
 * same topic field, and the per-option colours set in onResult, so it can only open after a load
 * has succeeded. Going back and a successful vote both return from step two to step one.
 */
package com.mivino.zyx;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mivino.zyx.adapter.TopicAdapter;
import com.mivino.zyx.bean.Comment;
import com.mivino.zyx.bean.LoginBean;
import com.mivino.zyx.bean.SimpleBean;
import com.mivino.zyx.bean.TopicBean;
import com.mivino.zyx.bean.TopicBean.Polloption;
import com.mivino.zyx.net.HttpParams;
import com.mivino.zyx.net.HttpRequest;
import com.mivino.zyx.net.HttpResult;
import com.mivino.zyx.utils.AsyncImageLoader;
import com.mivino.zyx.utils.Constants;
import com.mivino.zyx.utils.DensityUtils;
import com.mivino.zyx.utils.Urls;
import com.mivino.zyx.utils.Utils;
import com.mivino.zyx.view.RefreshListView;
import com.mivino.zyx.view.SelectorLinearLayout;
import com.umeng.analytics.MobclickAgent;

public class TopicActivity extends BaseActivity implements View.OnClickListener,
		RefreshListView.OnRefreshListener, AdapterView.OnItemClickListener {
	/**
	 * Passed to execute and returned as result.what, so onResult can tell a topic load from a vote
	 * reply.
	 */
	private static final int REQUEST_TOPIC = 1;
	private static final int REQUEST_VOTE = 2;
	private AsyncImageLoader loader = null;
	private LayoutInflater inflater = null;
	private RefreshListView topicListView;
	private View header;
	private ImageView btnVote;
	private ImageView back;
	private TextView title;
	private View step1View;
	private View step2View;
	private ImageView topicImage;
	private TextView topicTitle;
	private LinearLayout topicContainer;
	private TopicAdapter adapter;
	/**
	 * Last parsed topic; null until the first successful load, and overwritten by every later
	 * topic response, with null too when fromJson yields null.
	 */
	private TopicBean topic;
	private TextView voteTitle;
	private EditText input;
	private Button commit;
	private SelectorLinearLayout voteContainer;
	private ZyxApplication application;
	/**
	 * Project id from the intent, -1 when absent; it is sent with every request and picks which
	 * analytics event a vote logs.
	 */
	private int project;
	/**
	 * Kept so the title can be restored when leaving the vote step.
	 */
	private String titleText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_topic);
		application = (ZyxApplication) getApplication();
		loader = AsyncImageLoader.getLoader(this);
		inflater = LayoutInflater.from(this);
		// initView inflates the header, which is added before setAdapter below, because ListView
		// on older platform versions rejects headers added after an adapter is set.
		initView();
		// 添加头部view
		topicListView.addHeaderView(header);
		// 获得活动标题
		Intent intent = getIntent();
		titleText = intent.getStringExtra("title");
		title.setText(titleText);
		project = intent.getIntExtra("project", -1);
		adapter = new TopicAdapter(this);
		topicListView.setAdapter(adapter);
		// 請求話題信息
		refreshTopic();
	}

	/**
	 * 请求话题
	 */
	private void refreshTopic() {
		HttpParams params = new HttpParams();
		params.put("project", String.valueOf(project));
		params.put("t", String.valueOf(Utils.getServerTime(this)));
		// pid is only sent when logged in, taking getUserpid for isWxlogin accounts and getPid
		// otherwise.
		if (application.isLogin()) {
			LoginBean loginInfo = application.getLoginInfo();
			params.put("pid", loginInfo.isWxlogin() ? loginInfo.getUserpid() : loginInfo.getPid());
		}
		// The sign is computed over the parameters gathered so far, then appended to the URL with
		// them.
		String sign = Utils.getSign(params, Constants.SIGN_KEY);
		String url = params.getSignUrl(Urls.POLLREAD, "sign", sign);
		HttpRequest request = new HttpRequest(url, this);
		request.execute(REQUEST_TOPIC);
	}

	@SuppressLint("InflateParams")
	private void initView() {
		back = (ImageView) findViewById(R.id.id_titlebar_back);
		title = (TextView) findViewById(R.id.id_titlebar_title);
		step1View = findViewById(R.id.id_topic_step1);
		step2View = findViewById(R.id.id_topic_step2);
		// The screen always opens on step one; step two is shown only by the vote button.
		step1View.setVisibility(View.VISIBLE);
		step2View.setVisibility(View.GONE);
		back.setOnClickListener(this);

		topicListView = (RefreshListView) findViewById(R.id.id_topic_listview);
		// Pull-load is enabled, and onLoadMore reloads the whole topic rather than a next page.
		topicListView.setPullLoadEnable(true);
		topicListView.setonRefreshListener(this);
		topicListView.setOnItemClickListener(this);
		// Null parent because the ListView supplies the header's layout params when it is added.
		header = inflater.inflate(R.layout.activity_topic_header, null);

		btnVote = (ImageView) findViewById(R.id.id_topic_votebtn);
		btnVote.setOnClickListener(this);

		topicImage = (ImageView) header
				.findViewById(R.id.id_topic_vote_image);
		topicTitle = (TextView) header
				.findViewById(R.id.id_topic_vote_title);
		topicContainer = (LinearLayout) header
				.findViewById(R.id.id_topic_container);

		voteContainer = (SelectorLinearLayout) findViewById(R.id.id_vite_container);
		voteTitle = (TextView) findViewById(R.id.id_vote_title);
		input = (EditText) findViewById(R.id.id_vote_input);
		commit = (Button) findViewById(R.id.id_vote_commit);
		commit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_topic_votebtn:
			if (application.isLogin()) {
				// Nothing to vote on until the topic has loaded.
				if (topic == null) {
					break;
				}
				// A value of 1 means this user already voted; any other value opens the vote step.
				int isPoll = topic.get_is_poll();
				if (isPoll == 1) {
					Toast.makeText(this, "您已投票", Toast.LENGTH_SHORT).show();
				} else {
					title.setText("投票");
					step1View.setVisibility(View.GONE);
					step2View.setVisibility(View.VISIBLE);
					// 加载投票
					initVote();
					// Other project ids log no event here.
					if (project==Constants.GAMEID_FKNSG) {
						MobclickAgent.onEvent(this, Constants.EVENTID_VOTE);
					}else if (project==Constants.GAMEID_FKNSG2) {
						MobclickAgent.onEvent(this,Constants.EVENTID_VOTE_SG2);
					}
				}
			} else {
				Toast.makeText(this, "请登录后再操作", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.id_vote_commit:
			vote();
			// The event is recorded on every tap, even when vote rejects a too-short comment.
			MobclickAgent.onEvent(this, Constants.EVENTID_COMMEND);
			break;
		case R.id.id_titlebar_back:
			// From step two this hides the keyboard and returns to step one, clearing the option
			// buttons, which initVote rebuilds on the next visit.
			if (step2View.getVisibility() == View.VISIBLE) {
				//隐藏输入法
				InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.hideSoftInputFromWindow(input.getWindowToken(), 0);
				title.setText(titleText);
				step1View.setVisibility(View.VISIBLE);
				step2View.setVisibility(View.GONE);
				voteContainer.removeAllViews();
			} else {
				finish();
			}
			break;
		// initVote gives every option button this id, so any option tap lands here and selects it.
		case Integer.MAX_VALUE:
			voteContainer.setSelect(v);
			setSelectStroke(v);
			break;
		}
	}

	/**
	 * 设置选择后的样式
	 */
	private void setSelectStroke(View v) {
		// The selected index matches the polloptions index because initVote adds the buttons in
		// array order; the stroke is 2dp in the colour onResult assigned to that option.
		int index = voteContainer.getSelectIndex();
		StateListDrawable background = (StateListDrawable) v.getBackground();
		GradientDrawable shape = (GradientDrawable) background.getCurrent();
		Polloption[] polloptions = topic.getPolloption();
		shape.setStroke(DensityUtils.dp2px(this, 2),
				polloptions[index].getColor());
	}

	/**
	 * 投票
	 */
	private void vote() {
		// The comment is trimmed first, so "  short  " counts 5 characters and is rejected by the
		// 10-character minimum.
		String msg = input.getText().toString().trim();
		if (msg.length() < 10) {
			Toast.makeText(this, "评语不得少于10个字符", Toast.LENGTH_SHORT).show();
		} else {
			HttpParams params = new HttpParams();
			params.put("action", "vote");
			params.put("tid", String.valueOf(topic.getTid()));
			params.put("project", String.valueOf(project));
			params.put("t", String.valueOf(Utils.getServerTime(this)));
			LoginBean loginInfo = application.getLoginInfo();
			// Same pid rule as refreshTopic.
			params.put("pid", loginInfo.isWxlogin() ? loginInfo.getUserpid() : loginInfo.getPid());
			params.put("pname", loginInfo.getPname());
			params.put("msg", msg);
			int voteIndex = voteContainer.getSelectIndex();
			Polloption[] polloptions = topic.getPolloption();
			// The chosen option's id goes in vollid, using the container's selection, which
			// initVote sets to 0 by default.
			params.put("vollid",
					String.valueOf(polloptions[voteIndex].getPolloptionid()));
			// Unlike refreshTopic, the signed parameters travel in the POST body instead of the
			// URL.
			String postData = params.getSignParams("sign", Utils.getSign(params,
					Constants.SIGN_KEY));
			HttpRequest request = new HttpRequest(Urls.COMMENT, "POST", postData, this);
			request.execute(REQUEST_VOTE);
		}
	}

	/**
	 * 初始化投票内容
	 */
	private void initVote() {
		// Nothing happens when no topic or no options have loaded, leaving step two empty.
		if (topic != null) {
			Polloption[] polloptions = topic.getPolloption();
			if (polloptions != null) {
				voteTitle.setText(topic.getTitle());
				voteContainer.removeAllViews();
				for (int i = 0; i < polloptions.length; i++) {
					Polloption polloption = polloptions[i];
					Button btn = (Button) inflater.inflate(
							R.layout.activity_vote_btn, voteContainer, false);
					btn.setId(Integer.MAX_VALUE);
					btn.setOnClickListener(this);
					btn.setText(polloption.getPolloption());
					voteContainer.addView(btn);
				}
				// Selecting the first button up front means vote always has an index to read.
				voteContainer.setSelect(0);
				setSelectStroke(voteContainer.getSelectView());
			}
		}
	}

	@Override
	public void onResult(HttpResult result) {
		switch (result.what) {
		case REQUEST_TOPIC:
			// The load-more indicator is stopped whatever the result code, so a failed load does
			// not leave it spinning.
			topicListView.onLoadMoreComplete();
			if (result.code == HttpResult.TASK_RESULT_OK) {
				topic = TopicBean.fromJson((String) result.obj);
				if (topic != null) {
					loader.loadImage(topicImage, topic.getImg());
					topicTitle.setText(topic.getTitle());
					Polloption[] polloptions = topic.getPolloption();
					adapter.setData(topic);
					adapter.notifyDataSetChanged();
					// Indexed by option position, so the array needs at least as many entries as
					// there are options.
					int[] colorArray = getResources().getIntArray(
							R.array.colorarray);
					if (polloptions != null) {
						topicContainer.removeAllViews();
						// The total of all option votes becomes each bar's maximum, so bars show
						// each option's share.
						int votes = 0;
						for (int i = 0; i < polloptions.length; i++) {
							Polloption polloption = polloptions[i];
							votes += polloption.getVotes();
						}
						for (int i = 0; i < polloptions.length; i++) {
							Polloption polloption = polloptions[i];
							View voteView = inflater.inflate(
									R.layout.activity_topic_vote_item,
									topicContainer, false);
							topicContainer.addView(voteView);
							TextView textView = (TextView) voteView
									.findViewById(R.id.id_topic_vote_context);
							ProgressBar progressBar = (ProgressBar) voteView
									.findViewById(R.id.id_topic_vote_progress);
							textView.setText(polloption.getPolloption());
							polloption.setColor(colorArray[i]);
							progressBar
									.setProgressDrawable(generateProgressDrawable(polloption
											.getColor()));
							// With zero total votes the max is 0, and below 0f/0 gives NaN, which
							// the int cast turns into 0 padding.
							progressBar.setMax(votes);
							progressBar.setProgress(polloption.getVotes());
							TextView numVote = (TextView) voteView
									.findViewById(R.id.id_topic_num_progress);
							numVote.setText(String.valueOf(polloption
									.getVotes()));
							// 当前进度条的最大宽度
							int width = Utils.getScreenWidth(this)
									- DensityUtils.dp2px(this, 10);

							// Example: a 1000px bar width with 30 of 120 votes gives a left
							// padding of 250px, placing the count near the end of the filled part.
							int leftpadding = (int) (width * ((float) polloption
									.getVotes() / votes));
							// 当前进度文字的长度
							int progressLen = String.valueOf(
									progressBar.getProgress()).length();
							leftpadding -= DensityUtils.sp2px(this,
									(progressLen + 1) * 10 * 0.5f);
							if (leftpadding < 0) {
								leftpadding = 0;
							}
							numVote.setPadding(leftpadding, 0, 0, 0);
						}
					}
				}
			}
			break;
		case REQUEST_VOTE:
			// On failure the server's errmsg is shown when the reply parses, a fixed message
			// otherwise; on success the topic is reloaded so counts and the voted flag update.
			SimpleBean bean = SimpleBean.fromJson((String) result.obj);
			if (bean == null || bean.getErrid() != SimpleBean.OK) {
				Toast.makeText(this,
						bean == null ? "评论失败" : bean.getErrmsg(),
						Toast.LENGTH_SHORT).show();
			} else {
				refreshTopic();
				title.setText(titleText);
				step1View.setVisibility(View.VISIBLE);
				step2View.setVisibility(View.GONE);
				Toast.makeText(this, "评论成功", Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	/**
	 * Builds a per-bar progress drawable whose layer ids are the ones ProgressBar looks up; the
	 * left-anchored ClipDrawables show a width that follows the progress level.
	 */
	private Drawable generateProgressDrawable(int color) {
		GradientDrawable background = (GradientDrawable) getResources()
				.getDrawable(R.drawable.shape_progressbar_background);
		GradientDrawable secondaryProgress = (GradientDrawable) getResources()
				.getDrawable(R.drawable.shape_progressbar_secondaryprogress);
		// Mutated, so this bar's colour is not shared with the other bars.
		GradientDrawable progress = (GradientDrawable) getResources()
				.getDrawable(R.drawable.shape_progressbar_progress).mutate();
		progress.setColor(color);
		ClipDrawable secondaryProgressClipDrawable = new ClipDrawable(
				secondaryProgress, Gravity.LEFT, ClipDrawable.HORIZONTAL);
		ClipDrawable progressClipDrawable = new ClipDrawable(progress,
				Gravity.LEFT, ClipDrawable.HORIZONTAL);
		Drawable[] layers = { background, secondaryProgressClipDrawable,
				progressClipDrawable };
		LayerDrawable layerDrawable = new LayerDrawable(layers);
		layerDrawable.setId(0, android.R.id.background);
		layerDrawable.setId(1, android.R.id.secondaryProgress);
		layerDrawable.setId(2, android.R.id.progress);
		return layerDrawable;
	}

	/**
	 * Pull-to-refresh is ignored; only load-more triggers a reload.
	 */
	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {
		refreshTopic();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 0 comes from onItemClick; a result code of Integer.MAX_VALUE from the
		// comment screen makes the topic reload.
		if (requestCode==0&&resultCode==Integer.MAX_VALUE) {
			refreshTopic();
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The header row occupies position 0 and was added without data, so it yields null and is
		// skipped.
		Comment comment = (Comment) topicListView.getItemAtPosition(position);
		if (comment != null) {
			Intent intent = new Intent(this, LookCommentActivity.class);
			intent.putExtra("title", "查看评论");
			intent.putExtra("comment", comment);
			intent.putExtra("project", project);
			startActivityForResult(intent, 0);
		}
	}
	
	@Override
	public void onBackPressed() {
		// Mirrors the title bar back button: step two returns to step one, otherwise the activity
		// closes normally.
		if (step2View.getVisibility() == View.VISIBLE) {
			title.setText(titleText);
			step1View.setVisibility(View.VISIBLE);
			step2View.setVisibility(View.GONE);
			voteContainer.removeAllViews();
		}else {
			super.onBackPressed();
		}
	}
}
