/*
 * Registers a new account by phone in two on-screen steps. In step one the user requests an SMS
 * code, which starts a 60-second countdown on the button, and then has the code checked. In step
 * two the user enters and confirms a password and submits it. The phone number and code from step
 * one are kept in fields and reused by the check and register requests. On success the credentials
 * are saved and the raw response is returned to the caller. Back, from the title bar or the
 * system, returns from step two to step one before it closes the screen.
 */
package com.mivino.zyx;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mivino.zyx.bean.SimpleBean;
import com.mivino.zyx.net.HttpParams;
import com.mivino.zyx.net.HttpRequest;
import com.mivino.zyx.net.HttpResult;
import com.mivino.zyx.net.OnHttpRequestListener;
import com.mivino.zyx.utils.Constants;
import com.mivino.zyx.utils.Urls;
import com.mivino.zyx.utils.Utils;

public class FastRegisterActivity extends BaseActivity implements
		OnHttpRequestListener, View.OnClickListener {
	private static final int REQUEST_GETCHECKCODE = 1;
	private static final int REQUEST_CHECKREGCODE = 2;
	private static final int REQUEST_REGISTER = 3;
	/**
	 * Seconds the get-code button stays disabled after a code is sent.
	 */
	private static final int GETCHECKCODE_COUNTDOWN = 60;

	private ImageView back;
	private TextView title;
	private View step1View;
	private View step2View;
	
	private EditText edtxtPwd;
	private EditText edtxtPwd2;
	
	private EditText edtxtPhone;
	private EditText edtxtCheckCode;
	private Button btnGetCheckCode;
	private Button btnReg;
	private Button btnNextStep;

	/**
	 * Set only by a code request with a valid number; the code check and registration both send
	 * it.
	 */
	private String phoneNumber;
	private String checkCode;
	private String pwd;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fastregister);
		initView();
		String titlestr = getIntent().getStringExtra("title");
		if(titlestr!=null)title.setText(titlestr);
		// Seeds the countdown before any tick runs.
		countDown = GETCHECKCODE_COUNTDOWN;
	}

	private void initView() {

		back = (ImageView) findViewById(R.id.id_titlebar_back);
		title = (TextView) findViewById(R.id.id_titlebar_title);
		back.setOnClickListener(this);
		step1View = findViewById(R.id.id_reg_step1);
		step2View = findViewById(R.id.id_reg_step2);
		step1View.setVisibility(View.VISIBLE);
		step2View.setVisibility(View.GONE);
		
		edtxtPwd = (EditText) findViewById(R.id.id_reg_pwd);
		edtxtPwd2 = (EditText) findViewById(R.id.id_reg_pwd_again);
		
		edtxtPhone = (EditText) findViewById(R.id.id_reg_phone);
		edtxtCheckCode = (EditText) findViewById(R.id.id_reg_checkcode);
		
		btnGetCheckCode = (Button) findViewById(R.id.id_reg_getcheckcode);
		btnReg = (Button) findViewById(R.id.id_reg_btn);
		btnNextStep = (Button) findViewById(R.id.id_reg_nextstep);
		
		btnNextStep.setOnClickListener(this);
		btnGetCheckCode.setOnClickListener(this);
		btnReg.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {

		switch(v.getId()){
		case R.id.id_titlebar_back:
			// In step two, back only shows step one again; the soft keyboard is hidden only when
			// the screen closes.
			if(step2View.getVisibility()==View.VISIBLE){
				step1View.setVisibility(View.VISIBLE);
				step2View.setVisibility(View.GONE);
			}else {
				
				InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.hideSoftInputFromWindow(edtxtCheckCode.getWindowToken(), 0);
				finish();
			}
			break;
		case R.id.id_reg_getcheckcode:
			getCheckCode();
			break;
		case R.id.id_reg_nextstep:
			nextStep();
			break;
		case R.id.id_reg_btn:
			completeRegister();
			break;
		}
	}

	private void nextStep() {
		checkCode = edtxtCheckCode.getText().toString().trim();
		// Only codes shorter than 6 characters are rejected here; longer input goes to the server.
		if(checkCode.length()<6){
			Toast.makeText(this, "请输入6位验证码", Toast.LENGTH_SHORT).show();
		}else{
			HttpParams params = new HttpParams();
			params.put("mobile", phoneNumber);
			params.put("t",String.valueOf(Utils.getServerTime(this)));
			params.put("a","reg");
			params.put("code",checkCode);
			String url = params.getSignUrl(Urls.CHECKREGCODE, "sign", Utils.getSign(params, Constants.SIGN_KEY));
			HttpRequest request = new HttpRequest(url, this);
			request.execute(REQUEST_CHECKREGCODE);
			
		}
		
	}

	private void getCheckCode() {
		String phone = edtxtPhone.getText().toString().trim();
		// Accepts 11 digits: 1, a digit from 3 to 9, then nine digits; other input never reaches
		// the server and keeps the phone of the last code request.
		if(Utils.isEmptyOrNull(phone) || !phone.matches(Constants.PATTERN_PHONENUMBER)){
			Toast.makeText(this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
		}else{
			phoneNumber = phone;
			HttpParams params = new HttpParams();
			params.put("mobilenum", phoneNumber);
			params.put("t",String.valueOf(Utils.getServerTime(this)));
			params.put("a","reg");
			params.put("username", phoneNumber);
			
			String url = params.getSignUrl(Urls.GET_CHECKCODE, "sign", Utils.getSign(params, Constants.SIGN_KEY));
			HttpRequest request = new HttpRequest(url, this);
			request.execute(REQUEST_GETCHECKCODE);
			
		}
	}

	/**
	 * Seconds left; the runnable counts it down and resets it to GETCHECKCODE_COUNTDOWN when it
	 * reaches 0.
	 */
	private int countDown = 0;

	private void startEnableTick(){
		handler.postDelayed(enableTickRunable, 0);
	}
	
	private Runnable enableTickRunable = new Runnable() {

		@Override
		public void run() {
			if (countDown > 0) {
				// Schedules the next tick before the label changes, then shows the value and
				// decrements it: the label reads 60, 59 and so on down to 1, and the following
				// tick re-enables the button.
				handler.postDelayed(enableTickRunable, 1000);
				btnGetCheckCode.setText(String.format(getString(R.string.again_get_checkcode), countDown--));
			} else {
				btnGetCheckCode.setEnabled(true);
				btnGetCheckCode.setText(R.string.got_verification_code);
				countDown = GETCHECKCODE_COUNTDOWN;
			}
		}
	};
	
	private void completeRegister(){
		pwd = edtxtPwd.getText().toString().trim();
		String pwd2 = edtxtPwd2.getText().toString().trim();
		
		int length = pwd.length();
		// Both fields are trimmed, then each must be 6 to 14 characters long and the two must
		// match before anything is sent.
		if(length < 6 ||length > 14){
			Toast.makeText(this, "请输入6-14位密码", Toast.LENGTH_SHORT).show();
		}else{
			length = pwd2.length();
			if(length < 6 ||length > 14){
				Toast.makeText(this, "请输入6-14位确认密码", Toast.LENGTH_SHORT).show();
			}else{
				if (!pwd2.equals(pwd)) {
					Toast.makeText(this, "确认密码和密码不一致，请检查您的输入",
							Toast.LENGTH_SHORT).show();
				} else {
					HttpParams params = new HttpParams();
					params.put("password",pwd);
					params.put("mobile", phoneNumber);
					params.put("username",phoneNumber);
					params.put("t",String.valueOf(Utils.getServerTime(this)));
					// checkCode is the value last sent for checking in nextStep.
					params.put("code",checkCode);
					
					String postData = params.getSignParams("sign",Utils.getSign(params, Constants.SIGN_KEY));
					HttpRequest request = new HttpRequest(Urls.REGISTER, "POST", postData, this);
					request.execute(REQUEST_REGISTER);
				}
			}
		}
	}
	@Override
	public void onResult(HttpResult result) {
		SimpleBean simple ;
		switch(result.what){
		case REQUEST_GETCHECKCODE:
			 simple = SimpleBean.fromJson((String)result.obj);
			if(simple!=null && simple.getErrid() == SimpleBean.OK){
				Toast.makeText(this, "验证码已经发送，请注意查收", Toast.LENGTH_SHORT).show();
				// The button is re-enabled only by the countdown, not by a later failure.
				btnGetCheckCode.setEnabled(false);
				startEnableTick();
			}else{
				Toast.makeText(this, simple!=null?simple.getErrmsg():"获取验证码失败", Toast.LENGTH_SHORT).show();
			}
			break;
		case REQUEST_CHECKREGCODE:
			simple = SimpleBean.fromJson((String)result.obj);
			if(simple!=null && simple.getErrid() == SimpleBean.OK){
				// Only a code the server accepts opens step two.
				step1View.setVisibility(View.GONE);
				step2View.setVisibility(View.VISIBLE);
			}else{
				Toast.makeText(this, simple!=null?simple.getErrmsg():"验证码输入错误", Toast.LENGTH_SHORT).show();
			}
			break;
		case REQUEST_REGISTER:
			simple = SimpleBean.fromJson((String)result.obj);
			if(simple!=null && simple.getErrid() == SimpleBean.OK){
				Toast.makeText(this, "注册成功", Toast.LENGTH_SHORT).show();
				ZyxApplication application = (ZyxApplication) getApplication();
				// Stores the new account's credentials in the application store under these keys.
				application.save("loginType", "user");
				application.save("userName", phoneNumber);
				application.save("psssWord", pwd);
				Intent intent = new Intent();
				intent.putExtra("data", (String)result.obj);
				// RESULTCODE_FASTREG, with the raw response JSON under "data", is what the caller
				// receives on success.
				setResult(Constants.RESULTCODE_FASTREG, intent);
				finish();
				
			}else{
				Toast.makeText(this,simple!=null? simple.getErrmsg():" 注册失败", Toast.LENGTH_SHORT).show();
			}
			break;
		}
	
	}
	
	@Override
	public void onBackPressed() {
		if(step2View.getVisibility()==View.VISIBLE){
			step1View.setVisibility(View.VISIBLE);
			step2View.setVisibility(View.GONE);
		}else{
			super.onBackPressed();
		}
	
	}
	
}
