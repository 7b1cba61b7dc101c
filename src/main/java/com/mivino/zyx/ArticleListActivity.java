/*
 * Shows a paged, pull-to-refresh list of articles for one type and project, both read from the
 * launching intent. Pull-down calls onRefresh, which requests page 0, and pull-up calls
 * onLoadMore, which requests the page after the current one. Both send a signed URL, and onResult
 * receives the answer and uses the request code to decide whether to replace the rows or append to
 * them. The page counters and the article type table are fields that onResult fills and the next
 * load reads. Tapping a row builds a signed content URL and opens it in WebActivity.
 */
package com.mivino.zyx;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mivino.zyx.adapter.ArticleListAdapter;
import com.mivino.zyx.bean.ArticleBean;
import com.mivino.zyx.bean.ArticleListBean;
import com.mivino.zyx.bean.ArticleTypesBean;
import com.mivino.zyx.net.HttpParams;
import com.mivino.zyx.net.HttpRequest;
import com.mivino.zyx.net.HttpResult;
import com.mivino.zyx.net.OnHttpRequestListener;
import com.mivino.zyx.utils.Constants;
import com.mivino.zyx.utils.Urls;
import com.mivino.zyx.utils.Utils;
import com.mivino.zyx.view.RefreshListView;
import com.umeng.analytics.MobclickAgent;

