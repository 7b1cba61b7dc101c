/*
 * Shows either a login form or a user-centre menu in one fragment, and moves between them as the
 * login state held by the application object changes. A username and password login posts signed
 * parameters to the server. A WEIXIN login first fetches the platform profile through the share
 * SDK, then sends its unionid in a signed GET request. Both replies reach onResult, keyed by a
 * request code, and meet in onLoginSuccee, which checks the error id and any active ban window
 * before storing the reply, setting the login flag and switching views. The activity and
 * application are read only in onActivityCreated, so the click and result handlers depend on that
 * step having run.
 */
package com.mivino.zyx.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mivino.zyx.BindPhoneActivity;
import com.mivino.zyx.ChangePwdActivity;
import com.mivino.zyx.FastRegisterActivity;
import com.mivino.zyx.FeedBackActivity;
import com.mivino.zyx.ForgotPwdActivity;
import com.mivino.zyx.MainActivity;
import com.mivino.zyx.MyCollectActivity;
import com.mivino.zyx.R;
import com.mivino.zyx.WebActivity;
import com.mivino.zyx.ZyxApplication;
import com.mivino.zyx.adapter.UserCenterAdapter;
import com.mivino.zyx.bean.LoginBean;
import com.mivino.zyx.bean.StateBean;
import com.mivino.zyx.listener.ShareListener;
import com.mivino.zyx.net.HttpParams;
import com.mivino.zyx.net.HttpRequest;
import com.mivino.zyx.net.HttpResult;
import com.mivino.zyx.net.OnHttpRequestListener;
import com.mivino.zyx.utils.Constants;
import com.mivino.zyx.utils.Urls;
import com.mivino.zyx.utils.Utils;
import com.mivino.zyx.view.RefreshListView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click, HTTP result and list item listener, so every button, both requests and
 * every menu row route back into this single instance.
 */
