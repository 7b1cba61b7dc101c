/*
 * Shows one comment and the replies under it, and lets a logged-in user post a reply. The comment
 * comes in the intent; refresh sends a signed GET for its replies, and sendreply sends a signed
 * POST. onResult tells the two answers apart by request code. After a reply succeeds, the
 * comment's child count and the count on the application's current article (when its tid matches)
 * go up by one, and the list reloads. Leaving by the title-bar back button or the system back key
 * then sets the result Integer.MAX_VALUE, so the caller can refresh.
 */
package com.mivino.zyx;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mivino.zyx.adapter.LookCommentAdapter;
import com.mivino.zyx.bean.Comment;
import com.mivino.zyx.bean.LoginBean;
import com.mivino.zyx.bean.ReplyBean;
import com.mivino.zyx.bean.SimpleBean;
import com.mivino.zyx.net.HttpParams;
import com.mivino.zyx.net.HttpRequest;
import com.mivino.zyx.net.HttpResult;
import com.mivino.zyx.utils.Constants;
import com.mivino.zyx.utils.Urls;
import com.mivino.zyx.utils.Utils;
import com.mivino.zyx.view.RefreshListView;

public class LookCommentActivity extends BaseActivity implements
		View.OnClickListener,RefreshListView.OnRefreshListener {
	private RefreshListView commentList;
	private LookCommentAdapter adapter;
	private TextView title;
	private ImageView back;
	private EditText edTxtReply;
	private Button btnReply;
	private Comment comment;
	private ZyxApplication application;
	/**
	 * Server time of the last successful load, shown as the list's last-update label.
	 */
	private int updateTime;
	/**
	 * Project id from the intent, -1 when absent; it is sent only with replies.
	 */
	private int project;
	/**
	 * Request codes come back as result.what, which is how onResult tells list loads from reply
	 * posts.
	 */
	private static final int REQUEST_GET_COMMENTLIST = 1;
	private static final int REQUEST_POST_COMMENT = 2;
	/**
	 * Stays true once any reply succeeds and decides the result code on leaving.
	 */
	private boolean replySucceed = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lookcomment);
		application = (ZyxApplication) getApplication();
		initView();
		Intent intent = getIntent();
		String title = intent.getStringExtra("title");
		project = intent.getIntExtra("project", -1);
		if (title != null) {
			this.title.setText(title);
		}
		// Must be present; refresh and sendreply read its ids without a null check.
		comment = (Comment) intent.getSerializableExtra("comment");
		adapter = new LookCommentAdapter(this, comment);
		commentList.setAdapter(adapter);
		// The request is asynchronous, so the label set just below shows the open time until the
		// first answer arrives.
		refresh();
		updateTime = Utils.getServerTime(application);
		commentList.setLastUpdateTime(updateTime);
	}

	private void refresh() {
		HttpParams params = new HttpParams();
		params.put("type", "user");
		params.put("page", "0");
		params.put("postid", String.valueOf(comment.getPostid()));
		params.put("tid", String.valueOf(comment.getTid()));
		params.put("t", String.valueOf(Utils.getServerTime(this)));
		// The signature covers every parameter put so far, so any new parameter must be added
		// before this call.
		String url = params.getSignUrl(Urls.COMMENTLIST, "sign",
				Utils.getSign(params, Constants.SIGN_KEY));
		HttpRequest request = new HttpRequest(url, this);
		request.execute(REQUEST_GET_COMMENTLIST);
	}

	private void initView() {
		back = (ImageView) findViewById(R.id.id_titlebar_back);
		title = (TextView) findViewById(R.id.id_titlebar_title);
		back.setOnClickListener(this);
		commentList = (RefreshListView) findViewById(R.id.id_lookcomment_list);
		commentList.setPullLoadEnable(false);
		commentList.setPullRefreshEnable(true);
		commentList.setonRefreshListener(this);
		edTxtReply = (EditText) findViewById(R.id.id_lookcomment_reply);
		btnReply = (Button) findViewById(R.id.id_lookcomment_sendreply);
		btnReply.setOnClickListener(this);
	}

	@Override
	public void onResult(HttpResult result) {
		switch (result.what) {
		case REQUEST_GET_COMMENTLIST:
			// A null parse leaves the old rows, but onRefreshComplete still runs so the pull
			// header stops spinning.
			ReplyBean reply[] = ReplyBean.fromJson((String) result.obj);
			if (reply != null) {
				adapter.setReply(reply);
				adapter.notifyDataSetChanged();
				updateTime = Utils.getServerTime(application);
				commentList.setLastUpdateTime(updateTime);
			}
			commentList.onRefreshComplete();
			break;
		case REQUEST_POST_COMMENT:
			SimpleBean simple = SimpleBean.fromJson((String) result.obj);
			if (simple != null && simple.getErrid() == SimpleBean.OK) {
				Toast.makeText(this, "回复成功", Toast.LENGTH_SHORT).show();
				replySucceed = true;
				// The reply count is raised locally before redrawing, so the header shows the new
				// count before the reload finishes.
				comment.setChild_num(comment.getChild_num() + 1);
				adapter.notifyDataSetChanged();
				refresh();
				if(application.article!=null){
					// Only the article whose tid matches this comment gets its comment count
					// raised, for example from 5 to 6.
					if(application.article.getTid()==comment.getTid()){
						int comments = application.article.getComments();
						comments++;
						application.article.setComments(comments);
					}
				}
			} else {
				// Shows the server's error text when the answer parses, and a generic failure
				// message when it does not.
				Toast.makeText(this, simple == null ? "操作失败" : simple.getErrmsg(),
						Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_titlebar_back:
			if(replySucceed) {
				// Integer.MAX_VALUE rather than RESULT_OK is the signal the caller receives after
				// a successful reply.
				this.setResult(Integer.MAX_VALUE);
			}
			finish();
			break;
		case R.id.id_lookcomment_sendreply:
			sendreply();
			break;
		}
	}

	private void sendreply() {
		if (!application.isLogin()) {
			Toast.makeText(this, "请登录后再操作", Toast.LENGTH_SHORT).show();
		} else {
			// The text is trimmed first, so input of only spaces counts as empty and is refused.
			String message = edTxtReply.getText().toString().trim();
			int len = message.length();
			if (len <= 0) {
				Toast.makeText(this, "消息不能为空", Toast.LENGTH_SHORT).show();
			} else {
				HttpParams params = new HttpParams();
				params.put("action", "reply");// 值固定 reply
				params.put("type", "user");// 值固定 user
				params.put("tid", String.valueOf(comment.getTid()));// 该帖子的tid
				LoginBean loginInfo = application.getLoginInfo();
				// Accounts logged in through WeChat send the user pid, and others send the plain
				// pid.
				params.put("pid", loginInfo.isWxlogin() ? loginInfo.getUserpid()
						: loginInfo.getPid()); /* 发帖人的personid */
				params.put("pname", loginInfo.getPname());// 发帖人的昵称
				params.put("receiveUsername", comment.getAuthor());/* 被评论人的名字 */
				params.put("receiveUserid",
						String.valueOf(comment.getReceiveUserid()));/* 被评论人的ID */
				params.put("postid", String.valueOf(comment.getPostid()));// 评论所属的评论的ID
				params.put("msg", message);/* 评论的内容 */
				params.put("project", String.valueOf(project));// 项目id
				params.put("t", String.valueOf(Utils.getServerTime(this)));
				// Unlike refresh, the signed parameters go in the POST body rather than in the
				// URL.
				String postData = params
						.getSignParams("sign",
								Utils.getSign(params,
										Constants.SIGN_KEY));

				HttpRequest request = new HttpRequest(Urls.COMMENT,
						"POST", postData, this);
				request.execute(REQUEST_POST_COMMENT);
				// The field is cleared as soon as the request starts, before the server answers.
				edTxtReply.setText("");
			}
		}

	}

	@Override
	public void onRefresh() {
		refresh();
	}

	/**
	 * Never triggered, because initView turns pull-to-load off.
	 */
	@Override
	public void onLoadMore() {
	}
	
	@Override
	public void onBackPressed() {
		// Same result rule as the title-bar back button.
		if(replySucceed) {
			this.setResult(Integer.MAX_VALUE);
		}
		super.onBackPressed();
	}
}
