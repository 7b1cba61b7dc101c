/*
 * Shows the zone screen for one game passed in the "data" extra: a title, a banner image, a grid
 * of tiles and an optional ad. Whether the game id equals GAMEID_FKNSG or GAMEID_FKNSG2 decides
 * the tile drawables, article types, forum links and the MobclickAgent event ids used on each
 * click; isSg is tested first. Tiles open WebActivity, ArticleListActivity or TopicActivity, and
 * the battle array tile first fetches an article, stores it on the application and then opens a
 * signed web page. The ad is fetched with a signed request whose answer arrives in onResult and
 * fills the ad field the ad click reads.
 */
package com.mivino.zyx;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivino.zyx.bean.ArticleBean;
import com.mivino.zyx.bean.GameRenionAdBean;
import com.mivino.zyx.bean.GameRenionBean;
import com.mivino.zyx.net.HttpParams;
import com.mivino.zyx.net.HttpRequest;
import com.mivino.zyx.net.HttpResult;
import com.mivino.zyx.net.OnHttpRequestListener;
import com.mivino.zyx.utils.AsyncImageLoader;
import com.mivino.zyx.utils.Constants;
import com.mivino.zyx.utils.Urls;
import com.mivino.zyx.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class GameRegionActivity extends BaseActivity implements View.OnClickListener,
		OnHttpRequestListener {

	/**
	 * Holds the article fetched by the battle array tile; it is set just before WebActivity
	 * starts.
	 */
	private ZyxApplication application;
	private ImageView back;
	private TextView title;
	private ImageView board;
	private ImageView news;
	private ImageView activities;
	private ImageView bbs;
	private ImageView strategy;
	private ImageView battlearray;
	private ImageView giftbag;
	private ImageView topic;
	private ImageView wordsThreeKingdoms;
	private ImageView amuse;

	private ImageView adView;
	/**
	 * Null until the ad response is parsed, and stays null if parsing fails; the ad click checks
	 * it before opening a page.
	 */
	private GameRenionAdBean ad;

	private GameRenionBean dataOfGame;

	private AsyncImageLoader imageLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		application = (ZyxApplication) getApplication();
		setContentView(R.layout.activity_gameregion);
		// Can be null when the extra is absent. initView, isSg, isSg2 and the ad request check for
		// that.
		dataOfGame = (GameRenionBean) getIntent().getSerializableExtra("data");
		// Created before initView, which uses it to load the banner image.
		imageLoader = AsyncImageLoader.getLoader(this);
		initView();
		// Must run after initView, which sets the tile ImageView fields it draws into; for any
		// other game id the layout's own images stay.
		loadSudokuImage();
		if (dataOfGame != null) {
			loadAd();
		}
	}

	private void initView() {
		back = (ImageView) findViewById(R.id.id_titlebar_back);
		title = (TextView) findViewById(R.id.id_titlebar_title);

		board = (ImageView) findViewById(R.id.id_activity_gameregion_board);
		news = (ImageView) findViewById(R.id.id_activity_gameregion_news);
		activities = (ImageView) findViewById(R.id.id_activity_gameregion_activities);
		bbs = (ImageView) findViewById(R.id.id_activity_gameregion_bbs);
		strategy = (ImageView) findViewById(R.id.id_activity_gameregion_strategy);
		battlearray = (ImageView) findViewById(R.id.id_activity_gameregion_battlearray);
		giftbag = (ImageView) findViewById(R.id.id_activity_gameregion_giftbag);
		topic = (ImageView) findViewById(R.id.id_activity_gameregion_topic);
		wordsThreeKingdoms = (ImageView) findViewById(R.id.id_activity_gameregion_wordsThreeKingdoms);
		amuse = (ImageView) findViewById(R.id.id_activity_gameregion_amuse);
		adView = (ImageView) findViewById(R.id.id_activity_gameregion_ad);

		back.setOnClickListener(this);
		board.setOnClickListener(this);
		news.setOnClickListener(this);
		activities.setOnClickListener(this);
		bbs.setOnClickListener(this);
		strategy.setOnClickListener(this);
		battlearray.setOnClickListener(this);
		giftbag.setOnClickListener(this);
		topic.setOnClickListener(this);
		wordsThreeKingdoms.setOnClickListener(this);
		amuse.setOnClickListener(this);
		adView.setOnClickListener(this);

		if (dataOfGame != null) {
			imageLoader.loadImage(board, dataOfGame.getSubpage_Img());
			// The title built here is passed again as the web page title when the banner or ad is
			// clicked.
			title.setText(dataOfGame.getTitle() + "的专区");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_activity_gameregion_board:
			// Opens the game's subpage; this and the other tiles that read dataOfGame directly
			// expect the "data" extra to have been given.
			String url = dataOfGame.getSubpage_Url();
			openWeb(url, title.getText());
			if (isSg()) {
				MobclickAgent.onEvent(this, Constants.EVENTID_GAMETITLE);
			} else if (isSg2()) {
				MobclickAgent.onEvent(this, Constants.EVENTID_GAMETITLE_SG2);
			}
			break;
		case R.id.id_activity_gameregion_news:
			if (isSg()) {
				openArticleList(Constants.SG1_TYPE_GAMEREGION_NEWS, getString(R.string.news));
				MobclickAgent.onEvent(this, Constants.EVENTID_NEWSBULLETIN);
			} else if (isSg2()) {
				openArticleList(Constants.SG2_TYPE_GAMEREGION_NEWS, getString(R.string.news));
				MobclickAgent.onEvent(this, Constants.EVENTID_NEWSBULLETIN_SG2);
			}
			break;
		case R.id.id_activity_gameregion_activities:
			if (isSg()) {
				openArticleList(Constants.SG1_TYPE_GAMEREGION_ACTIVITIES, getString(R.string.activities));
				MobclickAgent.onEvent(this, Constants.EVENTID_HOTACTIVITY);
			} else if (isSg2()) {
				openArticleList(Constants.SG2_TYPE_GAMEREGION_ACTIVITIES, getString(R.string.activities));
				MobclickAgent.onEvent(this, Constants.EVENTID_HOTACTIVITY_SG2);
			}

			break;
		case R.id.id_activity_gameregion_bbs:
			if (isSg()) {
				// Each game has its own fixed forum address; for any other game id this tile does
				// nothing.
				openWeb("http://bbs.gameportal.example/bbs/forum.php?mod=forumdisplay&fid=73&device=android",
						getString(R.string.bbs));
				MobclickAgent.onEvent(this, Constants.EVENTID_HUDONGBBS);
			} else if (isSg2()) {
				openWeb("http://bbs.gameportal.example/bbs/forum.php?mod=forumdisplay&fid=93&device=android",
						getString(R.string.bbs));
				MobclickAgent.onEvent(this, Constants.EVENTID_HUDONGBBS_SG2);
			}
			break;
		case R.id.id_activity_gameregion_strategy:
			if (isSg()) {
				openArticleList(Constants.SG1_TYPE_GAMEREGION_STRATEGY, getString(R.string.strategy));
				MobclickAgent.onEvent(this, Constants.EVENTID_GAMEGL);
			} else if (isSg2()) {
				openArticleList(Constants.SG2_TYPE_GAMEREGION_STRATEGY, getString(R.string.strategy));
				MobclickAgent.onEvent(this, Constants.EVENTID_GAMEGL_SG2);
			}
			break;
		case R.id.id_activity_gameregion_battlearray:
			// Two signed requests: this one, signed over t and project, fetches the recommended
			// article, and the answer builds the url for the page shown next.
			HttpParams params = new HttpParams();
			params.put("t", String.valueOf(Utils.getServerTime(this)));
			params.put("project", String.valueOf(dataOfGame.getId()));
			String recbatUrl = params.getSignUrl(Urls.RECBATITEMSREAD, "sign",
					Utils.getSign(params, Constants.SIGN_KEY));
			HttpRequest recbatRequest = new HttpRequest(recbatUrl,
					new OnHttpRequestListener() {
						@Override
						public void onResult(HttpResult result) {
							try {
								JSONObject json = new JSONObject(
										(String) result.obj);
								// The article is read from the "recbat" object of the response.
								ArticleBean art = ArticleBean
										.fromJson(json.getJSONObject("recbat"));
								// A fresh parameter set is signed for the battle array page url,
								// separate from the first request.
								HttpParams params = new HttpParams();
								params.put("project",
										String.valueOf(dataOfGame.getId()));
								params.put("t", String.valueOf(Utils
										.getServerTime(GameRegionActivity.this)));
								Intent intent = new Intent(
										GameRegionActivity.this,
										WebActivity.class);
								intent.putExtra("url", params.getSignUrl(
										Urls.GET_BATTLEARRAY, "sign",
										Utils.getSign(params, Constants.SIGN_KEY)));
								intent.putExtra("title",
										getString(R.string.battlearray));
								intent.putExtra("showShare", false);
								// Stored on the application before startActivity, together with
								// showComment true and the project id, while sharing is turned
								// off.
								application.article = art;
								intent.putExtra("showComment", true);
								intent.putExtra("project", dataOfGame.getId());
								startActivity(intent);
								if (isSg()) {
									MobclickAgent.onEvent(
											GameRegionActivity.this,
											Constants.EVENTID_RECOMMEND);
								} else if (isSg2()) {
									MobclickAgent.onEvent(
											GameRegionActivity.this,
											Constants.EVENTID_RECOMMEND_SG2);
								}
							} catch (JSONException e) {
								// A body that is not JSON or has no "recbat" object ends here, so
								// no page opens and no event is logged.
								e.printStackTrace();
							}
						}
					});
			// Its answer goes to the anonymous listener above, not to this activity's onResult.
			recbatRequest.execute();
			break;
		case R.id.id_activity_gameregion_giftbag:
			if (isSg()) {
				// As with the forum, each game gets a fixed gift page address and other ids open
				// nothing.
				openWeb("http://bbs.gameportal.example/bbs/plugin.php?id=ssw_gift:gift&platform=%E5%AE%89%E5%8D%93&game=%E6%94%BE%E5%BC%80%E9%82%A3%E4%B8%89%E5%9B%BD&device=android",
						getString(R.string.giftbag));
				MobclickAgent.onEvent(this, Constants.EVENTID_LIBAO);
			} else if (isSg2()) {
				openWeb("http://bbs.gameportal.example/bbs/plugin.php?id=ssw_gift:gift&platform=%E5%AE%89%E5%8D%93&game=%E6%94%BE%E5%BC%80%E9%82%A3%E4%B8%89%E5%9B%BD2&device=android",
						getString(R.string.giftbag));
				MobclickAgent.onEvent(this, Constants.EVENTID_LIBAO_SG2);
			}
			break;
		case R.id.id_activity_gameregion_topic:
			Intent intent = new Intent(this, TopicActivity.class);
			// The topic screen gets the game id as "project" and a fixed title.
			intent.putExtra("project", dataOfGame.getId());
			intent.putExtra("title", getString(R.string.topic));
			startActivity(intent);
			if (isSg()) {
				MobclickAgent.onEvent(this, Constants.EVENTID_HUATIBIANLUN);
			} else if (isSg2()) {
				MobclickAgent.onEvent(this, Constants.EVENTID_HUATIBIANLUN_SG2);
			}
			break;
		case R.id.id_activity_gameregion_wordsThreeKingdoms:
			if (isSg()) {
				openArticleList(Constants.SG1_TYPE_GAMEREGION_WORDSTHREEKINGDOMS, getString(R.string.wordsThreeKingdoms));
				MobclickAgent.onEvent(this, Constants.EVENTID_TALKINGSANGUO);
			} else if (isSg2()) {
				openArticleList(Constants.SG2_TYPE_GAMEREGION_WORDSTHREEKINGDOMS, getString(R.string.wordsThreeKingdoms));
				MobclickAgent.onEvent(this, Constants.EVENTID_TALKINGSANGUO_SG2);
			}
			break;
		case R.id.id_activity_gameregion_amuse:
			if (isSg()) {
				openArticleList(Constants.SG1_TYPE_GAMEREGION_AMUSE, getString(R.string.amuse));
				MobclickAgent.onEvent(this, Constants.EVENTID_PEOPLEFUN);
			} else if (isSg2()) {
				openArticleList(Constants.SG2_TYPE_GAMEREGION_AMUSE, getString(R.string.amuse));
				MobclickAgent.onEvent(this, Constants.EVENTID_PEOPLEFUN_SG2);
			}
			break;
		case R.id.id_activity_gameregion_ad:
			// The click event is logged even when no ad was loaded and no page opens.
			if (ad != null) {
				openWeb(ad.getUrl(), title.getText());
			}
			if (isSg()) {
				MobclickAgent.onEvent(this, Constants.EVENTID_BOTTOMBANNER);
			} else if (isSg2()) {
				MobclickAgent.onEvent(this, Constants.EVENTID_BOTTOMBANNER_SG2);
			}
			break;
		case R.id.id_titlebar_back:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Every web tile goes through here; WebActivity gets only a url and a title.
	 */
	private void openWeb(String url, CharSequence title) {
		Intent intent = new Intent(this, WebActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("title", title);
		startActivity(intent);
	}

	/**
	 * Lists start at page 0; type chooses the game-specific list and project the game id.
	 */
	private void openArticleList(int type, CharSequence title) {
		Intent intent = new Intent(this, ArticleListActivity.class);
		intent.putExtra("type", type);
		intent.putExtra("page", 0);
		intent.putExtra("project", dataOfGame.getId());
		intent.putExtra("title", title);
		startActivity(intent);
	}

	private void loadAd() {
		HttpParams params = new HttpParams();
		// The game id is sent as "siteId" and signed with t; the answer is handled by onResult.
		params.put("siteId", String.valueOf(dataOfGame.getId()));
		params.put("t", String.valueOf(Utils.getServerTime(this)));
		String url = params.getSignUrl(Urls.GET_AD, "sign",
				Utils.getSign(params, Constants.SIGN_KEY));
		HttpRequest request = new HttpRequest(url, this);
		// No request id is given, since the ad request is the only one answered through this
		// activity's onResult.
		request.execute();
	}

	@Override
	public void onResult(HttpResult result) {
		// TASK_RESULT_OK is treated as success. The ad view is made visible only when the bean has
		// an image; otherwise it keeps the visibility set by the layout.
		if (result.code == HttpResult.TASK_RESULT_OK) {
			// Assigned even when the bean has no image, so the ad click can open its url while the
			// banner stays as the layout set it.
			ad = GameRenionAdBean.fromJson((String) result.obj);
			if (ad != null && ad.getImg() != null) {
				adView.setVisibility(View.VISIBLE);
				imageLoader.loadImage(adView, ad.getImg());
			}
		}
	}

	private void loadSudokuImage() {
		if (isSg()) {
			// Each game has a full set of selector drawables, one per tile.
			news.setImageResource(R.drawable.selector_sg_gamerenion_news);
			activities
					.setImageResource(R.drawable.selector_sg_gamerenion_activities);
			bbs.setImageResource(R.drawable.selector_sg_gamerenion_bbs);
			strategy.setImageResource(R.drawable.selector_sg_gamerenion_strategy);
			battlearray
					.setImageResource(R.drawable.selector_sg_gamerenion_battlearray);
			giftbag.setImageResource(R.drawable.selector_sg_gamerenion_giftbag);
			topic.setImageResource(R.drawable.selector_sg_gamerenion_topic);
			wordsThreeKingdoms
					.setImageResource(R.drawable.selector_sg_gamerenion_wordsthreekingdoms);
			amuse.setImageResource(R.drawable.selector_sg_gamerenion_amuse);
		} else if (isSg2()) {
			news.setImageResource(R.drawable.selector_sg2_gamerenion_news);
			activities
					.setImageResource(R.drawable.selector_sg2_gamerenion_activities);
			bbs.setImageResource(R.drawable.selector_sg2_gamerenion_bbs);
			strategy.setImageResource(R.drawable.selector_sg2_gamerenion_strategy);
			battlearray
					.setImageResource(R.drawable.selector_sg2_gamerenion_battlearray);
			giftbag.setImageResource(R.drawable.selector_sg2_gamerenion_giftbag);
			topic.setImageResource(R.drawable.selector_sg2_gamerenion_topic);
			wordsThreeKingdoms
					.setImageResource(R.drawable.selector_sg2_gamerenion_wordsthreekingdoms);
			amuse.setImageResource(R.drawable.selector_sg2_gamerenion_amuse);
		}
	}

	private boolean isSg() {
		// False when no game was passed, so with no "data" extra every game-specific branch is
		// skipped.
		return dataOfGame != null && dataOfGame.getId() == Constants.GAMEID_FKNSG;
	}

	private boolean isSg2() {
		return dataOfGame != null && dataOfGame.getId() == Constants.GAMEID_FKNSG2;
	}
}
