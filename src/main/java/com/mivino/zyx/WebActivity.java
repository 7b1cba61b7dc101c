/*
 * Shows a web page in a WebView under a title bar, with a bottom bar for comments and likes, and
 * lets a logged-in user favorite, share, comment on or like the article behind the page. onCreate
 * reads the URL, title and flags from the launching Intent and picks the article: the
 * application's article, or one built from extras when a "tid" extra is present. initView then
 * wires the views and WebView callbacks before the page loads. Taps in onClick start signed HTTP
 * requests whose replies return to onResult, keyed by the code passed to execute. File choosers
 * and the comment screen report back through onActivityResult.
 */
package com.mivino.zyx;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mivino.zyx.bean.ArticleBean;
import com.mivino.zyx.bean.LoginBean;
import com.mivino.zyx.bean.SimpleBean;
import com.mivino.zyx.bean.StateBean;
import com.mivino.zyx.listener.ShareListener;
import com.mivino.zyx.net.HttpParams;
import com.mivino.zyx.net.HttpRequest;
import com.mivino.zyx.net.HttpResult;
import com.mivino.zyx.utils.Constants;
import com.mivino.zyx.utils.DownPicUtil;
import com.mivino.zyx.utils.Urls;
import com.mivino.zyx.utils.Utils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

