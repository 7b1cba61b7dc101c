/*
 * Shows the mobile number bound to the logged-in account and lets the user start binding a new
 * one. The number is formatted into the isbind_des string from the login info, which is captured
 * once in onCreate, and onNewIntent shows it again from that same object. The rebind button opens
 * the bind-phone screen with a title and the rebind flag set.
 */
package com.mivino.zyx;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivino.zyx.bean.LoginBean;
import com.mivino.zyx.net.HttpResult;
import com.mivino.zyx.utils.Utils;

public class ReBindActivity extends BaseActivity implements View.OnClickListener {
	private TextView title;
	private ImageView back;
	private ZyxApplication application;
	private LoginBean loginInfo;
	private TextView remind;
	private Button btnrebind;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rebind);
		application = (ZyxApplication) getApplication();
		// Kept for the activity's lifetime; onNewIntent reads this same object, so it shows a new
		// number only if that object was updated.
		loginInfo = application.getLoginInfo();
		initView();
		String title = getIntent().getStringExtra("title");
		if (title != null) {
			this.title.setText(title);
		}
		// The bound number fills the format placeholder in isbind_des.
		remind.setText(String.format(getString(R.string.isbind_des), loginInfo.getBindmobile()));
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Logs and shows the number bound now.
		Utils.log("ReBindActivity onNewIntent");
		remind.setText(String.format(getString(R.string.isbind_des), loginInfo.getBindmobile()));
	}

	private void initView() {
		back = (ImageView) findViewById(R.id.id_titlebar_back);
		back.setOnClickListener(this);
		title = (TextView) findViewById(R.id.id_titlebar_title);
		remind = (TextView) findViewById(R.id.id_rebindphone_remind);
		btnrebind = (Button) findViewById(R.id.id_rebindphone_btnrebind);
		btnrebind.setOnClickListener(this);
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
		case R.id.id_rebindphone_btnrebind:
			Intent intent = new Intent(this, BindPhoneActivity.class);
			intent.putExtra("title", "重新绑定手机");
			// Tells the bind screen it is replacing an existing number rather than binding a first
			// one.
			intent.putExtra("rebind", true);
			startActivity(intent);
			break;
		}
	}
}