public class UserCcenterFragment extends Fragment implements View.OnClickListener,
		OnHttpRequestListener, AdapterView.OnItemClickListener {
	private ImageView back;
	private TextView title;
	private ImageView logout;

	/**
	 * Login form views, visible after switchToLogin has run.
	 */
	private LinearLayout loginLayout;
	private EditText edtxtUsername;
	private EditText edtxtPassword;
	private Button btnLogin;
	private Button btnForgot;
	private Button btnfast;
	private LinearLayout wxLogin;

	/**
	 * User-centre views; the list rows come from a string array chosen by login type.
	 */
	private LinearLayout userCenter;
	private TextView txtWelCome;
	private RefreshListView userList;
	private UserCenterAdapter adapter;

	/**
	 * Set in onActivityCreated and null before it, so the handlers that use it must not run
	 * earlier.
	 */
	private Activity context;
	private ZyxApplication application;
	/**
	 * Held from userLogin until onResult, so the credentials are saved only after the server
	 * accepts them.
	 */
	private String userName;
	private String password;

	/**
	 * Request codes passed to execute and returned as result.what, which is how onResult tells the
	 * two login replies apart.
	 */
	private static final int REQUEST_USERLOGIN = 1;
	private static final int REQUEST_WXLOGIN = 2;
	/**
	 * Built on the first share() call and reused by later calls.
	 */
	private ShareAction mShareAction;

	// 用户信息返回
	private UMAuthListener authListener = new UMAuthListener() {

		@Override
		public void onStart(SHARE_MEDIA platform) {
		}

		// Only a map containing unionid leads on to wxLogin; a non-null map without it ends with
		// no message.
		@Override
		public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
			if (data == null) {
				Toast.makeText(getActivity(), "登录出错", Toast.LENGTH_SHORT).show();
			} else {
				if (data.containsKey("unionid")) {
					wxLogin(data.get("unionid"));
				}
			}
		}

		@Override
		public void onCancel(SHARE_MEDIA platform, int action) {

		}

		// Shows the throwable's message, using the context field, which is set by the time a click
		// can start the auth.
		@Override
		public void onError(SHARE_MEDIA platform, int action, Throwable t) {
			Toast.makeText(context, "操作失败：" + t.getMessage(), Toast.LENGTH_SHORT)
					.show();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without attaching; the framework attaches the returned view.
		View view = inflater.inflate(R.layout.fragment_usercenter, container,
				false);

		initView(view);

		return view;
	}

	private void initView(View view) {
		// 标题栏
		back = (ImageView) view.findViewById(R.id.id_titlebar_back);
		title = (TextView) view.findViewById(R.id.id_titlebar_title);
		logout = (ImageView) view.findViewById(R.id.id_titlebar_logout);
		// Top-level screen, so the back arrow stays hidden.
		back.setVisibility(View.GONE);
		logout.setOnClickListener(this);

		// 登录
		loginLayout = (LinearLayout) view.findViewById(R.id.id_login);
		edtxtUsername = (EditText) view.findViewById(R.id.id_login_username);
		edtxtPassword = (EditText) view.findViewById(R.id.id_login_password);
		btnLogin = (Button) view.findViewById(R.id.id_login_btn);
		btnForgot = (Button) view.findViewById(R.id.id_login_forgot);
		btnfast = (Button) view.findViewById(R.id.id_login_fast);
		wxLogin = (LinearLayout) view.findViewById(R.id.id_login_wx);
		btnLogin.setOnClickListener(this);
		btnForgot.setOnClickListener(this);
		btnfast.setOnClickListener(this);
		wxLogin.setOnClickListener(this);

		// 个人中心
		userCenter = (LinearLayout) view.findViewById(R.id.id_usercenter);
		txtWelCome = (TextView) view.findViewById(R.id.id_usercenter_welcome);
		userList = (RefreshListView) view.findViewById(R.id.id_usercenter_list);
		userList.setOnItemClickListener(this);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Both are fetched here rather than in onCreateView, and switchLoginView needs the
		// application, so the first view choice is made here.
		context = getActivity();
		application = (ZyxApplication) context.getApplicationContext();

		switchLoginView();
	}

	/**
	 * Public so callers outside the fragment can resync the two views with the application's login
	 * flag.
	 */
	public void switchLoginView() {
		if (application.isLogin()) {
			switchToUserCenter();
		} else {
			switchToLogin();
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}


	@Override
	public void onClick(View v) {
		// The login, forgot, fast and WEIXIN branches log analytics events, with two events for
		// the fast branch; logout logs none.
		switch (v.getId()) {
			case R.id.id_login_btn:
				userLogin();
				MobclickAgent.onEvent(getActivity(), Constants.EVENTID_LOGIN);
				break;
			case R.id.id_login_forgot:
				forgotPwd();
				MobclickAgent.onEvent(getActivity(), Constants.EVENTID_GETPWD);
				break;
			case R.id.id_login_fast:
				fastLogin();
				MobclickAgent.onEvent(getActivity(), Constants.EVENTID_REGISTER);
				MobclickAgent.onEvent(getActivity(), Constants.EVENTID_BINGPHONE);
				break;
			case R.id.id_login_wx:
				MobclickAgent.onEvent(getActivity(), Constants.EVENTID_WEIXINLOGIN);
				// Starts the platform profile request; the reply arrives on authListener, which
				// passes the unionid to wxLogin.
				UMShareAPI.get(context).getPlatformInfo(context, SHARE_MEDIA.WEIXIN, authListener);
				break;
			case R.id.id_titlebar_logout:
				logOut();
				break;

			default:
				break;
		}
	}

	private void userLogin() {
		// Both inputs are trimmed, so whitespace-only entries count as empty and stop at the
		// toasts below.
		userName = edtxtUsername.getText().toString().trim();
		password = edtxtPassword.getText().toString().trim();

		if (Utils.isEmptyOrNull(userName)) {
			Toast.makeText(context, R.string.null_username, Toast.LENGTH_SHORT).show();
		} else if (Utils.isEmptyOrNull(password)) {
			Toast.makeText(context, R.string.null_password, Toast.LENGTH_SHORT).show();
		} else {
			HttpParams params = new HttpParams();
			params.put("username", userName);
			params.put("password", password);
			// Server time, not the device clock, goes into the signed set, and the signature is
			// computed over all three parameters before being appended as sign.
			params.put("t", String.valueOf(Utils.getServerTime(context)));
			String postData = params.getSignParams("sign",Utils.getSign(params, "SIGN_KEY_PLACEHOLDER"));
			// Sent as a POST body; the reply comes back in onResult under REQUEST_USERLOGIN.
			HttpRequest request = new HttpRequest(Urls.GET_LOGIN, "POST", postData, this);
			request.execute(REQUEST_USERLOGIN);
		}
	}
	

	/**
	 * The value passed in is the unionid from the auth map, sent under the key openid.
	 */
	private void wxLogin(String openid) {
		HttpParams params = new HttpParams();
		params.put("from", "wx");
		params.put("openid", openid);
		params.put("t", String.valueOf(Utils.getServerTime(context)));

		// Login type and id are saved before the request goes out, ahead of any reply.
		application.save("loginType", "wx");
		application.save("openid", openid);

		// Unlike userLogin, the parameters go in the query string of a GET request, signed the
		// same way.
		String url = params.getSignUrl(Urls.WX_LOGIN,"sign", Utils.getSign(params, "SIGN_KEY_PLACEHOLDER"));
		HttpRequest request = new HttpRequest(url, this);
		request.execute(REQUEST_WXLOGIN);

	}

	private void fastLogin() {
		Intent intent = new Intent(context, FastRegisterActivity.class);
		intent.putExtra("title", context.getString(R.string.fast_register));
		// Started through the activity, so the result goes to the activity's onActivityResult
		// under REQUESTCODE_FASTREG, not to this fragment.
		context.startActivityForResult(intent, Constants.REQUESTCODE_FASTREG);
	}

	private void forgotPwd() {
		Intent intent = new Intent(context, ForgotPwdActivity.class);
		intent.putExtra("title", context.getString(R.string.find_pwd));
		context.startActivity(intent);
	}

	private void logOut() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("提示");
		builder.setMessage("是否退出登录？");
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Only WEIXIN logins revoke the platform authorization, passing the same listener
				// that is used for login.
				if (application.getLoginInfo().isWxlogin()) {
					UMShareAPI.get(context).deleteOauth(context, SHARE_MEDIA.WEIXIN, authListener);
				}

				// The saved login string, the flag and the bean are cleared together, so stored
				// and in-memory state agree before the view switches back to the form.
				application.save("login", "");
				application.setLogin(false);
				application.setLoginInfo(null);
				((MainActivity) getActivity()).enterBBS();

				switchToLogin();
			}
		});
		builder.show();
	}

	public void onLoginSuccee(String jsonStr) {
		LoginBean login = LoginBean.fromJson(jsonStr);
		// A null bean, meaning the reply could not be parsed, and a nonzero errid both fall
		// through to the toast at the end.
		if (login != null && login.getErrid() == 0) {
			if (login.getLimit_type() == 1) {
				// The ban window is checked in server seconds with both ends exclusive: with start
				// 100 and end 200, a time of 150 blocks the login, while 100 or 200 lets it
				// through.
				int time = Utils.getServerTime(getActivity());
				if (time > login.getStart_time() && time < login.getEnd_time()) {

					Calendar c = Calendar.getInstance();
					// end_time is in seconds; multiplying by 1000L keeps the product a long, where
					// an int product would overflow once the value passed 2,147,483 seconds.
					c.setTime(new Date(login.getEnd_time() * 1000L));
					int year = c.get(Calendar.YEAR);
					int month = c.get(Calendar.MONTH);
					int date = c.get(Calendar.DATE);
					int hour = c.get(Calendar.HOUR_OF_DAY);
					int minute = c.get(Calendar.MINUTE);

					// Calendar.MONTH counts from 0, so month + 1 prints a March end as 03.
					Toast.makeText(
							getActivity(),
							String.format("该账号因违规，已被禁止登陆。%d年%02d月%02d日%02d:%02d恢复正常。",
									year, month + 1, date, hour, minute),
							Toast.LENGTH_LONG).show();
					// Returns before anything is saved, so a banned account stays logged out.
					return;
				}
			}
			if(!login.isWxlogin()) {
				MobclickAgent.onProfileSignIn(login.getUserpid()); // 在登录代码后添加
			} else {
				MobclickAgent.onProfileSignIn("weixin",login.getUserpid());
			}
			// The full JSON reply is stored as the login record, then the flag and bean are set so
			// that switchToUserCenter can read the name.
			application.save("login", jsonStr);
			application.setLogin(true);
			application.setLoginInfo(login);

			switchToUserCenter();
			((MainActivity) getActivity()).enterBBS();
		} else {
			// A parsed bean with an error shows the server's own message; an unparsed reply shows
			// the generic failure string.
			Toast.makeText(context, login == null ? getString(R.string.fail_login) :login.getErrmsg(), Toast.LENGTH_SHORT)
					.show();
		}
	}

	@Override
	public void onResult(HttpResult result) {
		if (result != null) {
			Utils.log(result.toString());
		}
		switch (result.what) {
			case REQUEST_USERLOGIN:
				if (result.code == HttpResult.TASK_RESULT_OK) {
					onLoginSuccee((String) result.obj);
					// Kept for the restore at the next start only once the server has taken them.
					if (application.isLogin()) {
						application.save("loginType", "user");
						application.save("userName", userName);
						application.save("psssWord", password);
					}
				} else {
					Toast.makeText(context, R.string.fail_login,Toast.LENGTH_SHORT).show();
				}
				break;
			case REQUEST_WXLOGIN:
				if(result.code == HttpResult.TASK_RESULT_OK) {
					JSONObject json = null;
					try {
						json = new JSONObject((String) result.obj);
						// The flag is added to the server reply, so the stored login JSON records
						// a WEIXIN login.
						json.put("wxlogin", true);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// json is null when the reply could not be parsed, which gets the same failure
					// toast as a failed request.
					if (json != null) {
						onLoginSuccee(json.toString());
					} else {
						Toast.makeText(context, R.string.fail_login,Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(context, R.string.fail_login,Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
		}

	}

	/**
	 * 切换到登录视图
	 */
	private void switchToLogin() {
		title.setText(R.string.login);
		loginLayout.setVisibility(View.VISIBLE);
		logout.setVisibility(View.GONE);
		userCenter.setVisibility(View.GONE);

		// Both fields are emptied each time the form appears, so no credentials remain on screen
		// after logout.
		edtxtUsername.setText("");
		edtxtPassword.setText("");
	}

	/**
	 * 切换到个人中心视图
	 */
	private void switchToUserCenter() {
		LoginBean loginInfo = application.getLoginInfo();
		// pname stays empty when no bean is set, so the welcome text still formats.
		String pname = "";
		if(loginInfo != null) {
			pname = loginInfo.getPname();
		}
		title.setText(R.string.usercenter);
		txtWelCome.setText(String.format(getString(R.string.welcome_back), pname));
		loginLayout.setVisibility(View.GONE);
		logout.setVisibility(View.VISIBLE);
		userCenter.setVisibility(View.VISIBLE);

		InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the keyboard that the login form may have left open.
		inputManager.hideSoftInputFromWindow(edtxtUsername.getWindowToken(), 0);

		// The adapter is created once, and its data is replaced on each switch.
		if (adapter == null) {
			adapter = new UserCenterAdapter(context);
		}

		Resources r = context.getResources();
		String[] data = null;
		// Three menus: one for WEIXIN logins, one for password logins and one for logged-out
		// users.
		if (application.isLogin()) {
			if (loginInfo.isWxlogin()) {
				data = r.getStringArray(R.array.usercenter_wx_login);
			} else {
				data = r.getStringArray(R.array.usercenter_login);
			}
		} else {
			data = r.getStringArray(R.array.usercenter_not_login);
		}

		adapter.setData(data);
		userList.setAdapter(adapter);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Rows are matched by their text against string resources, so an array entry must equal
		// one of those strings for its row to do anything.
		String item = (String) userList.getItemAtPosition(position);
		// Only logged-in users get actions; taps in the logged-out menu do nothing.
		if (application.isLogin()) {
			if (getString(R.string.usercenter_changepwd).equals(item)) {
				Intent intent = new Intent(context, ChangePwdActivity.class);
				intent.putExtra("title",
						getString(R.string.usercenter_changepwd));
				context.startActivity(intent);
				MobclickAgent.onEvent(getActivity(), Constants.EVENTID_CHANGEPWD);
			} else if (getString(R.string.usercenter_bind).equals(item)) {
				Intent intent = new Intent(context, BindPhoneActivity.class);
				intent.putExtra("title", getString(R.string.usercenter_bind));
				context.startActivity(intent);
				MobclickAgent.onEvent(getActivity(), Constants.EVENTID_BINGPHONE);
			} else if (getString(R.string.usercenter_mycollect).equals(item)) {
				Intent intent = new Intent(context, MyCollectActivity.class);
				intent.putExtra("title",
						getString(R.string.usercenter_mycollect));
				context.startActivity(intent);
				MobclickAgent.onEvent(getActivity(), Constants.EVENTID_MYCOLLECT);
			} else if (getString(R.string.usercenter_share).equals(item)) {
				StateBean state = application.getState();
				// Sharing is offered when no state is loaded or its share state is any value other
				// than 0.
				if(state == null || state.getApp_share_State() != 0) {
					share();
					MobclickAgent.onEvent(getActivity(), Constants.EVENTID_SHAREFRIEND);
				}
			} else if (getString(R.string.usercenter_feedback).equals(item)) {
				Intent intent = new Intent(context, FeedBackActivity.class);
				intent.putExtra("title",
						getString(R.string.usercenter_feedback));
				context.startActivity(intent);
				MobclickAgent.onEvent(getActivity(), Constants.EVENTID_FEEDBACK);
			}else if (getString(R.string.usercenter_realname).equals(item)) {
				Intent intent = new Intent(context, WebActivity.class);
				HttpParams params = new HttpParams();
				params.put("t", String.valueOf(Utils.getServerTime(context)));
				LoginBean loginInfo = application.getLoginInfo();
				// WEIXIN logins send userpid as pid and password logins send pid; the signed URL
				// is then opened in the web activity.
				params.put("pid", loginInfo.isWxlogin() ? loginInfo.getUserpid() : loginInfo.getPid());
				String url = params.getSignUrl(Urls.REALNAME, "sign", Utils.getSign(params, "SIGN_KEY_PLACEHOLDER"));
				intent.putExtra("url", url);
				intent.putExtra("title","实名认证");
				context.startActivity(intent);
			}
		}
	}

	private void share() {
		if(mShareAction == null) {
			UMWeb web = new UMWeb("http://app.gameguide.example");
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
			web.setThumb(new UMImage(context, bitmap));
			web.setTitle("最游戏-游戏助手");
			web.setDescription("热门游戏攻略带你进阶带你飞");
			mShareAction = new ShareAction(context);
			mShareAction.setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.WEIXIN_FAVORITE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE);
			mShareAction.setCallback(new ShareListener(context));
			mShareAction.withMedia(web);
			mShareAction.setShareboardclickCallback(new ShareBoardlistener() {
				@Override
				public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
					// The board only reports the chosen platform; the share itself starts here, by
					// setting that platform on the same action.
					mShareAction.setPlatform(share_media).share();
				}
			});
		}
		// Each call reopens the share board built on first use.
		mShareAction.open();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Page tracking is paired with onPause, using the class's simple name as the page name.
		MobclickAgent.onPageStart(this.getClass().getSimpleName());
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(this.getClass().getSimpleName());
	}

}