public class WebActivity extends BaseActivity implements View.OnClickListener {
	private ImageView		back;
	private TextView		title;
	private WebView			webView;
	private LinearLayout	comment;
	private ImageView		share;
	private ImageView		collect;
	private LinearLayout	commentLeft;
	private LinearLayout	commentRight;
	private boolean			isFavorite;
	private ZyxApplication	application;
	private ShareAction		mShareAction;
	private boolean			showShare;
	private boolean			showComment;
	/**
	 * Both counters stay -1 when no article is known, so initView then shows "评论(-1)" and "赞(-1)"
	 * if showComment is set.
	 */
	private int				comments		= -1;
	private int				supports		= -1;
	private TextView		commentLeft_Text;
	private TextView		commentRight_Text;
	private static final int REQUEST_ADDCOLLECT = 1;
	/**
	 * Server feature switches taken from the application; when null, the switch checks in onCreate
	 * and onClick are skipped and the comment buttons act directly.
	 */
	private StateBean		state;
	private static final int REQUEST_CANCELCOLLECT = 2;
	private static final int REQUEST_PRAISE = 3;
	private static final int CHECKUSERREALNAME = 4;
	private ArticleBean		article;
	private String			url;
	/**
	 * Caches the real-name check for this screen; gotoRealName resets it so the next tap asks the
	 * server again.
	 */
	private boolean			hasCheckedRealName = false;
	/**
	 * 1 means verified; only read once hasCheckedRealName is true.
	 */
	private int				isRealName;
	private Animation		animation;
	private TextView		addOne;
	/**
	 * Which bottom button started a real-name check (1 comment, 2 like), so onResult can resume
	 * that action after the reply.
	 */
	private int				btnSide;
	private int				tid;
	/**
	 * Forwarded to CommentActivity; -1 when the extra is absent.
	 */
	private int				project;
	private static final int REQUEST_CODE_PICK_IMAGE = 0;
	/** 回调WebView的文件选择器内容 */
	private ValueCallback<Uri>		mUploadMsg;
	/** 回调WebView的文件选择器内容 */
	private ValueCallback<Uri[]>	mValueCallback;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		Intent intent = getIntent();
		url = intent.getStringExtra("url");
		String titleText = intent.getStringExtra("title");
		application = (ZyxApplication) getApplication();
		showShare = intent.getBooleanExtra("showShare", false);
		showComment = intent.getBooleanExtra("showComment", false);
		// The "tid" extra below overrides this shared article.
		article = application.article;
		if (intent.hasExtra("tid")) {
			// 从收藏打开：文章由 tid、分享图片和标题给出
			article = new ArticleBean();
			article.setTid(intent.getIntExtra("tid", -1));
			article.setImg(intent.getStringExtra("shareImage"));
			article.setTitle(intent.getStringExtra("shareText"));
		}
		// Without an article, tid stays 0 and both counters stay -1.
		if (article != null) {
			comments = article.getComments();
			supports = article.getSupports();
			tid = article.getTid();
		}
		project = intent.getIntExtra("project", -1);
		initView();
		// These hide rules run after initView, so they can hide bars that initView has just made
		// visible.
		state = application.getState();
		if (state != null) {
			if (state.getComment_State() == 0) {
				comment.setVisibility(View.GONE);
			}
			if (state.getArticle_share_State() == 0) {
				share.setVisibility(View.GONE);
			}
		}
		if (article != null) {
			if (article.getNo_comment() != 0) {
				comment.setVisibility(View.GONE);
			}
		}
		if (titleText != null) {
			title.setText(titleText);
		}
		// Favorite state is looked up in the application's cache by tid.
		isFavorite = application.isFavorite(tid);
		collect.setSelected(isFavorite);
		webView.loadUrl(url);
	}

	@SuppressLint ( {
		"SetJavaScriptEnabled", "NewApi"
	})
	private void initView() {
		back = (ImageView) findViewById(R.id.id_titlebar_back);
		title = (TextView) findViewById(R.id.id_titlebar_title);
		webView = (WebView) findViewById(R.id.id_activity_web_web);
		share = (ImageView) findViewById(R.id.id_titlebar_share);
		collect = (ImageView) findViewById(R.id.id_titlebar_collect);
		comment = (LinearLayout) findViewById(R.id.id_activity_web_comment);
		commentLeft = (LinearLayout) findViewById(R.id.id_activity_web_commentleft);
		commentRight = (LinearLayout) findViewById(R.id.id_activity_web_commentright);
		commentLeft_Text = (TextView) findViewById(R.id.id_activity_web_commentleft_text);
		commentRight_Text = (TextView) findViewById(R.id.id_activity_web_commentright_text);
		back.setOnClickListener(this);
		share.setOnClickListener(this);
		collect.setOnClickListener(this);
		commentLeft.setOnClickListener(this);
		commentRight.setOnClickListener(this);
		// Share and collect are shown together, only when showShare is set; otherwise they keep
		// the layout's visibility.
		if (showShare) {
			share.setVisibility(View.VISIBLE);
			collect.setVisibility(View.VISIBLE);
		}
		if (showComment) {
			comment.setVisibility(View.VISIBLE);
			// For example, 12 comments gives "评论(12)".
			commentLeft_Text.setText(String.format("评论(%d)", comments));
			commentRight_Text.setText(String.format("赞(%d)", supports));
		}
		animation = AnimationUtils.loadAnimation(this, R.anim.add_score_anim);
		addOne = (TextView) findViewById(R.id.addOne_tv);
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		// Together with clearCache(true) below, each load is fetched from the network.
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		settings.setLoadWithOverviewMode(true);
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		settings.setPluginState(WebSettings.PluginState.ON);
		settings.setUseWideViewPort(true);
		settings.setAllowFileAccess(true);
		settings.setSupportZoom(true);
		settings.setDatabaseEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setSaveFormData(false);
		settings.setAppCacheEnabled(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
		}
		/**
		 * 设置背景色
		 */
		webView.setBackgroundColor(Color.TRANSPARENT);
		webView.clearCache(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView webView, String url) {
				// Pages with http, https or ftp URLs stay in this WebView; any other scheme is
				// offered to the system through ACTION_VIEW.
				boolean ret = false;
				if (url.startsWith("http") || url.startsWith("https")
						|| url.startsWith("ftp")) {
					// 加载的url是http/https/ftp,则继续加载
					webView.loadUrl(url);
				} else {
					// 加载的url为其他协议,则由系统处理; with no app for it the page stays
					try {
						startActivity(new Intent(Intent.ACTION_VIEW,
								Uri.parse(url)));
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
					ret = super.shouldOverrideUrlLoading(webView, url);
				}
				return ret;
			}

			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				// Any certificate error cancels the load, so the page is not shown.
				handler.cancel();
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onShowFileChooser(WebView view,
					ValueCallback<Uri[]> valueCallback,
					FileChooserParams fileChooserParams) {
				// The callback is kept until onActivityResult answers and clears it; returning
				// true tells the WebView this app shows the chooser.
				mValueCallback = valueCallback;
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				intent.setType("image/*");
				startActivityForResult(
						Intent.createChooser(intent, "请选择要上传的图片"),
						REQUEST_CODE_PICK_IMAGE);
				return true;
			}

			// Not overrides; older WebView builds look these methods up by signature. acceptType
			// is ignored and the chooser always asks for images.
			public void openFileChooser(ValueCallback<Uri> uploadMsg,
					String acceptType) {
				mUploadMsg = uploadMsg;
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				intent.setType("image/*");
				startActivityForResult(
						Intent.createChooser(intent, "请选择要上传的图片"),
						REQUEST_CODE_PICK_IMAGE);
			}

			public void openFileChooser(ValueCallback<Uri> uploadMsg) {
				openFileChooser(uploadMsg, "");
			}

			public void openFileChooser(ValueCallback<Uri> uploadMsg,
					String acceptType, String capture) {
				openFileChooser(uploadMsg, acceptType);
			}

			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					JsResult result) {
				// Answered at once, so the page's script goes on.
				result.confirm();
				return true;
			}
		});
		// Downloads are handed to the system viewer for the URL instead of being saved here.
		webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		});
		webView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Only a hit on an image or an image link opens the save dialog and consumes the
				// long press; any other hit returns false so default handling goes on.
				final WebView.HitTestResult hitTestResult = webView
						.getHitTestResult();
				// 如果是图片类型或者是带有图片链接的类型
				if (hitTestResult.getType() == WebView.HitTestResult.IMAGE_TYPE
						|| hitTestResult.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
					// 弹出保存图片的对话框
					AlertDialog.Builder builder = new AlertDialog.Builder(
							getContext());
					builder.setTitle("提示");
					builder.setMessage("保存图片到本地");
					builder.setPositiveButton("确认",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// For image hits, getExtra holds the image URL to download.
									String url = hitTestResult.getExtra();
									DownPicUtil.downPic(getContext(), url,
											new DownPicUtil.DownFinishListener() {

												@Override
												public void getDownPath(String path) {
													Toast.makeText(
															getContext(),
															"下载完成",
															Toast.LENGTH_LONG)
															.show();
													// The saved file's path is passed on to the handler
													// under WHAT_DOWNLOADIMG after the toast.
													Message msg = Message
															.obtain();
													msg.what = WHAT_DOWNLOADIMG;
													msg.obj = path;
													handler.sendMessage(msg);
												}
											});
								}
							});
					builder.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {

								}
							});
					AlertDialog dialog = builder.create();
					dialog.show();
					return true;
				}
				return false;
			}
		});
	}

	/**
	 * Returns the activity for anonymous classes, where "this" is the inner object.
	 */
	private Context getContext() {
		return this;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		webView.onResume();
		// pauseTimers affects every WebView in the process, so each pause here is paired with this
		// resume.
		webView.resumeTimers();
	}

	@Override
	protected void onPause() {
		super.onPause();
		webView.onPause();
		webView.pauseTimers();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		webView.destroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_titlebar_back:
			finish();
			break;
		case R.id.id_titlebar_share:
			share();
			MobclickAgent.onEvent(this, Constants.EVENTID_SHAREARTICLE);
			break;
		case R.id.id_titlebar_collect:
			// Favoriting needs a login; an existing favorite asks for confirmation before
			// collect() sends the cancel.
			if (!application.isLogin()) {
				Toast.makeText(this, "请用户登录／注册后再操作", Toast.LENGTH_SHORT).show();
			} else {
				if (isFavorite) {
					showCollectDialog();
					MobclickAgent.onEvent(this, Constants.EVENTID_CANCELCOLLECT);
				} else {
					collect();
					MobclickAgent.onEvent(this, Constants.EVENTID_COLLECTARTICLE);
				}
			}
			break;
		case R.id.id_activity_web_commentleft:
			// The real-name gate applies only when the server requires it (realname_state 1) and a
			// user is logged in. The first tap asks the server and onResult resumes the action;
			// later taps use the cached answer.
			if (state != null) {
				if (state.getRealname_state() == 1 && application.getLoginInfo() != null) {
					btnSide = 1;
					if (hasCheckedRealName) {
						if (isRealName == 1) {
							clickCommentLeft();
						} else {
							gotoRealName();
						}
					} else {
						checkUserRealname();
					}
				} else {
					clickCommentLeft();
				}
			} else {
				clickCommentLeft();
			}
			break;
		case R.id.id_activity_web_commentright:
			// Same gate as the comment button, but btnSide 2 makes onResult resume a like.
			if (state != null) {
				if (state.getRealname_state() == 1 && application.getLoginInfo() != null) {
					btnSide = 2;
					if (hasCheckedRealName) {
						if (isRealName == 1) {
							clickCommentRight();
						} else {
							gotoRealName();
						}
					} else {
						checkUserRealname();
					}
				} else {
					clickCommentRight();
				}
			} else {
				clickCommentRight();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Called only after onClick has seen login info. WeChat logins send userpid, others pid, plus
	 * server time; the signed parameters go into the URL and the reply arrives in onResult under
	 * CHECKUSERREALNAME.
	 */
	private void checkUserRealname() {
		HttpParams params = new HttpParams();
		LoginBean loginBean = application.getLoginInfo();
		params.put("pid",
				loginBean.isWxlogin() ? loginBean.getUserpid() : loginBean
						.getPid());
		params.put("t",
				String.valueOf(Utils.getServerTime(this)));
		String sign = Utils.getSign(params, "SIGN_KEY_PLACEHOLDER");
		String signUrl = params.getSignUrl(Urls.CHECKUSERREALNAME, "sign", sign);
		HttpRequest request = new HttpRequest(signUrl, this);
		request.execute(CHECKUSERREALNAME);
	}

	/**
	 * Likes only when the user is not under a timed ban; praise() checks the login.
	 */
	private void clickCommentRight() {
		// 判断是否被禁言
		if (!banned()) {
			praise();
		}
	}

	/**
	 * Request code 15 makes onActivityResult refresh the comment count when CommentActivity
	 * returns.
	 */
	private void clickCommentLeft() {
		// 判断是否被禁言
		if (!banned()) {
			Intent intent = new Intent(this, CommentActivity.class);
			intent.putExtra("tid", tid);
			intent.putExtra("project", project);
			startActivityForResult(intent, 15);
		}
	}

	/**
	 * 判断用户是否被禁言
	 */
	private boolean banned() {
		// Without login info no ban is assumed; the login checks happen later in the actions.
		LoginBean loginBean = application.getLoginInfo();
		if (loginBean == null) {
			return false;
		}
		int type = loginBean.getLimit_type();
		// 限时禁言
		if (type == 2) {
			int serverTime = Utils.getServerTime(this);
			if (serverTime > loginBean.getStart_time()
					&& serverTime < loginBean.getEnd_time()) {
				Calendar calendar = Calendar.getInstance();
				long end_time = loginBean.getEnd_time();
				// Seconds are multiplied by 1000 for Date, and MONTH is zero-based, hence month +
				// 1 in the message.
				calendar.setTime(new Date(end_time * 1000));
				int year = calendar.get(Calendar.YEAR);
				int month = calendar.get(Calendar.MONTH);
				int day = calendar.get(Calendar.DATE);
				int hour = calendar.get(Calendar.HOUR_OF_DAY);
				int minute = calendar.get(Calendar.MINUTE);
				Toast.makeText(WebActivity.this,
						String.format("因您发表了不当言论，已被禁言。%d年%02d月%02d日%02d:%02d恢复正常。", year,
								month + 1, day, hour, minute),
						Toast.LENGTH_LONG).show();
				return true;
			}
		}
		return false;
	}

	/**
	 * Sends a signed POST with action "praise" to the comment URL; onResult handles the reply
	 * under REQUEST_PRAISE.
	 */
	private void praise() {
		if (!application.isLogin()) {
			Toast.makeText(this, "请登录后再操作", Toast.LENGTH_SHORT).show();
		} else {
			HttpParams params = new HttpParams();
			params.put("action", "praise");
			params.put("tid", String.valueOf(tid));
			LoginBean loginInfo = application.getLoginInfo();
			params.put("pid", loginInfo.isWxlogin() ? loginInfo.getUserpid() : loginInfo.getPid());
			params.put("pname", loginInfo.getPname());
			params.put("t",
					String.valueOf(Utils.getServerTime(this)));
			String sign = Utils.getSign(params, "SIGN_KEY_PLACEHOLDER");
			String signParams = params.getSignParams("sign", sign);
			HttpRequest httpRequest = new HttpRequest(Urls.COMMENT,
					"POST", signParams, this);
			httpRequest.execute(REQUEST_PRAISE);
		}
	}

	/**
	 * Only the positive button acts: collect() still sees isFavorite as true and sends a cancel.
	 */
	private void showCollectDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("您要取消收藏吗？");
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						collect();
					}
				});
		builder.show();
	}

	/**
	 * The action and request code both follow isFavorite, so onResult knows which reply it got;
	 * isFavorite changes only after the server reports success.
	 */
	private void collect() {
		LoginBean loginInfo = application.getLoginInfo();
		HttpParams collectParams = new HttpParams();
		collectParams.put("action", isFavorite ? "cancel" : "add");
		collectParams.put("tid", String.valueOf(tid));
		collectParams.put("pid", loginInfo.isWxlogin() ? loginInfo.getUserpid() : loginInfo.getPid());
		collectParams.put("t",
				String.valueOf(Utils.getServerTime(this)));
		String sign = Utils.getSign(collectParams, "SIGN_KEY_PLACEHOLDER");
		String collectSignParams = collectParams.getSignParams("sign", sign);
		HttpRequest request = new HttpRequest(Urls.MODUSERFAV,
				"POST", collectSignParams, this);
		request.execute(isFavorite ? REQUEST_CANCELCOLLECT : REQUEST_ADDCOLLECT);
	}

	/**
	 * The share action is built once and reused on later taps, and it needs a non-null article.
	 * The thumbnail is added only if the article image is already saved in the app's image
	 * directory.
	 */
	private void share() {
		if (mShareAction == null) {
			UMWeb web = new UMWeb(url);
			String imgDir = Utils.getImgDir(this);
			String imgName = Utils.getImgNameFromUrl(article.getImg());
			if (Utils.fileIsExists(imgDir, imgName)) {
				Bitmap thumb = BitmapFactory.decodeFile(imgDir + "/"
						+ imgName);
				web.setThumb(new UMImage(this, thumb));
			}
			web.setTitle("我在最游戏上看到文章 " + article.getTitle());
			web.setDescription("我在最游戏上看到文章");
			mShareAction = new ShareAction(this);
			mShareAction.setDisplayList(SHARE_MEDIA.WEIXIN
					, SHARE_MEDIA.WEIXIN_CIRCLE
					, SHARE_MEDIA.WEIXIN_FAVORITE
					, SHARE_MEDIA.QQ
					, SHARE_MEDIA.QZONE
					);
			mShareAction.setCallback(new ShareListener(this));
			mShareAction.withMedia(web);
			// Tapping one of the five board targets shares to that platform; ShareListener gets
			// the outcome.
			mShareAction.setShareboardclickCallback(new ShareBoardlistener() {
				@Override
				public void onclick(SnsPlatform snsPlatform,
						SHARE_MEDIA share_media) {
					mShareAction.setPlatform(share_media).share();
				}
			});
		}
		mShareAction.open();
	}

	/**
	 * Offers verification in a new WebActivity that loads the signed real-name URL with pid and
	 * server time.
	 */
	private void gotoRealName() {
		AlertDialog.Builder normalDialog = new AlertDialog.Builder(WebActivity.this);
        normalDialog.setTitle("");
        normalDialog.setMessage("请先进行实名认证");
        normalDialog.setPositiveButton("立即实名认证",
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                	// Cleared so the user's next comment or like tap checks verification again
                	// instead of using the stale answer.
                	hasCheckedRealName = false;
            		Intent intent = new Intent(getApplicationContext(), WebActivity.class);
					HttpParams params = new HttpParams();
					params.put("t",
							String.valueOf(Utils
									.getServerTime(getApplicationContext())));
					LoginBean loginInfo = application.getLoginInfo();
					String userPid = loginInfo.isWxlogin() ? loginInfo.getUserpid() : loginInfo.getPid();
					params.put("pid", userPid);
					String sign = Utils.getSign(params, "SIGN_KEY_PLACEHOLDER");
					String realNameUrl = params.getSignUrl(Urls.REALNAME, "sign",
							sign);
					intent.putExtra("url", realNameUrl);
					intent.putExtra("title", "实名认证");
					startActivity(intent);
                }
            });
        normalDialog.show();
	}

	@Override
	public void onBackPressed() {
		// Steps back through the page history before leaving the screen.
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onResult(HttpResult result) {
		// Each case matches a request code passed to execute in this class.
		switch (result.what) {
		case CHECKUSERREALNAME:
			try {
				JSONObject json = new JSONObject((String) result.obj);
				// is_realname is read before errid, so a reply without it ends in the catch and
				// shows "操作失败" rather than errmsg.
				int isrealname = json.getInt("is_realname");
				int errid = json.getInt("errid");
				if (errid == 0) {
					hasCheckedRealName = true;
					isRealName = isrealname;
					if (isRealName == 1) {
						if (btnSide == 1) {
							clickCommentLeft();
						} else if (btnSide == 2) {
							clickCommentRight();
						}
					} else {
						gotoRealName();
					}
				} else {
					Toast.makeText(this, json.optString("errmsg", "操作失败"), Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				Toast.makeText(this, "操作失败", Toast.LENGTH_SHORT).show();
			}
			break;
		case REQUEST_ADDCOLLECT:
			SimpleBean simpleBean = SimpleBean.fromJson((String) result.obj);
			if (simpleBean != null && simpleBean.getErrid() == SimpleBean.OK) {
				Toast.makeText(this, "收藏成功", Toast.LENGTH_SHORT).show();
				collect.setSelected(true);
				isFavorite = true;
				// Reloading the application's favorites keeps isFavorite(tid) in line with the
				// server for other screens.
				application.loadFavorite();
			} else {
				Toast.makeText(this, simpleBean != null ? simpleBean.getErrmsg() : "收藏失败", Toast.LENGTH_SHORT).show();
				
			}
			break;
		case REQUEST_PRAISE:
			try {
				SimpleBean praiseBean = SimpleBean.fromJson((String) result.obj);
				// A null bean throws here and the catch shows "操作失败"; errids other than the three
				// handled produce no message.
				if (praiseBean.getErrid() == SimpleBean.OK) {
					comment.setVisibility(View.VISIBLE);
					supports++;
					// Written back to the article, which may be the application's shared article;
					// for example 5 likes become "赞(6)".
					article.setSupports(supports);
					commentRight_Text.setText(String.format("赞(%d)", supports));
					addOne.setVisibility(View.VISIBLE);
					addOne.startAnimation(animation);
					// The +1 label is hidden again 1000 ms after the animation starts.
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							addOne.setVisibility(View.GONE);
						}
					}, 1000);
				} else if (praiseBean.getErrid() == 90002) {
					Toast.makeText(this, praiseBean.getErrmsg(),
							Toast.LENGTH_SHORT).show();
				} else if (praiseBean.getErrid() == 70001) {
					JSONObject json = new JSONObject((String) result.obj);
					String endTime = json.optString("end_time");
					if (!Utils.isEmptyOrNull(endTime)) {
						Calendar calendar = Calendar.getInstance();
						// The ban end comes back as a string; Utils.time2Int turns it into seconds
						// before it is formatted like the message in banned().
						long end_time = Utils.time2Int(endTime);
						calendar.setTime(new Date(end_time * 1000));
						int year = calendar.get(Calendar.YEAR);
						int month = calendar.get(Calendar.MONTH);
						int day = calendar.get(Calendar.DATE);
						int hour = calendar.get(Calendar.HOUR_OF_DAY);
						int minute = calendar.get(Calendar.MINUTE);
						Toast.makeText(WebActivity.this, String.format(
										"因您发表了不当言论，已被禁言。%d年%02d月%02d日%02d:%02d恢复正常。",
										year, month + 1, day, hour, minute),
								Toast.LENGTH_LONG).show();
					}
				}
			} catch (Exception e) {
				Toast.makeText(this, "操作失败", Toast.LENGTH_SHORT).show();
			}
			break;
		case REQUEST_CANCELCOLLECT:
			SimpleBean cancelSimpleBean = SimpleBean.fromJson((String) result.obj);
			// Cancel success is errid 40003, not SimpleBean.OK as for adding.
			if (cancelSimpleBean != null && cancelSimpleBean.getErrid() == 40003) {
				Toast.makeText(this, "取消成功", Toast.LENGTH_SHORT).show();
				collect.setSelected(false);
				isFavorite = false;
				application.loadFavorite();
			} else {
				Toast.makeText(this, cancelSimpleBean != null ? cancelSimpleBean.getErrmsg() : "操作失败",
						Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The share library receives every result first, so its login and share flows can finish.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
		// A cancelled chooser is answered with null so the WebView can open a chooser again; the
		// callbacks are then null, so the switch below does nothing for it.
		if (resultCode == RESULT_CANCELED) {
			if (mUploadMsg != null) {
				mUploadMsg.onReceiveValue(null);
				mUploadMsg = null;
			}
			if (mValueCallback != null) {
				mValueCallback.onReceiveValue(null);
				mValueCallback = null;
			}
		}
		switch (requestCode) {
		case REQUEST_CODE_PICK_IMAGE:
			try {
				Uri result = null;
				if (data != null && resultCode == RESULT_OK) {
					result = data.getData();
				}
				if (mUploadMsg != null) {
					mUploadMsg.onReceiveValue(result);
					mUploadMsg = null;
				} else if (mValueCallback != null) {
					// The newer callback takes an array, so a single picked image is wrapped, and
					// no pick is reported as null.
					mValueCallback.onReceiveValue(result != null ? new Uri[] { result } : null);
					mValueCallback = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		// Back from CommentActivity, the comment count is read again from the article object.
		case 15:
			if (showComment) {
				comment.setVisibility(View.VISIBLE);
				commentLeft_Text.setText(String.format("评论(%d)",
						article.getComments()));
			}
			break;
		}
	}
}
