/*
 * Shows the comment list for one article, with pull-to-refresh, paged load-more and a reply box.
 * The tid and project come from the launching intent. onRefresh resets paging and onLoadMore
 * continues it; both call loadComment, and its signed request comes back to onResult under the
 * request code. sendreply posts a reply, and a successful post bumps the cached article's comment
 * count and reloads the list. The fields page and currentPage hold the paging state that
 * loadComment, onResult and onLoadMore share.
 */
package com.mivino.zyx;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mivino.zyx.adapter.CommentAdapter;
import com.mivino.zyx.bean.Comment;
import com.mivino.zyx.bean.LoginBean;
import com.mivino.zyx.bean.SimpleBean;
import com.mivino.zyx.net.HttpParams;
import com.mivino.zyx.net.HttpRequest;
import com.mivino.zyx.net.HttpResult;
import com.mivino.zyx.utils.Constants;
import com.mivino.zyx.utils.Urls;
import com.mivino.zyx.utils.Utils;
import com.mivino.zyx.view.RefreshListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查看评论
 */
public class CommentActivity extends BaseActivity implements View.OnClickListener,
		RefreshListView.OnRefreshListener, AdapterView.OnItemClickListener {
	/**
	 * Request codes passed to HttpRequest.execute and returned as result.what; onResult branches
	 * on them.
	 */
	private static final int REQUEST_GET_COMMENTLIST = 1;
	private static final int REQUEST_POST_COMMENT = 2;
	private static final int REQUEST_LOADMORE_COMMENT = 3;

	private EditText edTxtReply;
	private Button btnReply;

	private RefreshListView commentListView;
	private List<Comment> commentList = new ArrayList<Comment>();
	private CommentAdapter adapter = null;

	private ZyxApplication application;
	private int project;
	private int tid;
	/**
	 * Next page number to request; loadComment sends it and then increments it.
	 */
	private int page;
	/**
	 * Page number the server reported in the last non-empty answer; page equal to currentPage
	 * means no further page is expected.
	 */
	private int currentPage;

	private ImageView back;
	private TextView title;
	

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment);
        application = (ZyxApplication) getApplication();
		initView();
		title.setText("评论");
		Intent intent = getIntent();
		// -1 when the extra is missing; it is still sent as tid.
		tid = intent.getIntExtra("tid", -1);
		project = intent.getIntExtra("project", -1);

		adapter = new CommentAdapter(this);
		commentListView.setAdapter(adapter);
		onRefresh();
		adapter.setData(commentList);
        // 0 means no time was saved yet, so the current server time is shown instead.
        int updateTime = application.get("commentRefresh", 0);
        commentListView.setLastUpdateTime(updateTime != 0 ? updateTime : Utils.getServerTime(application));
	}

	@SuppressLint("InflateParams")
	private void initView() {
		back = (ImageView) findViewById(R.id.id_titlebar_back);
		title = (TextView) findViewById(R.id.id_titlebar_title);
		back.setOnClickListener(this);
		edTxtReply = (EditText) findViewById(R.id.id_comment_reply);
		btnReply = (Button) findViewById(R.id.id_comment_sendreply);
		btnReply.setOnClickListener(this);
		commentListView = (RefreshListView) findViewById(R.id.id_comment_listview);
		commentListView.setPullLoadEnable(true);
		commentListView.setPullRefreshEnable(true);
		commentListView.setonRefreshListener(this);
		commentListView.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
	switch(v.getId()){
	case R.id.id_titlebar_back:
		// The same marker result code that onActivityResult here treats as a reason to refresh.
		setResult(Integer.MAX_VALUE);
		finish();
		break;
	case R.id.id_comment_sendreply:
				sendreply();
			
		break;
	}
		
	}

	@Override
	public void onBackPressed() {
		setResult(Integer.MAX_VALUE);
		finish();
		super.onBackPressed();
	}

	@Override
	public void onResult(HttpResult result) {
		switch (result.what) {
		case REQUEST_GET_COMMENTLIST:
		case REQUEST_LOADMORE_COMMENT:
			// The indicator closes whatever the answer, also when the request or its JSON fails.
			if (result.what == REQUEST_GET_COMMENTLIST) {
				commentListView.onRefreshComplete();
			} else {
				commentListView.onLoadMoreComplete();
			}
			if (result.obj != null && result.code == HttpResult.TASK_RESULT_OK) {
				try {
					JSONObject json = new JSONObject((String) result.obj);
					JSONObject content = json.getJSONObject("content");
					JSONArray arr = content.getJSONArray("arr");
					Comment[] comment = Comment.fromJson(arr);
					// Only a full refresh stores the update time and drops the old rows; load-more
					// appends to them.
					if (result.what == REQUEST_GET_COMMENTLIST) {
						int updateTime = Utils.getServerTime(application);
						commentListView.setLastUpdateTime(updateTime);
						application.save("commentRefresh", updateTime);
						commentList.clear();
					}
					if (comment != null) {
						// An empty array leaves page and currentPage as they were.
						if(comment.length>0){
							currentPage = json.getInt("page");
							// A full page of 12 suggests more may follow. Example: page 0 returns
							// 12 items, so currentPage=0 and page=1, and the next load-more asks
							// for page 1; if page 1 returns 5 items, page and currentPage both
							// become 1 and later load-more calls stop at once.
							if (comment.length == 12) {
								page = currentPage + 1;
							}
							else {
								page = currentPage;
							}
						}
						for (int i = 0; i < comment.length; i++) {
							commentList.add(comment[i]);
						}
						adapter.notifyDataSetChanged();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			break;
		case REQUEST_POST_COMMENT:
			try {
				SimpleBean bean = SimpleBean.fromJson((String) result.obj);
				if(bean!=null&&bean.getErrid() == SimpleBean.OK){
					Toast.makeText(this, "评论成功", Toast.LENGTH_SHORT).show();
					// Only the cached article with the same tid is updated, so its count matches
					// the post without refetching it.
					if(application.article != null && application.article.getTid() == tid){
						int comments = application.article.getComments();
						application.article.setComments(++comments);
					}
					onRefresh();
				}else if(bean!=null && bean.getErrid() ==70001){
					JSONObject json = new JSONObject((String) result.obj);
					String endtime = json.optString("end_time");
					if(!Utils.isEmptyOrNull(endtime)){
						Calendar c = Calendar.getInstance();
						// The time is in seconds and becomes milliseconds; the long factor keeps
						// the product from overflowing int.
						c.setTime(new Date(Utils.time2Int(endtime) * 1000L));
						int year = c.get(Calendar.YEAR);
						int month = c.get(Calendar.MONTH);
						int date = c.get(Calendar.DATE);
						int hour = c.get(Calendar.HOUR_OF_DAY);
						int minute = c.get(Calendar.MINUTE);
						// Calendar.MONTH is zero-based, hence month + 1.
						Toast.makeText(this, String.format("因您发表了不当言论，已被禁言。%d年%02d月%02d日%02d:%02d恢复正常。", year, month + 1, date, hour, minute), Toast.LENGTH_LONG).show();
					}
				}else if(bean!=null && bean.getErrid() ==80001){
					Toast.makeText(this, bean.getErrmsg(), Toast.LENGTH_LONG).show();
				}else{
					Toast.makeText(this, bean != null ? bean.getErrmsg() : "评论失败", Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				Toast.makeText(this, "评论失败", Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 0 is the one onItemClick uses to open the single-comment screen.
		if(requestCode == 0 && resultCode == Integer.MAX_VALUE){
			onRefresh();
		}
	}
	
	@Override
	public void onRefresh() {
		// Both counters go back to 0 so the request asks for page 0.
		page = 0;
		currentPage = 0;
		loadComment(REQUEST_GET_COMMENTLIST);
	}

	@Override
	public void onLoadMore() {
		// Nothing to fetch: the load-more indicator is closed without a request.
		if(page == currentPage){
			commentListView.onLoadMoreComplete();
		}else{
			loadComment(REQUEST_LOADMORE_COMMENT);
		}
		
	}
	
	private void loadComment(int what){
		HttpParams params = new HttpParams();
		params.put("type", "article");
		// Post-increment sends the current number, then advances page; onResult later overwrites
		// page from the server's answer.
		params.put("page", String.valueOf(page++));
		params.put("tid", String.valueOf(tid));
		params.put("t", String.valueOf(Utils.getServerTime(this)));
		// The sign covers every parameter put above, so all of them, including t, must be added
		// before it is computed.
		String url = params.getSignUrl(Urls.COMMENTLIST, "sign",Utils.getSign(params, Constants.SIGN_KEY));
		HttpRequest request = new HttpRequest(url, this);
		request.execute(what);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// getItemAtPosition is used rather than the adapter because the list view's position may
		// include header rows; a null item opens nothing.
		Comment comment = (Comment) commentListView.getItemAtPosition(position);
		if(comment != null){
        	Intent intent = new Intent(this, LookCommentActivity.class);
        	intent.putExtra("title", "查看评论");
        	intent.putExtra("comment", comment);
        	intent.putExtra("project", project);
        	startActivityForResult(intent, 0);
        }
	}
	
	private void sendreply() {
		// A user who is not logged in gets a hint, and nothing is sent.
		if(!application.isLogin()){
			Toast.makeText( this,"请登录后再操作",Toast.LENGTH_SHORT).show();
		}else{
			String message = edTxtReply.getText().toString().trim();
			int len = message.length();
			if (len <= 0) {
				Toast.makeText(this, "消息不能为空", Toast.LENGTH_SHORT).show();
			} else {
				HttpParams params = new HttpParams();
				params.put("action", "reply");
				params.put("type", "article");
				params.put("tid", String.valueOf(tid));
				LoginBean loginInfo = application.getLoginInfo();
				// WeChat logins identify the user by userpid, others by pid.
				params.put("pid", loginInfo.isWxlogin() ? loginInfo.getUserpid() : loginInfo.getPid());
				params.put("pname", loginInfo.getPname());
				params.put("msg", message);
				params.put("receiveUsername", "");
				params.put("project", String.valueOf(project));
				params.put("t", String.valueOf(Utils.getServerTime(this)));
				String postData = params.getSignParams("sign", Utils.getSign(params, Constants.SIGN_KEY));
				HttpRequest request = new HttpRequest(Urls.COMMENT, "POST", postData,this);
				request.execute(REQUEST_POST_COMMENT);
				// The box is cleared as soon as the request is started, before the server answers.
				edTxtReply.setText("");
				
			}
		}
	}
}
