/*
 * Shows the favorites held by the application and opens a tapped favorite as an article in the web
 * screen. The list reloads from the application in onResume, so favorites changed on other screens
 * appear on return. A tap builds a signed article URL from the favorite's tid and passes share
 * extras along with it. This screen sends no requests of its own, so onResult does nothing.
 */
package com.mivino.zyx;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivino.zyx.adapter.MyCollectAdapter;
import com.mivino.zyx.bean.FavoriteBean;
import com.mivino.zyx.net.HttpParams;
import com.mivino.zyx.net.HttpResult;
import com.mivino.zyx.utils.Constants;
import com.mivino.zyx.utils.Urls;
import com.mivino.zyx.utils.Utils;
import com.mivino.zyx.view.RefreshListView;

public class MyCollectActivity extends BaseActivity implements
		View.OnClickListener,AdapterView.OnItemClickListener {
	private RefreshListView collectList;
	private MyCollectAdapter adapter;
	private TextView title;
	private ImageView back;
	private ZyxApplication application;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mycollect);
		initView();
		String title = getIntent().getStringExtra("title");
		if (title != null) {
			this.title.setText(title);
		}
		// Assigned before onResume runs, which reads favorites through it.
		application = (ZyxApplication) getApplication();
		adapter = new MyCollectAdapter(this);
		collectList.setAdapter(adapter);
	}

	private void initView() {
		back = (ImageView) findViewById(R.id.id_titlebar_back);
		title = (TextView) findViewById(R.id.id_titlebar_title);
		back.setOnClickListener(this);
		collectList = (RefreshListView) findViewById(R.id.id_collectlist);
		collectList.setPullLoadEnable(false);
		// Both pull gestures are off, so the list changes only in onResume.
		collectList.setPullRefreshEnable(false);
		collectList.setOnItemClickListener(this);
	}

	@Override
	public void onResult(HttpResult result) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_titlebar_back:
			finish();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Read through the list rather than the adapter, and the tap is ignored when no favorite
		// comes back.
		FavoriteBean favorite = (FavoriteBean) collectList
				.getItemAtPosition(position);
		if (favorite != null) {
			HttpParams params = new HttpParams();
			params.put("id", String.valueOf(favorite.getTid()));
			params.put("type", "html");
			// The signature covers id, type and t, and is added to the URL as "sign".
			params.put("t", String.valueOf(Utils.getServerTime(this)));

			Intent intent = new Intent(this, WebActivity.class);
			intent.putExtra(
					"url",
					params.getSignUrl(Urls.GET_ARTICLE_CONTENT, "sign",
							Utils.getSign(params,
									Constants.SIGN_KEY)));
			intent.putExtra("title", "文章正文");
			// The raw tid goes along separately, apart from the URL.
			intent.putExtra("tid", favorite.getTid());
			intent.putExtra("showShare", true);
			intent.putExtra("shareImage", favorite.getImg());
			intent.putExtra("shareText", favorite.getTitle());
			startActivity(intent);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onResume also runs after onCreate, so the first load happens here too.
		adapter.setFavorite(application.getFavorite());
		adapter.notifyDataSetChanged();
	}
}
