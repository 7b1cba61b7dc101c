/*
 * Lets the logged-in user change their password. changePwd checks the three fields, then posts the
 * current and new password in a signed body to the modify-password URL. onResult saves the new
 * password locally and closes the screen once the server reports success. The new password is kept
 * in a field between the two calls because onResult needs it after the request returns.
 */
package com.mivino.zyx;

import android.content.Intent;
import android.os.Bundle;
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

public class ChangePwdActivity extends BaseActivity implements View.OnClickListener {

	private ZyxApplication application;
	private ImageView back;
	private TextView title;
	private EditText edTxtCurrentPwd, edTxtNewPwd, edTxtNewPwd2;
	private Button btnCommit;
	/**
	 * Set in changePwd only after every check passes, and read by onResult to store the password
	 * the server accepted.
	 */
	private String newPwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_changepwd);
		application = (ZyxApplication) getApplication();
		initView();
		Intent intent = getIntent();
		String titleText = intent.getStringExtra("title");
		if (titleText != null) {
			title.setText(titleText);
		}

	}

	private void initView() {
		back = (ImageView) findViewById(R.id.id_titlebar_back);
		title = (TextView) findViewById(R.id.id_titlebar_title);
		back.setOnClickListener(this);

		edTxtCurrentPwd = (EditText) findViewById(R.id.id_changepwd_currentpwd);
		edTxtNewPwd = (EditText) findViewById(R.id.id_changepwd_newpwd);
		edTxtNewPwd2 = (EditText) findViewById(R.id.id_changepwd_newpwd2);

		btnCommit = (Button) findViewById(R.id.id_changepwd_commit);
		btnCommit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_titlebar_back:
			InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(edTxtNewPwd.getWindowToken(), 0);
			finish();
			break;
		case R.id.id_changepwd_commit:
			changePwd();
			break;
		default:
			break;
		}
	}

	private void changePwd() {
		String currentPwd = edTxtCurrentPwd.getText().toString().trim(), newPwd = edTxtNewPwd
				.getText().toString().trim(), newPwd2 = edTxtNewPwd2.getText()
				.toString().trim();
		int len = currentPwd.length();
		// Each field must be 6 to 14 characters after trimming; for example "abc12", at 5
		// characters, is refused before anything is sent.
		if (len < 6 || len > 14) {
			Toast.makeText(this, "请输入6-14位密码", Toast.LENGTH_SHORT).show();
			return;
		}
		len = newPwd.length();
		if (len < 6 || len > 14) {
			Toast.makeText(this, "请输入6-14位新密码", Toast.LENGTH_SHORT).show();
			return;
		}
		len = newPwd2.length();
		// The repeat must also equal the new password; a bad length and a mismatch show the same
		// message.
		if (len < 6 || len > 14 || !newPwd.equals(newPwd2)) {
			Toast.makeText(this, "您的密码输入不一致，请检查输入", Toast.LENGTH_SHORT).show();
			return;
		}

		LoginBean loginInfo = application.getLoginInfo();

		HttpParams params = new HttpParams();
		params.put("pid", loginInfo.isWxlogin() ? loginInfo.getUserpid()
				: loginInfo.getPid());
		params.put("password", currentPwd);
		params.put("newpassword", newPwd);
		params.put("username", loginInfo.getPname());
		params.put("t", String.valueOf(Utils.getServerTime(this)));

		this.newPwd = newPwd;
		// The signed params become the POST body instead of a URL query.
		String postData = params.getSignParams("sign",
				Utils.getSign(params, Constants.SIGN_KEY));
		HttpRequest request = new HttpRequest(Urls.MODIFYPASSWORD, "POST", postData, this);
		request.execute();
	}

	@Override
	public void onResult(HttpResult result) {
		SimpleBean simpleBean = SimpleBean.fromJson((String) result.obj);
		// An unparsed body or a non-OK errid gives one generic failure message and leaves the
		// screen open for another try.
		if (simpleBean == null || simpleBean.getErrid() != SimpleBean.OK) {
			Toast.makeText(this, "操作失败", Toast.LENGTH_SHORT).show();
			return;
		}
		Toast.makeText(this, "修改成功", Toast.LENGTH_SHORT).show();
		// Saved under the key "psssWord" as it stands, so any reader must use that exact key.
		application.save("psssWord", newPwd);
		finish();
	}
}
