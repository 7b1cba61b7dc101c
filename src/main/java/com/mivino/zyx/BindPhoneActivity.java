/*
 * Binds a phone number to the logged-in account through SMS verification codes, or in rebind mode
 * replaces the bound number with a new one. For a plain bind, getCheckCode sends a code to the
 * entered number, nextStep checks it, and a passed check calls bind. In rebind mode a first round
 * comes before that, for the current number: its code is requested with a=rebind and confirmed by
 * an "authorization" request. After that the screen resets and a second round for the new number
 * runs with rebindnew. Whether the first round is done is read from oldCheckCode being null, so
 * that field steers the hints, the params and the branch taken in nextStep.
 */
package com.mivino.zyx;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mivino.zyx.bean.LoginBean;
import com.mivino.zyx.bean.SimpleBean;
import com.mivino.zyx.net.HttpParams;
import com.mivino.zyx.net.HttpRequest;
import com.mivino.zyx.net.HttpResult;
import com.mivino.zyx.utils.Constants;
import com.mivino.zyx.utils.Urls;
import com.mivino.zyx.utils.Utils;

public class BindPhoneActivity extends BaseActivity implements View.OnClickListener {

	private ZyxApplication application;
	private ImageView back;
	private TextView title, txtRemind;
	private EditText edtxtPhone;
	private Button btnGetCheckCode;
	private EditText edtxtCheckCode;
	private Button btnNextStep;