public class ArticleListActivity extends BaseActivity implements
		OnHttpRequestListener, RefreshListView.OnRefreshListener,
		View.OnClickListener, AdapterView.OnItemClickListener {

	private int type;
	private final static int WHAT_TYPE_REFRESH = 0;
	private final static int WHAT_TYPE_LOADMORE = 1;
	private RefreshListView articleList;
	private ImageView back;
	private TextView title;
	private ArticleListAdapter adapter;
	/**
	 * page and pageMax come from the last parsed list (now and max) and decide whether onLoadMore
	 * sends anything; before any answer, page is the intent's value (-1 if absent) and pageMax is
	 * 0.
	 */
	private int page, pageMax, project;
	private ZyxApplication application;
	/**
	 * Parsed from the first successful answer only, then handed to the adapter again on every
	 * refresh.
	 */
	private ArticleTypesBean[] articleTypes;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_articlelist);
		application = (ZyxApplication) getApplication();
		initView();
		Intent intent = getIntent();
		page = intent.getIntExtra("page", -1);
		type = intent.getIntExtra("type", -1);
		project = intent.getIntExtra("project", -1);
		String titleText = intent.getStringExtra("title");
		if (titleText != null) {
			title.setText(titleText);
		}
		adapter = new ArticleListAdapter(this);
		articleList.setAdapter(adapter);
		// Starting the auto refresh is what triggers the first request; onCreate sends nothing
		// itself.
		articleList.startAutoRefresh();

		// 设置上次更新数据的时间,没有记录时使用服务器时间
		int lastUpdateTime = application.get("gamerenion_type" + type, 0);
		// The key includes the type, so each article type keeps its own last-refresh time.
		articleList
				.setLastUpdateTime(lastUpdateTime != 0 ? lastUpdateTime : (Utils
						.getServerTime(application)));
	}

	private void initView() {
		articleList = (RefreshListView) findViewById(R.id.id_articlelist);
		articleList.setonRefreshListener(this);
		articleList.setPullLoadEnable(true);
		articleList.setPullRefreshEnable(true);
		articleList.setOnItemClickListener(this);

		back = (ImageView) findViewById(R.id.id_titlebar_back);
		title = (TextView) findViewById(R.id.id_titlebar_title);
		back.setOnClickListener(this);
	}

	@Override
	public void onResult(HttpResult result) {
		// The indicator closes whatever the answer, also when the request fails.
		if (result.what == WHAT_TYPE_REFRESH) {
			articleList.onRefreshComplete();
		} else {
			articleList.onLoadMoreComplete();
		}
		if (result.code != HttpResult.TASK_RESULT_OK) {
			return;
		}
		// The same JSON body is parsed as the article list and, the first time only, as the type
		// table.
		ArticleListBean list = ArticleListBean.fromJson((String) result.obj);
		if (articleTypes == null) {
			articleTypes = ArticleTypesBean.fromJson((String) result.obj);
		}
		switch (result.what) {
		case WHAT_TYPE_REFRESH:
			// A refresh replaces the adapter's rows rather than adding to them, and a list that
			// failed to parse is passed on as null.
			adapter.setArticleList(list != null ? list.getArticleList() : null);
			adapter.setArticleTypes(articleTypes);
			adapter.setType(type);
			int updateTime = Utils.getServerTime(application);
			articleList.setLastUpdateTime(updateTime);
			// Stored under the same per-type key that onCreate reads.
			application.save("gamerenion_type" + type, updateTime);
			break;
		case WHAT_TYPE_LOADMORE:
			if (list != null) {
				adapter.AddArticle(list.getArticleList());
			}
			break;
		default:
			break;
		}
		adapter.notifyDataSetChanged();
		if (list != null) {
			// Example: an answer with now 1 and max 3 lets onLoadMore fetch page 2 and then page
			// 3, after which it only shows the last-page toast.
			page = list.getNow();
			pageMax = list.getMax();
		}
	}

	@Override
	public void onRefresh() {
		// 刷新文章列表
		HttpParams params = new HttpParams();
		params.put("page", String.valueOf(0));
		params.put("type", String.valueOf(type));
		params.put("project", String.valueOf(project));
		params.put("platform", String.valueOf(2));
		params.put("t", String.valueOf(Utils.getServerTime(this)));

		// The sign is computed from the params as they stand at this call, so every field has to
		// be put before it.
		String url = params.getSignUrl(Urls.GET_ARTICLELIST, "sign",
				Utils.getSign(params, Constants.SIGN_KEY));
		HttpRequest request = new HttpRequest(url, this);
		request.execute(WHAT_TYPE_REFRESH);
	}

	@Override
	public void onLoadMore() {
		// The else branch must close the load-more indicator itself, because no request and so no
		// onResult follows.
		if (page < pageMax) {
			HttpParams params = new HttpParams();
			params.put("page", String.valueOf(page + 1));
			params.put("type", String.valueOf(type));
			params.put("project", String.valueOf(project));
			params.put("t", String.valueOf(Utils.getServerTime(this)));

			String url = params.getSignUrl(Urls.GET_ARTICLELIST, "sign",
					Utils.getSign(params, Constants.SIGN_KEY));
			HttpRequest request = new HttpRequest(url, this);
			request.execute(WHAT_TYPE_LOADMORE);
		} else {
			articleList.onLoadMoreComplete();
			Toast.makeText(this, R.string.lastpage, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_titlebar_back:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position,
			long id) {
		ArticleBean article = (ArticleBean) articleList
				.getItemAtPosition(position);
		// getItemAtPosition can give null for a tapped position; such taps open nothing.
		if (article == null) {
			return;
		}
		HttpParams params = new HttpParams();
		params.put("id", String.valueOf(article.getTid()));
		params.put("type", "html");
		params.put("t", String.valueOf(Utils.getServerTime(this)));
		Intent intent = new Intent(this, WebActivity.class);
		intent.putExtra("url", params.getSignUrl(Urls.GET_ARTICLE_CONTENT,
				"sign", Utils.getSign(params, Constants.SIGN_KEY)));
		intent.putExtra("title", "文章正文");
		intent.putExtra("showShare", true);
		// The tapped article reaches the next screen through the application object, while only
		// the URL, title, flags and project travel as extras.
		application.article = article;
		intent.putExtra("showComment", true);
		intent.putExtra("project", project);
		// 阅读点击
		MobclickAgent.onEvent(this, Constants.EVENTID_READARTICLE);
		startActivity(intent);
	}
}