	// 获取验证码
	private final static int REQUEST_GETCHECKCODE = 1;
	// 验证验证码接口
	private final static int REQUEST_CHECKREGCODE = 2;
	// 绑定手机号码
	private final static int REQUEST_BIND = 3;
	/**
	 * Each request code is passed to execute and comes back as result.what, which is how onResult
	 * tells the answers apart.
	 */
	private final static int REQUEST_AUTHORIZATION = 4; // 重绑
	private LoginBean loginInfo;
	private final static int GETCHECKCODE_COUNTDOWN = 60;
	/**
	 * Seconds left before the get-code button is usable again; it is set back to 60 when the wait
	 * ends or the first rebind round succeeds.
	 */
	private int countDown = 0;
	/**
	 * In rebind mode oldPhoneNumber and oldCheckCode hold the current number and its code, while
	 * phoneNumber and checkCode hold the number being bound; oldCheckCode stays null until the
	 * first round's code is entered.
	 */
	private String checkCode, phoneNumber, oldCheckCode, oldPhoneNumber;
	private boolean rebind = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		application = (ZyxApplication) getApplication();
		setContentView(R.layout.activity_bindphone);
		initView();
		countDown = GETCHECKCODE_COUNTDOWN;
		Intent intent = getIntent();
		String titleText = intent.getStringExtra("title");
		if (titleText != null) {
			title.setText(titleText);
		}
		rebind = intent.getBooleanExtra("rebind", false);
		loginInfo = application.getLoginInfo();
		// An account that is already bound and was not opened for rebinding goes straight on to
		// ReBindActivity, and this screen closes.
		if (loginInfo.isIsbind() && !rebind) {
			toRebind();
		}
		setRemindText();
	}

	private void toRebind() {
		Intent intent = new Intent(this, ReBindActivity.class);
		intent.putExtra("title", getString(R.string.isbind));
		startActivity(intent);
		finish();
	}

	private void initView() {
		back = (ImageView) findViewById(R.id.id_titlebar_back);
		title = (TextView) findViewById(R.id.id_titlebar_title);
		txtRemind = (TextView) findViewById(R.id.id_bindphone_remind);
		back.setOnClickListener(this);

		edtxtPhone = (EditText) findViewById(R.id.id_bindphone_phone);
		btnGetCheckCode = (Button) findViewById(R.id.id_bindphone_getcheckcode);
		btnGetCheckCode.setOnClickListener(this);
		edtxtCheckCode = (EditText) findViewById(R.id.id_bindphone_checkcode);
		btnNextStep = (Button) findViewById(R.id.id_bindphone_nextstep);
		btnNextStep.setOnClickListener(this);
	}

	private void setRemindText() {
		StringBuilder sb = new StringBuilder("请输入<font color=#ff0000>");
		// The wording switches to the new number once oldCheckCode is set, which is why this runs
		// again after the authorization step succeeds.
		sb.append(rebind && oldCheckCode == null ? "当前绑定的手机号码"
				: "需要绑定的手机号码");
		sb.append("</font>，我们将发送验证码短信至该手机号码");
		txtRemind.setText(Html.fromHtml(sb.toString()));
		edtxtPhone
				.setHint(rebind && oldCheckCode == null ? R.string.hint_rebindphone
						: R.string.hint_phone);
	}

	@Override
	public void onResult(HttpResult result) {
		Utils.log(result.toString());
		switch (result.what) {
		case REQUEST_GETCHECKCODE:
			SimpleBean simpleBean = SimpleBean.fromJson((String) result.obj);
			// On success the button is disabled and the countdown starts; on failure the server's
			// message is shown, or a default text if the body did not parse.
			if (simpleBean != null && simpleBean.getErrid() == SimpleBean.OK) {
				Toast.makeText(this, "验证码已经发送，请注意查收", Toast.LENGTH_SHORT).show();
				btnGetCheckCode.setEnabled(false);
				startEnableTick();
			} else {
				Toast.makeText(
						this,
						simpleBean != null ? simpleBean.getErrmsg() : "获取验证码失败",
						Toast.LENGTH_SHORT).show();
			}
			break;
		case REQUEST_CHECKREGCODE:
			simpleBean = SimpleBean.fromJson((String) result.obj);
			if (simpleBean == null || simpleBean.getErrid() != SimpleBean.OK) {
				Toast.makeText(this,
						simpleBean != null ? simpleBean.getErrmsg() : "验证码输入错误",
						Toast.LENGTH_SHORT).show();
				return;
			}
			// A passed check leads straight to the bind request, which reuses the checkCode and
			// phoneNumber stored earlier by nextStep and getCheckCode.
			bind();
			break;
		case REQUEST_BIND:
			simpleBean = SimpleBean.fromJson((String) result.obj);
			if (simpleBean != null && simpleBean.getErrid() == SimpleBean.OK) {
				application.saveBindPhone(phoneNumber);
				toRebind();
				finish();
			}
			Toast.makeText(this,
					simpleBean != null ? simpleBean.getErrmsg() : "绑定失败",
					Toast.LENGTH_SHORT).show();
			break;
		case REQUEST_AUTHORIZATION:
			simpleBean = SimpleBean.fromJson((String) result.obj);
			if (simpleBean != null && simpleBean.getErrid() == SimpleBean.OK) {
				btnGetCheckCode.setEnabled(true);
				btnGetCheckCode.setText(R.string.got_verification_code);
				setRemindText();
				// Success ends the first rebind round. The pending tick is removed, the fields are
				// cleared and countDown is reset, so the second round starts with a usable button.
				// oldCheckCode stays set, which moves the screen on to the new number.
				handler.removeCallbacks(enableTickRunable);
				edtxtPhone.setText("");
				edtxtCheckCode.setText("");
				countDown = GETCHECKCODE_COUNTDOWN;
			} else {
				// The old phone is not verified yet, so the next code is checked for it again.
				oldCheckCode = null;
				Toast.makeText(this,
						simpleBean != null ? simpleBean.getErrmsg() : "验证码输入错误",
						Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}

	private void bind() {
		HttpParams params = new HttpParams();
		params.put("action", rebind ? "rebind" : "bind");
		// pid comes from getUserpid when isWxlogin is set and from getPid otherwise; getCheckCode
		// and ChangePwdActivity make the same choice.
		params.put("pid", loginInfo.isWxlogin() ? loginInfo.getUserpid()
				: loginInfo.getPid());
		params.put("username", loginInfo.getPname());
		params.put("code", checkCode);
		params.put("mobile", phoneNumber);
		params.put("t", String.valueOf(Utils.getServerTime(this)));
		// The old number and its code are added only when present, so a plain bind sends neither
		// ocode nor omobile.
		if (!Utils.isEmptyOrNull(oldCheckCode)) {
			params.put("ocode", oldCheckCode);
		}
		if (!Utils.isEmptyOrNull(oldPhoneNumber)) {
			params.put("omobile", oldPhoneNumber);
		}

		String url = params.getSignUrl(Urls.BINDMOBILENUMBER, "sign",
				Utils.getSign(params, Constants.SIGN_KEY));
		HttpRequest request = new HttpRequest(url, this);
		request.execute(REQUEST_BIND);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_titlebar_back:
			InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(edtxtCheckCode.getWindowToken(),
					0);
			finish();
			break;
		case R.id.id_bindphone_getcheckcode:
			getCheckCode();
			break;
		case R.id.id_bindphone_nextstep:
			nextStep();
			break;
		default:
			break;
		}
	}

	private void getCheckCode() {
		String phone = edtxtPhone.getText().toString().trim();
		// The trimmed number must match Constants.PATTERN_PHONENUMBER before any request is made.
		if (Utils.isEmptyOrNull(phone) || !phone.matches(Constants.PATTERN_PHONENUMBER)) {
			Toast.makeText(this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
			return;
		}

		// During the first rebind round the typed number is kept as the old number, otherwise as
		// the number to bind; the a param below names the round as rebind, rebindnew or bind.
		if (rebind && oldCheckCode == null) {
			oldPhoneNumber = phone;
		} else {
			phoneNumber = phone;
		}

		HttpParams params = new HttpParams();
		params.put("action", "send");
		params.put("pid", loginInfo.isWxlogin() ? loginInfo.getUserpid()
				: loginInfo.getPid());
		params.put("username", loginInfo.getPname());
		params.put("mobile", phone);
		params.put("a", rebind ? oldCheckCode == null ? "rebind" : "rebindnew"
				: "bind");
		params.put("t", String.valueOf(Utils.getServerTime(this)));

		String url = params.getSignUrl(Urls.BINDMOBILENUMBER, "sign",
				Utils.getSign(params, Constants.SIGN_KEY));
		HttpRequest request = new HttpRequest(url, this);
		request.execute(REQUEST_GETCHECKCODE);
	}

	private void nextStep() {
		String code = edtxtCheckCode.getText().toString().trim();
		// Only a minimum of six characters is checked, so longer input is passed on to the server.
		if (code.length() < 6) {
			Toast.makeText(this, "请输入6位验证码", Toast.LENGTH_SHORT).show();
			return;
		}
		if (rebind && oldCheckCode == null) { // 验证旧手机验证码是否正确
			// Set before the answer arrives, so only one authorization is sent per attempt; a
			// failed answer puts it back to null in onResult.
			oldCheckCode = code;
			HttpParams params = new HttpParams();
			params.put("action", "authorization");
			params.put("code", oldCheckCode);
			params.put("mobile", oldPhoneNumber);
			params.put("a", rebind ? "rebind" : "bind");
			params.put("t", String.valueOf(Utils.getServerTime(this)));

			String url = params.getSignUrl(Urls.BINDMOBILENUMBER, "sign",
					Utils.getSign(params, Constants.SIGN_KEY));
			HttpRequest request = new HttpRequest(url, this);
			request.execute(REQUEST_AUTHORIZATION);
			return;
		}
		// Second stage: the new number's code is checked against CHECKREGCODE first, and only a
		// passed check goes on to bind.
		checkCode = code;

		HttpParams params = new HttpParams();
		params.put("mobile", phoneNumber);
		params.put("t", String.valueOf(Utils.getServerTime(this)));
		params.put("a", rebind ? "rebindnew" : "bind");
		params.put("code", checkCode);
		String url = params.getSignUrl(Urls.CHECKREGCODE, "sign",
				Utils.getSign(params, Constants.SIGN_KEY));
		HttpRequest request = new HttpRequest(url, this);
		request.execute(REQUEST_CHECKREGCODE);
	}

	private Runnable enableTickRunable = new Runnable() {

		@Override
		public void run() {
			// Example: the first run shows 60 and reschedules itself 1000 ms later. The runs show
			// 60 down to 1, and the next run, about 60 seconds in, enables the button and resets
			// countDown to 60.
			if (countDown > 0) {
				handler.postDelayed(this, 1000);
				btnGetCheckCode.setText(String.format(
						getString(R.string.again_get_checkcode), countDown));
				countDown--;
			} else {
				btnGetCheckCode.setEnabled(true);
				btnGetCheckCode.setText(R.string.got_verification_code);
				countDown = GETCHECKCODE_COUNTDOWN;
			}
		}
	};

	private void startEnableTick() {
		// A zero delay shows the first count at once instead of after one second.
		handler.postDelayed(enableTickRunable, 0);
	}
}
